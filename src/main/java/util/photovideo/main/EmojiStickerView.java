/*
 * Emoji sticker view that attaches to the current editor activity's sticker preview layout, read
 * through its static instance, and starts at text size 60.
 */
package util.photovideo.main;

import android.content.Context;
import android.view.ViewGroup;

public class EmojiStickerView extends StickerView {
    public EmojiStickerView(Context context, StickerListener listener , CharSequence text) {
        super(context, listener , text);
    }

    @Override
    public ViewGroup getContainer() {
        return PhotoVideoActivity.instance.stickerPreviewLayout;
    }

    @Override
    protected int getInitTextSize() {
        return 60;
    }
}
