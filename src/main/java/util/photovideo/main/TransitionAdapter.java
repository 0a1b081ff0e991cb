/*
 * RecyclerView adapter showing one row per Animation with its icon and name resource. Selection
 * lives on the Animation objects: selectItem clears every item's flag, sets the chosen one and
 * redraws the whole list, and bindHolder turns each flag into a visible border and highlight text
 * color. Row taps go to the registered listener with the position the row was bound at.
 */
package util.photovideo.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

import java.util.List;

import util.photovideo.animation.Animation;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.ViewHolder> {

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    private List<Animation> items;
    private LayoutInflater inflater;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Selection is stored on each Animation through its selected flag; the selected item gets the
     * border and highlight color.
     */
    private int selectedPosition;

    public TransitionAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Animation> items) {
        // Keeps the caller's list reference; later changes to that list appear only after another
        // notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.photo_edit_video_transition, parent, false));
    }

    public void bindHolder(ViewHolder holder, final int position) {
        Animation item = getItem(position);
        // The click handler captures the position at bind time; rows rebound by
        // notifyDataSetChanged get their new positions.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null){
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.icon.setImageResource(item.getIconRes());
        holder.nameView.setText(item.getNameRes());
        // Both branches set the border and color, since a recycled holder still shows whatever the
        // row it last displayed had.
        if (item.isSelected()) {
            holder.border.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.main_light));
        } else {
            holder.border.setVisibility(View.GONE);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.text_grey));
        }
    }

    public Animation getItem(int position) {
        // Null for a null list or a position at or past the end, e.g. position 5 of 5 items.
        return items != null && items.size() > position ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Clears all flags first so at most one item stays selected, then redraws every row.
     */
    public void selectItem(int position) {
        clearSelection();
        selectedPosition = position;
        // getItem returns null for an out-of-range position, so callers must pass a valid index
        // here.
        getItem(position).setSelected(true);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // The count check also covers a null list, for which getItemCount returns 0.
        if (getItemCount() > 0) {
            for (Animation item : items) {
                item.setSelected(false);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds the row's views, looked up once when the layout is inflated, so binding does no view
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView icon;
        View border;
        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            border = itemView.findViewById(R.id.border);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
