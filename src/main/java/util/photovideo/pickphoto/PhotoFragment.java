/*
 * Shows the current album's photos in a grid and turns taps into selection events. It never
 * changes selection itself. A tap on a selected photo posts a PhotoDeselectEvent and any other tap
 * posts a PhotoSelectEvent. SelectFragment applies the change, AlbumFragment then re-posts the
 * album, and onEvent redraws the grid.
 */
package util.photovideo.pickphoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.photomusicvideotools.videomaker.R;

import java.util.List;

import util.base.Bus;

public class PhotoFragment extends Fragment {

    protected GridView photoGrid;

    private PhotoAdapter adapter;

    /**
     * List from the latest AlbumPhotosEvent. Click positions index into it, and they match the
     * cells because the adapter holds this same list.
     */
    private List<Photo> photos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_grid, null);
        photoGrid = (GridView) view.findViewById(R.id.grid);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Photo photo = photos.get(position);
                if(photo.isSelected()) {
                    new PhotoDeselectEvent(photo, photo.getAlbumName()).post();
                } else {
                    new PhotoSelectEvent(photo, photo.getAlbumName()).post();
                }
            }
        });
        adapter = new PhotoAdapter(getActivity());
        photoGrid.setAdapter(adapter);
        Bus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bus.unregister(this);
    }

    public void onEvent(AlbumPhotosEvent event){
        photos = event.getPhotos();
        adapter.setPhotos(photos);
        // Each new album jumps the grid back to its first cell.
        if(photos.size() > 0){
            photoGrid.setSelection(0);
        }
    }

}
