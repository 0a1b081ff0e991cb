/*
 * Fills the photo grid with one cell per photo of the current album and shows an overlay and
 * border on selected photos. Cells are recycled through a holder in the view tag. The holder
 * remembers which path it last loaded, so redrawing the same photo does not start a new load.
 */
package util.photovideo.pickphoto;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.photomusicvideotools.videomaker.R;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Holds the album list that PhotoFragment receives, and cells read each photo's selection
     * state from it at draw time.
     */
    private List<Photo> photos;

    public PhotoAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return photos != null ? photos.size() : 0;
    }

    public Photo getPhoto(int position){
        return photos != null ? photos.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_grid_item, parent, false);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        Photo photo = getPhoto(position);

        // Only a different path triggers a load; the old image is cleared and the cell shows white
        // while the new one loads.
        if(!TextUtils.equals(holder.path, photo.getPath())) {
            holder.image.setImageResource(0);
            holder.image.setBackgroundResource(R.color.white);
            holder.path = photo.getPath();
            Glide.with(context)
                    .load(holder.path)
                    .into(holder.image);
        }

        // Both branches set visibility because a recycled cell may still show the previous photo's
        // overlay.
        if(photo.isSelected()) {
            holder.background.setVisibility(View.VISIBLE);
            holder.border.setVisibility(View.VISIBLE);
        } else {
            holder.background.setVisibility(View.GONE);
            holder.border.setVisibility(View.GONE);
        }

        return convertView;
    }

    class PhotoViewHolder {
        private ImageView image;
        private View background;
        private View border;
        /**
         * Path last loaded into this cell; it is null for a new cell.
         */
        private String path;

        public PhotoViewHolder(View v){
            image = (ImageView) v.findViewById(R.id.image);
            background = v.findViewById(R.id.image_bg);
            border = v.findViewById(R.id.image_border);
        }
    }

    public void setPhotos(List<Photo> photos){
        this.photos = photos;
        notifyDataSetChanged();
    }
}
