/*
 * Builds the album list from the device's image store and drives the photo grid from it. On first
 * resume queryPhotos reads the image paths, and groupByAlbum buckets the photos by parent folder
 * name into photosByAlbum and creates one AlbumItem per bucket. It then selects the first album.
 * Selecting an album marks it, redraws the list and posts that album's photo list as an
 * AlbumPhotosEvent for the grid. The SelectedPhotosEvent handler copies selection flags and order
 * from the strip into the buckets and re-posts the current album so the grid redraws.
 */
package util.photovideo.pickphoto;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.photomusicvideotools.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import util.base.Bus;

public class AlbumFragment extends Fragment {

    protected ListView albumList;

    private AlbumAdapter albumAdapter;

    /**
     * Maps a folder name to its photos, most recently added first. These lists are the same
     * objects handed to the grid, so flags set on them show there.
     */
    private HashMap<String, ArrayList<Photo>> photosByAlbum;
    /**
     * Index into albums of the highlighted album; it stays -1 until selectAlbum first runs.
     */
    private int selectedIndex = -1;
    private List<AlbumItem> albums;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, null);
        albumList = (ListView) view.findViewById(R.id.album_list);
        albumList.setDivider(null);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                selectAlbum(position);
            }
        });
        photosByAlbum = new HashMap<String, ArrayList<Photo>>();
        albums = new ArrayList<AlbumItem>();
        albumAdapter = new AlbumAdapter(getActivity());
        albumList.setAdapter(albumAdapter);
        // Paired with Bus.unregister in onDestroyView.
        Bus.register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The albums are built once with the view: the grid's picks are marked in their photos.
        if (albums.isEmpty())
            groupByAlbum(queryPhotos(getActivity()));
    }

    /**
     * A photo with a new folder name starts a bucket and an AlbumItem whose cover is that photo,
     * so each cover is the album's most recently added image. Example: .../Camera/a.jpg,
     * .../Shots/b.jpg, .../Camera/c.jpg give Camera [a, c] and Shots [b], with covers a and b.
     * Buckets are keyed by folder name only, so same-named folders in different places merge into
     * one album.
     */
    public void groupByAlbum(List<Photo> photos){
        for(Photo p : photos){
            String albumName = p.getAlbumName();
            ArrayList<Photo> list = photosByAlbum.get(albumName);
            if(list == null){
                list = new ArrayList<Photo>();
                photosByAlbum.put(albumName, list);
                albums.add(new AlbumItem(albumName, p.getPath()));
            }
            list.add(p);
        }
        // The "Camera" album is sorted to the front
        Collections.sort(albums, new Comparator<AlbumItem>() {
            @Override
            public int compare(AlbumItem b1, AlbumItem b2) {
                return b1.getName().equals("Camera")?-1:b2.getName().equals("Camera")?1:0;
            }
        });
        albumAdapter.setAlbums(albums);
        // An empty list means the query found no usable images. Otherwise the first album is
        // selected, which is Camera when it exists, and that posts its photos to the grid.
        if (albums.size() <= 0){
            Toast.makeText(getActivity().getApplicationContext(), "No video found, please try later", Toast.LENGTH_LONG).show();
        } else {
            selectAlbum(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Bus.unregister(this);
    }

    private void selectAlbum(int position){
        // Picking the album that is already selected does nothing, so repeat taps do not re-post
        // its photos.
        if(selectedIndex != position){
            if(selectedIndex >= 0)
                albums.get(selectedIndex).setSelected(false);
            albums.get(position).setSelected(true);
            selectedIndex = position;
            // Passing the same list again only triggers notifyDataSetChanged, so both the old and
            // the new row redraw.
            albumAdapter.setAlbums(albums);

            String name = albums.get(position).getName();
            loadAlbumPhotos(name);
        }
    }

    private void loadAlbumPhotos(String name){
        // The event carries the bucket list itself, so the grid and this map share the same Photo
        // objects.
        new AlbumPhotosEvent(photosByAlbum.get(name)).post();
    }

    public void onEvent(PhotoSelectEvent event){
        String albumName = event.getAlbumName();
        List<Photo> photos = photosByAlbum.get(albumName);
        if(photos != null){
            for(Photo p : photos){
                if(TextUtils.equals(p.getPath(), event.getPhoto().getPath())) {
                    p.setSelected(false);
                    break;
                }
            }
        }
    }

    /**
     * indexOf compares by identity because Photo does not override equals. This works because the
     * strip holds the very objects taken from these buckets. Re-posting the current album redraws
     * the grid's highlights, and it needs selectedIndex to have been set by an earlier
     * selectAlbum.
     */
    public void onEvent(SelectedPhotosEvent event){
        for(Photo p : event.getPhotos()){
            List<Photo> photos = photosByAlbum.get(p.getAlbumName());
            int index = photos.indexOf(p);
            if(index >= 0) {
                photos.get(index).setSelected(p.isSelected());
                photos.get(index).setOrder(p.getOrder());
            }
        }
        loadAlbumPhotos(albums.get(selectedIndex).getName());
    }


    /**
     * Returns a photo for each image row whose file and parent folder exist, most recently added
     * first, with the parent folder's name as album name. Any exception is printed and the photos
     * gathered so far are returned, and the cursor is closed in every case.
     */
    public static ArrayList<Photo> queryPhotos(Context context) {
        ArrayList<Photo> result = new ArrayList<>();
        String[] proj = {MediaStore.Images.Media.DATA};
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = null;
        try {
            // Make the query.
            cursor = context.getContentResolver().query(images,
                    proj, // Which columns to return
                    null, // Which rows to return (all rows)
                    null, // Selection arguments (none)
                    "date_added DESC" // Ordering
            );

            // With no cursor from the resolver, the result is an empty list.
            if (cursor == null) {
                return result;
            }

            if (cursor.moveToFirst()) {
                do {
                    int column_index = cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = cursor.getString(column_index);
                    if (TextUtils.isEmpty(path)) {
                        // A continue inside a do-while jumps to the moveToNext condition, so
                        // skipped rows still advance the cursor.
                        continue;
                    }

                    File file = new File(path);
                    if(!file.exists())
                        continue;

                    File parent = file.getParentFile();
                    if(parent == null || !parent.exists())
                        continue;

                    result.add(new Photo().setPath(path).setAlbumName(parent.getName()));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
