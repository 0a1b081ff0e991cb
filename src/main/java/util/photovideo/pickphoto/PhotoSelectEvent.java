package util.photovideo.pickphoto;

import util.base.BusEvent;

public class PhotoSelectEvent extends BusEvent {
    private Photo photo;
    /**
     * PhotoFragment sets this to the photo's album name.
     */
    private String path;

    public PhotoSelectEvent(Photo photo, String path){
        this.photo = photo;
        this.path = path;
    }

    public String getPath(){
        return path;
    }

    public Photo getPhoto(){
        return photo;
    }
}
