/*
 * Feeds the horizontal strip of selected photos, where each cell shows the image and a remove
 * button. onCreateViewHolder and onBindViewHolder delegate to the public createHolder and
 * bindHolder. A remove tap is reported through the optional SelectListener rather than handled
 * here.
 */
package util.photovideo.pickphoto;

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

public class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.SelectViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    /**
     * SelectFragment passes its own selection list here.
     */
    private List<Photo> photos;

    private SelectListener listener;

    public SelectAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return photos != null ? photos.size() : 0;
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public SelectViewHolder createHolder(ViewGroup parent, int viewType){
        return new SelectViewHolder(inflater.inflate(R.layout.select_photo_item, parent, false));
    }

    public void bindHolder(final SelectViewHolder holder, final int position){
        Photo photo = photos.get(position);

        // As in the grid, the holder keeps the last loaded path, so rebinding the same photo skips
        // a reload; a new path clears the cell to white first.
        if(!TextUtils.equals(holder.path, photo.getPath())) {
            holder.image.setImageResource(0);
            holder.image.setBackgroundResource(R.color.white);
            holder.path = photo.getPath();
            Glide.with(context)
                    .load(holder.path)
                    .centerCrop()
                    .into(holder.image);
        }

        // The click handler is replaced on every bind and keeps the position of that bind. The
        // bounds check stops a stale position from reading past the end once the list has shrunk.
        // Example: in a strip of 3 that shrinks to 2, an old handler holding position 2 does
        // nothing.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && position < photos.size()) {
                    listener.onRemoveClick(holder.itemView, photos.get(position));
                }
            }
        });

    }

    public static class SelectViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView removeButton;
        String path;

        public SelectViewHolder(View v){
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            removeButton = (ImageView) v.findViewById(R.id.remove);
        }

    }

    public void setPhotos(List<Photo> photos){
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setListener(SelectListener listener){
        this.listener = listener;
    }

    /**
     * SelectFragment implements this to deselect and drop the photo whose remove button was
     * tapped.
     */
    public interface SelectListener  {
        public void onRemoveClick(View v, Photo photo);
    }
}
