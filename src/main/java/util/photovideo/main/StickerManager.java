/*
 * Manages emoji stickers over the video preview by keeping two lists in step: the StickerView
 * overlays in stickers and stickerContainer, and one row per sticker in emojiContainer holding its
 * text and a time-range seek bar. A row's index in emojiContainer is the only link to its sticker
 * in stickers, so adding, deleting and every lookup by indexOfChild rely on both being appended
 * and removed together. The manager receives edit and delete callbacks from each sticker, drives
 * the activity's recorder from the replay, play and pause buttons, shows or hides stickers during
 * playback by their ranges in updateVisibility, and converts everything to StickerInfo for export
 * in buildStickerItems.
 */
package util.photovideo.main;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

import util.utils.RangeSeekBar;

public class StickerManager implements StickerView.StickerListener {
    private PhotoVideoActivity activity;
    /**
     * Kept in the same order as the rows in emojiContainer; position is the only link between a
     * sticker and its row.
     */
    private List<StickerView> stickers = new ArrayList<>();

    public RelativeLayout stickerContainer;
    public LinearLayout emojiContainer;

    /**
     * Emoji picker area; the add button shows it and onEmojiSelected hides it again once an emoji
     * is turned into a sticker.
     */
    private View emojiPanel;
    private View addButton;

    private ImageView replayButton;
    private ImageView pauseButton;
    private ImageView playButton;

    /**
     * Holds the play and pause buttons; updateButtons shows it together with replayButton only
     * while at least one sticker exists.
     */
    private RelativeLayout playPauseLayout;

    public StickerManager(final PhotoVideoActivity activity, final RelativeLayout stickerContainer) {
        this.activity = activity;
        this.stickerContainer = stickerContainer;
        emojiContainer = (LinearLayout) activity.findViewById(R.id.emoji_container);

        addButton = activity.findViewById(R.id.emoji_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick(v);
            }
        });

        replayButton = (ImageView) activity.findViewById(R.id.emoji_replay);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReplayClick(v);
            }
        });

        pauseButton = (ImageView) activity.findViewById(R.id.emoji_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPauseClick(v);
            }
        });

        playButton = (ImageView) activity.findViewById(R.id.emoji_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClick(v);
            }
        });

        playPauseLayout = (RelativeLayout) activity.findViewById(R.id.emoji_play_pause);

        emojiPanel = activity.findViewById(R.id.emojicons);
        // The picker fragment is placed into the emojicons container once, at construction;
        // onEmojiSelected is the entry point that turns a picked emoji into a sticker.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(false)).commit();
    }

    private PhotoVideoActivity getActivity() {
        return activity;
    }

    public void onEmojiSelected(Emojicon e) {
        addSticker(e.getEmoji());
        emojiPanel.setVisibility(View.GONE);
    }

    public void onReplayClick(View v) {
        if (getActivity().getRecorder() != null) {
            // Deactivating first hides every sticker's border and handles while the preview plays;
            // the local buttons switch to the playing state before pause and then play are sent to
            // the recorder.
            deactivateStickers();
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            getActivity().getRecorder().pause();
            getActivity().getRecorder().play();
        }
    }

    public void onAddClick(View v) {
        emojiPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Empty or null text adds nothing. Otherwise all stickers are deactivated and all rows
     * deselected first, so the new sticker (active from construction) and its selected row are the
     * only highlighted ones; the overlay goes to the end of stickers and the row to the end of
     * emojiContainer, so both get the same index.
     */
    public void addSticker(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            deactivateStickers();
            clearSelection();
            EmojiStickerView stickerView = new EmojiStickerView(getActivity(), this, text);
            stickers.add(stickerView);
            stickerContainer.addView(stickerView);
            View emojiView = getActivity().getLayoutInflater().inflate(R.layout.sticker_range, null);
            emojiView.setSelected(true);
            TextView textView = (TextView) emojiView.findViewById(R.id.item_text_view);
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelection();
                    // The row is taken as the text view's parent and its index in emojiContainer
                    // picks the matching sticker; any exception, such as an index with no sticker,
                    // is ignored.
                    View emojiView = (View) v.getParent();
                    int index = emojiContainer.indexOfChild(emojiView);
                    emojiView.setSelected(true);
                    try {
                        // Tapping a row brings back a sticker hidden by updateVisibility and, if
                        // it is not already active, makes it the only active one.
                        if (stickers.get(index).getVisibility() != View.VISIBLE)
                            stickers.get(index).setVisibility(View.VISIBLE);
                        if (!stickers.get(index).isActive()) {
                            deactivateStickers();
                            stickers.get(index).setActive(true);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            RangeSeekBar rangeSeekBar = (RangeSeekBar) emojiView.findViewById(R.id.item_sticker_range_seek_bar);
            // The seek bar works in percent of the video length; buildStickerItems and
            // updateVisibility scale its values by the duration.
            rangeSeekBar.setRange(0, 100);
            rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
                @Override
                public void onRangeChanged(RangeSeekBar view, RangeSeekBar.Thumb thumb, int which, float min, float max) {
                    // Dragging a range pauses a playing preview so the user can see the sticker,
                    // then selects this row and sticker the same way a tap on its text does.
                    if (getActivity().getRecorder() != null) {
                        if (getActivity().getRecorder().isPlaying()) {
                            getActivity().getRecorder().pause();
                        }
                    }
                    clearSelection();
                    View emojiView = (View) view.getParent();
                    int index = emojiContainer.indexOfChild(emojiView);
                    emojiView.setSelected(true);
                    try {
                        if (stickers.get(index).getVisibility() != View.VISIBLE)
                            stickers.get(index).setVisibility(View.VISIBLE);
                        if (!stickers.get(index).isActive()) {
                            deactivateStickers();
                            stickers.get(index).setActive(true);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onRangeSelected(RangeSeekBar view, float leftValue, float rightValue) {

                }
            });
            emojiContainer.addView(emojiView);
            // Shows the replay and play/pause controls now that at least one sticker exists.
            updateButtons();
        }
    }

    public void clearSelection() {
        for (int i = 0; i < emojiContainer.getChildCount(); i++) {
            emojiContainer.getChildAt(i).setSelected(false);
        }
    }

    public void deactivateStickers() {
        // Only StickerView children are deactivated; other views in the container are left as they
        // are.
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (child instanceof StickerView) {
                    ((StickerView) child).setActive(false);
                }
            }
        }
    }

    public void onPauseClick(View v) {
        if (getActivity().getRecorder() != null) {
            // The local buttons flip to the paused state even when the preview is already paused,
            // so they stay in step with it.
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
            // togglePlayback() goes by the editor's play button, which shows while the preview is
            // paused.
            if (getActivity().getPlayButtonVisibility() != View.VISIBLE) {
                getActivity().getRecorder().togglePlayback();
            }
        }
    }

    public void onPlayClick(View v) {
        if (getActivity().getRecorder() != null) {
            deactivateStickers();
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            // Toggling only in this state keeps a tap on play from pausing a preview that is
            // already running.
            if (getActivity().getPlayButtonVisibility() == View.VISIBLE) {
                getActivity().getRecorder().togglePlayback();
            }
        }
    }

    @Override
    public void onEdit(final StickerView sticker) {
        // Selects the sticker's row and makes it the only active sticker, then opens a dialog
        // prefilled with its text. index comes from stickers and is used on emojiContainer, so
        // both must share the same order; on confirm, empty text is ignored, otherwise the sticker
        // and its row label both get the new text.
        clearSelection();
        deactivateStickers();
        final int index = stickers.indexOf(sticker);
        emojiContainer.getChildAt(index).setSelected(true);
        sticker.setActive(true);
        StickerDialog dialog = new StickerDialog(getActivity());
        dialog.setContent(sticker.getCharSequenceText());
        dialog.setListener(new StickerDialog.OnConfirmListener() {
            @Override
            public void onConfirm(CharSequence text) {
                if (!TextUtils.isEmpty(text)) {
                    sticker.setText(text);
                    TextView textView = (TextView) emojiContainer.getChildAt(index).findViewById(R.id.item_text_view);
                    textView.setText(text);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDelete(StickerView sticker) {
        // The index is read before anything is removed, since removing from stickers first would
        // lose the position of the row to delete; updateButtons then hides the controls once the
        // last sticker is gone.
        int index = stickers.indexOf(sticker);
        emojiContainer.removeViewAt(index);
        stickerContainer.removeView(sticker);
        stickers.remove(sticker);
        updateButtons();
    }

    private void updateButtons() {
        if (stickers.size() > 0) {
            replayButton.setVisibility(View.VISIBLE);
            playPauseLayout.setVisibility(View.VISIBLE);
        } else {
            replayButton.setVisibility(View.GONE);
            playPauseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Time range: percent of duration, so 10..50 on a 20000 ms video gives 2000..10000 ms. Bounds
     * scale from the preview frame, originSize, to the output frame, outputSize, by width alone; a
     * 540 px preview and a 1080 px output double every edge.
     */
    public List<StickerInfo> buildStickerItems(long videoDuration, int originSize, int outputSize) {
        List<StickerInfo> result = new ArrayList<>();
        for (int i = 0; i < emojiContainer.getChildCount(); i++) {
            View emojiView = emojiContainer.getChildAt(i);
            RangeSeekBar rangeSeekBar = (RangeSeekBar) emojiView.findViewById(R.id.item_sticker_range_seek_bar);
            // The int cast truncates: 33 percent of 10001 ms gives 3300 ms, not 3300.33.
            int startTime = (int) (videoDuration * rangeSeekBar.getCurrentRange()[0] / 100);
            int endTime = (int) (videoDuration * rangeSeekBar.getCurrentRange()[1] / 100);
            StickerInfo info = new StickerInfo();
            info.setStartMs(startTime);
            info.setEndMs(endTime);
            // Row i is paired with stickers.get(i), so this depends on rows and stickers staying
            // in the same order.
            StickerView stickerView = stickers.get(i);
            Rect rect = stickerView.getStickerRect();
            // Each edge is scaled on its own: with originSize 540 and outputSize 720, a left of
            // 100 becomes (int)(100 / 540 * 720) = 133.
            int left = (int)((1.0 * rect.left / originSize) * outputSize);
            int top = (int)((1.0 * rect.top / originSize) * outputSize);
            int right = (int)((1.0 * rect.right / originSize) * outputSize);
            int bottom = (int)((1.0 * rect.bottom / originSize) * outputSize);
            info.setLeft(left);
            info.setTop(top);
            info.setRight(right);
            info.setBottom(bottom);
            info.setText(stickerView.getText());
            info.setTextSize(stickerView.getTextSize());
            // Fixed to white, the same color StickerView applies to its text.
            info.setColor(getActivity().getResources().getColor(R.color.white));
            info.setRotation(stickerView.getRotation());
            result.add(info);
        }
        return result;
    }

    /**
     * Shows each sticker only while the recorder's current position lies inside its range, both
     * ends included, and hides it otherwise; for a 20000 ms video and a range of 25..50, positions
     * 5000 through 10000 show it. A position past videoDuration breaks out on the first row and
     * leaves every sticker as it was. The recorder must exist here, unlike in the click handlers,
     * which check it for null.
     */
    public void updateVisibility(long videoDuration) {
        for (int i = 0; i < emojiContainer.getChildCount(); i++) {
            View emojiView = emojiContainer.getChildAt(i);
            RangeSeekBar rangeSeekBar = (RangeSeekBar) emojiView.findViewById(R.id.item_sticker_range_seek_bar);
            int startTime = (int) (videoDuration * rangeSeekBar.getCurrentRange()[0] / 100);
            int endTime = (int) (videoDuration * rangeSeekBar.getCurrentRange()[1] / 100);
            if (getActivity().getRecorder().getCurrentPosition() > videoDuration) {
                break;
            }
            if (getActivity().getRecorder().getCurrentPosition() >= startTime && getActivity().getRecorder().getCurrentPosition() <= endTime) {
                if (stickers.get(i).getVisibility() != View.VISIBLE)
                    stickers.get(i).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the sticker's place and size in the layout, so
                // getStickerRect and the export still see its bounds.
                stickers.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }
}
