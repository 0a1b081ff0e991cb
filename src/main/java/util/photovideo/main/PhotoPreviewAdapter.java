/*
 * Shows a list of photos as center-cropped thumbnails in a RecyclerView. setPhotos swaps the whole
 * list and redraws it. Each holder remembers the path it last loaded, so binding the same photo
 * again starts no new Glide request. The two framework callbacks only forward to createHolder and
 * bindHolder.
 */
package util.photovideo.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.photomusicvideotools.videomaker.R;

import java.util.List;

import util.photovideo.pickphoto.Photo;

public class PhotoPreviewAdapter extends RecyclerView.Adapter<PhotoPreviewAdapter.PhotoViewHolder> {
    /**
     * Null until setPhotos is called. Until then getItemCount reports 0, so the adapter offers no
     * items to bind.
     */
    private List<Photo> photos;
    private LayoutInflater inflater;
    private Context context;

    public PhotoPreviewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public PhotoViewHolder createHolder(ViewGroup parent, int type) {
        return new PhotoViewHolder(inflater.inflate(R.layout.preview_photo_item, parent, false));
    }

    public void bindHolder(PhotoViewHolder holder, int position) {
        Photo photo = photos.get(position);
        // A recycled holder that already shows this photo's path returns here and keeps its image.
        // TextUtils.equals also counts two nulls as equal.
        if (TextUtils.equals(holder.boundPath, photo.getPath())) {
            return;
        }
        // The white backing shows until Glide fills the view. The path is stored before the load,
        // so a later bind of the same item is skipped.
        holder.imageView.setBackgroundResource(R.color.white);
        holder.boundPath = photo.getPath();
        Glide.with(context).load(holder.boundPath).centerCrop().into(holder.imageView);
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so an id moves to a different photo when the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return photos != null ? photos.size() : 0;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        String boundPath;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }
}
