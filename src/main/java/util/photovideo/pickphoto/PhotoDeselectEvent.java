package util.photovideo.pickphoto;

import util.base.BusEvent;

/**
 * Posted when an already selected photo is tapped. SelectFragment removes it from the picks.
 */
public class PhotoDeselectEvent extends BusEvent {

    private Photo photo;
    private String path;

    public PhotoDeselectEvent(Photo photo, String path){
        this.photo = photo;
        this.path = path;
    }

    public Photo getPhoto() {
        return photo;
    }
}
