package util.record;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

/**
 * The filter panel's row of filter names; the selected one is highlighted and a tap selects.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

	/**
	 * Each inner array is one adapter's list of filters; DefaultFilter comes first.
	 */
	public static final FilterType[][] TYPES = {
			{
					DefaultFilter.INSTANCE,
					new FilterType("Grey", "float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
							+ "    gl_FragColor = vec4(grey, grey, grey, color.a);"),
					new FilterType("Sepia", "gl_FragColor = vec4(dot(color.rgb, vec3(0.393, 0.769, 0.189)),\n"
							+ "        dot(color.rgb, vec3(0.349, 0.686, 0.168)),\n"
							+ "        dot(color.rgb, vec3(0.272, 0.534, 0.131)), color.a);"),
					new FilterType("Invert", "gl_FragColor = vec4(1.0 - color.rgb, color.a);"),
			}
	};

	public interface FilterSelectListener {
		void onFilterSelected(FilterType type);
	}

	private final Context context;
	private final FilterType[] types;
	/**
	 * Starts at 0, the first filter in the list.
	 */
	private int selected;
	private FilterSelectListener listener;

	public FilterAdapter(Context context, FilterType[] types) {
		this.context = context;
		this.types = types;
	}

	public void setFilterSelectListener(FilterSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		holder.name.setText(types[position].getName());
		// 0 is transparent, which clears the highlight on a recycled row.
		holder.itemView.setBackgroundColor(position == selected
				? ContextCompat.getColor(context, R.color.selected) : 0);
	}

	@Override
	public int getItemCount() {
		return types.length;
	}

	class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
		final TextView name;

		Holder(View itemView) {
			super(itemView);
			name = (TextView) itemView;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// NO_POSITION when the row is being removed or the data changed before layout.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			// The listener redraws the rows.
			selected = position;
			if (listener != null) {
				listener.onFilterSelected(types[position]);
			}
		}
	}
}
