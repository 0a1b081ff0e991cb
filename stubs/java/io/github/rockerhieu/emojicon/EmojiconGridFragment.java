/*
 * Stand-in for io.github.rockerhieu.emojicon.EmojiconGridFragment (the emojicon library is served
 * by no registry): the listener that the host activity implements to hear of a tapped emoji.
 */
package io.github.rockerhieu.emojicon;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Only the listener is here; in the library this class is a Fragment that shows the emoji.
 */
public class EmojiconGridFragment {
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
