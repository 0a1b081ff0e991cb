/*
 * Carries the strip's list, with current flags and order, from SelectFragment to AlbumFragment.
 */
package util.photovideo.pickphoto;

import java.util.List;

import util.base.BusEvent;

public class SelectedPhotosEvent extends BusEvent {

    private List<Photo> photos;

    public SelectedPhotosEvent(List<Photo> photos){
        this.photos = photos;
    }

    public List<Photo> getPhotos(){
        return photos;
    }
}
