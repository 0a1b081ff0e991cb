/*
 * Stand-in for io.github.rockerhieu.emojicon.EmojiconsFragment (the emojicon library is served by
 * no registry): a grid of emoji and a backspace key; a tap reaches the host activity through
 * EmojiconGridFragment.OnEmojiconClickedListener or OnEmojiconBackspaceClickedListener.
 */
package io.github.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {
    private static final String BACKSPACE = "\u232B";
    /**
     * One grid of fifteen emoji plus backspace, where the library pages through whole emoji
     * categories.
     */
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764", "\uD83C\uDF89", "\uD83C\uDF1F",
            "\uD83C\uDF39", "\uD83C\uDF82", "\uD83D\uDC36", "\uD83D\uDC31", "\u2600", BACKSPACE};

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * The library's flag picks the system emoji font; this grid always draws with it.
     */
    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        return new EmojiconsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, EMOJI));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (EMOJI[position].equals(BACKSPACE)) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(view);
                } else {
                    ((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
                            .onEmojiconClicked(new Emojicon(EMOJI[position]));
                }
            }
        });
        return grid;
    }
}
