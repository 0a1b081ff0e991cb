/*
 * Sticker whose container, the one setActive brings it to front in, is the text preview layout of
 * the activity's static instance.
 */
package util.photovideo.main;

import android.content.Context;
import android.view.ViewGroup;

public class TextStickerView extends StickerView {

    public TextStickerView(Context context, StickerListener listener, CharSequence text) {
        super(context, listener, text);
    }

    @Override
    public ViewGroup getContainer() {
        return PhotoVideoActivity.instance.textPreviewLayout;
    }
}
