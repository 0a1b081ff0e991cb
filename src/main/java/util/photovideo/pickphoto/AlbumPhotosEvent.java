/*
 * Carries one album's photo list from the album list to the photo grid.
 */
package util.photovideo.pickphoto;

import java.util.List;

import util.base.BusEvent;

public class AlbumPhotosEvent extends BusEvent {

    private List<Photo> photos;

    public AlbumPhotosEvent(List<Photo> photos){
        this.photos = photos;
    }

    public List<Photo> getPhotos(){
        return photos;
    }


}
