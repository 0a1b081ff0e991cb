/*
 * Posted by the photo grid when a selected photo is tapped; SelectFragment handles it by
 * deselecting and dropping that photo.
 */
package util.photovideo.pickphoto;

import util.base.BusEvent;

public class PhotoDeselectEvent extends BusEvent {

    private Photo photo;
    private String albumName;

    public PhotoDeselectEvent(Photo photo, String albumName){
        this.photo = photo;
        this.albumName = albumName;
    }

    public Photo getPhoto() {
        return photo;
    }
}
