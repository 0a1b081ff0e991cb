/*
 * Owns the selected photos in the order they were picked and shows them as a horizontal strip.
 * Select and deselect events from the grid, and taps on a remove button, change the photo's flag
 * and the list. Every change runs through refresh, which renumbers the order, posts the list as a
 * SelectedPhotosEvent for AlbumFragment and redraws the strip.
 */
package util.photovideo.pickphoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.photomusicvideotools.videomaker.R;

import java.util.ArrayList;

import util.base.Bus;

public class SelectFragment extends Fragment {

    protected RecyclerView selectedView;

    private SelectAdapter adapter;

    /**
     * Shared by reference with the adapter and returned as it is by getSelectedPhotos.
     */
    private ArrayList<Photo> selectedPhotos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_photos, null);
        selectedView = (RecyclerView) view.findViewById(R.id.selected_photos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedView.setLayoutManager(layoutManager);
        selectedPhotos = new ArrayList<Photo>();
        adapter = new SelectAdapter(getActivity());
        adapter.setListener(new SelectAdapter.SelectListener() {
            @Override
            public void onRemoveClick(View view, Photo photo) {
                photo.setSelected(false);
                refresh();
                selectedPhotos.remove(photo);
            }
        });
        selectedView.setAdapter(adapter);
        Bus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bus.unregister(this);

    }

    /**
     * Numbers only selected photos, from 1, in list order. Example: [A selected, B deselected, C
     * selected] gives A 1 and C 2, while B keeps its old order.
     */
    private void refresh(){
        int order = 1;
        for (int i = 0; i < selectedPhotos.size(); i++){
            Photo photo = selectedPhotos.get(i);
            if(photo.isSelected()){
                photo.setOrder(order);
                order++;
            }
        }
        new SelectedPhotosEvent(selectedPhotos).post();
        adapter.setPhotos(selectedPhotos);
    }

    private void addPhoto(Photo photo){
        photo.setSelected(true);
        selectedPhotos.add(photo);
        refresh();

        // Scrolls the strip to the photo just appended.
        selectedView.scrollToPosition(selectedPhotos.size() - 1);
    }

    /**
     * refresh runs while the photo is still in the list, so the posted event still carries it, now
     * with selected false; the photo is removed only after that.
     */
    private void removePhoto(Photo photo){
        photo.setSelected(false);
        refresh();
        selectedPhotos.remove(photo);
    }

    public ArrayList<Photo> getSelectedPhotos(){
        return selectedPhotos;
    }

    public void onEvent(PhotoSelectEvent event){
        addPhoto(event.getPhoto());
    }

    public void onEvent(PhotoDeselectEvent event){
        removePhoto(event.getPhoto());
    }
}
