/*
 * Posted by the photo grid when an unselected photo is tapped, with the photo and its album name;
 * SelectFragment adds the photo to the strip.
 */
package util.photovideo.pickphoto;

import util.base.BusEvent;

public class PhotoSelectEvent extends BusEvent {
    private Photo photo;
    private String albumName;

    public PhotoSelectEvent(Photo photo, String albumName){
        this.photo = photo;
        this.albumName = albumName;
    }

    public String getAlbumName(){
        return albumName;
    }

    public Photo getPhoto(){
        return photo;
    }
}
