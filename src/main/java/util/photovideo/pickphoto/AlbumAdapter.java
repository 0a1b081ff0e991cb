/*
 * Supplies the album list rows: cover, name and a highlighted look for the selected album.
 * setAlbums swaps in the list and redraws. getView reuses recycled rows through a holder kept in
 * the row tag, and it resets every property on each call so a reused row keeps nothing of another
 * album.
 */
package util.photovideo.pickphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.photomusicvideotools.videomaker.R;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<AlbumItem> albums;

    public AlbumAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With no list set the count is zero, so getView is never asked for a row while albums is
        // null.
        return albums != null ? albums.size() : 0;
    }

    public AlbumItem getAlbum(int position){
        return albums != null ? albums.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.album_list_item, parent, false);
            holder = new AlbumViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        AlbumItem item = getAlbum(position);
        // Selected albums draw the cover at full alpha 255 on the selected frame; the rest draw at
        // 127, about half, on a transparent one.
        if(item.isSelected()) {
            holder.cover.setImageAlpha(255);
            holder.frame.setBackgroundResource(R.drawable.item_selected);
        } else {
            holder.cover.setImageAlpha(127);
            holder.frame.setBackgroundResource(android.R.color.transparent);
        }

        holder.name.setText(item.getName());

        // Cover paths are plain file paths, so they get the file scheme to load as local file
        // URIs.
        Glide.with(context)
                .load("file://" + item.getCoverPath())
                .centerCrop()
                .into(holder.cover);

        return convertView;
    }

    class AlbumViewHolder {
        public ImageView cover;
        public View frame;
        public TextView name;
        public AlbumViewHolder(View v){
            cover = (ImageView) v.findViewById(R.id.image);
            frame = v.findViewById(R.id.image_frame);
            name = (TextView) v.findViewById(R.id.name);
        }
    }

    public void setAlbums(List<AlbumItem> albums){
        this.albums = albums;
        notifyDataSetChanged();
    }
}
