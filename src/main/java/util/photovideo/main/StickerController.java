/*
 * Manages text stickers drawn over the preview. Each sticker has a StickerView in stickerLayer and
 * a row in textContainer with a label and a range seek bar. stickerViews and the rows are kept in
 * the same order, so an index in one finds its partner in the other. Tapping a row or dragging its
 * range selects that row and activates its sticker; deselectAll and deactivateAll clear the old
 * choice first. The play, pause and replay buttons drive the activity's recorder.
 * buildStickerInfos and updateStickerVisibility turn each row's percent range into milliseconds,
 * for export and for the preview.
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

import java.util.ArrayList;
import java.util.List;

import util.utils.RangeSeekBar;

public class StickerController implements StickerView.StickerListener {
    public RelativeLayout stickerLayer;
    public LinearLayout textContainer;
    private View addButton;
    private ImageView replayButton;
    private ImageView pauseButton;
    private ImageView playButton;
    private RelativeLayout playPauseLayout;
    /**
     * Parallel to the rows of textContainer: entry i belongs to row i, so each add and remove must
     * touch both.
     */
    private List<StickerView> stickerViews = new ArrayList<>();
    private PhotoVideoActivity activity;

    public StickerController(PhotoVideoActivity activity, RelativeLayout layerView) {
        this.activity = activity;
        this.stickerLayer = layerView;
        textContainer = (LinearLayout) activity.findViewById(R.id.text_container);
        addButton = activity.findViewById(R.id.text_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick(v);
            }
        });
        replayButton = (ImageView) activity.findViewById(R.id.text_replay);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReplayClick(v);
            }
        });
        pauseButton = (ImageView) activity.findViewById(R.id.text_pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPauseClick(v);
            }
        });
        playButton = (ImageView) activity.findViewById(R.id.text_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClick(v);
            }
        });
        playPauseLayout = (RelativeLayout) activity.findViewById(R.id.text_play_pause);
    }

    private PhotoVideoActivity getActivity() {
        return activity;
    }

    public void onReplayClick(View view) {
        if (getActivity().getRecorder() != null) {
            deactivateAll();
            // Switches the button pair to the playing state that follows the pause and play calls.
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            getActivity().getRecorder().pause();
            getActivity().getRecorder().play();
        }
    }

    public void onAddClick(View view) {
        StickerDialog dialog = new StickerDialog(getActivity());
        dialog.setListener(new StickerDialog.OnConfirmListener() {
            @Override
            public void onConfirm(CharSequence text) {
                addTextSticker(text);
            }
        });
        dialog.show();
    }

    private void addTextSticker(CharSequence text) {
        // Empty or null text adds nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Other stickers and rows are cleared so only the new one ends up selected.
        deactivateAll();
        deselectAll();
        final TextStickerView stickerView = new TextStickerView(getActivity(), this, text);
        // The sticker and its row are appended together, so both take the last index.
        stickerViews.add(stickerView);
        stickerLayer.addView(stickerView);
        // Inflated without a parent. textContainer.addView at the end of this method attaches it.
        final View itemView = getActivity().getLayoutInflater().inflate(R.layout.sticker_range, null);
        itemView.setSelected(true);
        TextView textView = (TextView) itemView.findViewById(R.id.item_text_view);
        textView.setText(text);
        final RangeSeekBar seekBar = (RangeSeekBar) itemView.findViewById(R.id.item_sticker_range_seek_bar);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deselectAll();
                // The row is the label's parent, and its position in textContainer gives the
                // sticker's index in stickerViews.
                View rootView = (View) v.getParent();
                int itemIndex = textContainer.indexOfChild(rootView);
                rootView.setSelected(true);
                try {
                    if (stickerViews.get(itemIndex).getVisibility() != View.VISIBLE) {
                        stickerViews.get(itemIndex).setVisibility(View.VISIBLE);
                    }
                    if (!stickerViews.get(itemIndex).isActive()) {
                        deactivateAll();
                        stickerViews.get(itemIndex).setActive(true);
                    }
                } catch (Exception e) {
                }
            }
        });

        // Thumbs run from 0 to 100 and are read later as percentages of the video duration.
        seekBar.setRange(0f, 100);
        seekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, RangeSeekBar.Thumb thumb, int which, float minValue, float maxValue) {
                // Dragging a range while playing calls pause, which pauses through the presenter.
                if (getActivity().getRecorder() != null && getActivity().getRecorder().isPlaying()) {
                    getActivity().getRecorder().pause();
                }
                deselectAll();
                // The same lookup as the label click, done through the seek bar's parent row.
                View rootView = (View) rangeSeekBar.getParent();
                int itemIndex = textContainer.indexOfChild(rootView);
                rootView.setSelected(true);
                try {
                    if (stickerViews.get(itemIndex).getVisibility() != View.VISIBLE) {
                        stickerViews.get(itemIndex).setVisibility(View.VISIBLE);
                    }
                    if (!stickerViews.get(itemIndex).isActive()) {
                        deactivateAll();
                        stickerViews.get(itemIndex).setActive(true);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onRangeSelected(RangeSeekBar rangeSeekBar, float minValue, float maxValue) {

            }
        });
        textContainer.addView(itemView);
        updateButtons();
    }

    public void deselectAll() {
        for (int i = 0; i < textContainer.getChildCount(); i++) {
            textContainer.getChildAt(i).setSelected(false);
        }
    }

    public void deactivateAll() {
        // With a null layer or no children there is nothing to deactivate.
        if (stickerLayer == null || stickerLayer.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View view = stickerLayer.getChildAt(i);
            // Only StickerView children are changed; other views in the layer are left alone.
            if (view instanceof StickerView) {
                ((StickerView) view).setActive(false);
            }
        }
    }

    public void onPauseClick(View view) {
        if (getActivity().getRecorder() != null) {
            // The buttons switch to the paused state even when the preview is already paused.
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.INVISIBLE);
            // togglePlayback() goes by the editor's play button, which shows while the preview is
            // paused.
            if (getActivity().getPlayButtonVisibility() != View.VISIBLE) {
                getActivity().getRecorder().togglePlayback();
            }
        }
    }

    public void onPlayClick(View view) {
        if (getActivity().getRecorder() != null) {
            deactivateAll();
            playButton.setVisibility(View.INVISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            // Toggles only while the editor shows its play button, which means the preview is
            // paused. A playing preview is therefore not paused by this tap.
            if (getActivity().getPlayButtonVisibility() == View.VISIBLE) {
                getActivity().getRecorder().togglePlayback();
            }
        }
    }

    @Override
    public void onEdit(final StickerView sticker) {
        // Clears other selections before marking this sticker and its row.
        deselectAll();
        deactivateAll();
        // The sticker's index in stickerViews picks its row in textContainer.
        final int index = stickerViews.indexOf(sticker);
        textContainer.getChildAt(index).setSelected(true);
        sticker.setActive(true);
        // The dialog opens with the current text. The index found above is kept for the confirm
        // callback.
        StickerDialog dialog = new StickerDialog(getActivity());
        dialog.setContent(sticker.getCharSequenceText());
        dialog.setListener(new StickerDialog.OnConfirmListener() {
            @Override
            public void onConfirm(CharSequence text) {
                // Empty text leaves both the sticker and its label unchanged.
                if (!TextUtils.isEmpty(text)) {
                    sticker.setText(text);
                    ((TextView) textContainer.getChildAt(index).findViewById(R.id.item_text_view)).setText(text);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDelete(StickerView sticker) {
        int index = stickerViews.indexOf(sticker);
        // The row is removed by the list index before the sticker leaves stickerViews, since
        // indexOf must run while the sticker is still in the list.
        textContainer.removeViewAt(index);
        stickerLayer.removeView(sticker);
        stickerViews.remove(sticker);
        updateButtons();
    }

    private void updateButtons() {
        // The replay and play/pause controls show only while at least one sticker exists.
        if (stickerViews.size() > 0) {
            replayButton.setVisibility(View.VISIBLE);
            playPauseLayout.setVisibility(View.VISIBLE);
        } else {
            replayButton.setVisibility(View.GONE);
            playPauseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each row's percent range into milliseconds and scales each sticker's screen rect from
     * originSize to outputSize. For example, duration 20000 with a range of 25 to 75 gives 5000 to
     * 15000 ms, and rect.left 100 with originSize 540 and outputSize 1080 gives 200.
     */
    public List<StickerInfo> buildStickerInfos(long duration, int originSize, int outputSize) {
        List<StickerInfo> result = new ArrayList<>();
        for (int i = 0; i < textContainer.getChildCount(); i++) {
            View view = textContainer.getChildAt(i);
            RangeSeekBar seekBar = (RangeSeekBar) view.findViewById(R.id.item_sticker_range_seek_bar);
            int startTime = (int) (duration * seekBar.getCurrentRange()[0] / 100.f);
            int endTime = (int) (duration * seekBar.getCurrentRange()[1] / 100.f);
            StickerInfo stickerInfo = new StickerInfo();
            stickerInfo.setStartMs(startTime);
            stickerInfo.setEndMs(endTime);
            // Row i pairs with entry i of stickerViews.
            StickerView stickerView = stickerViews.get(i);
            Rect rect = stickerView.getStickerRect();
            // Scale the on-screen bounds to the output frame size
            int left = (int) (rect.left * 1d / originSize * outputSize);
            int top = (int) (rect.top * 1d / originSize * outputSize);
            int right = (int) (rect.right * 1d / originSize * outputSize);
            int bottom = (int) (rect.bottom * 1d / originSize * outputSize);
            stickerInfo.setLeft(left);
            stickerInfo.setRight(right);
            stickerInfo.setTop(top);
            stickerInfo.setBottom(bottom);
            stickerInfo.setText(stickerView.getText());
            stickerInfo.setTextSize(stickerView.getTextSize());
            // Every sticker is exported in the white color resource.
            stickerInfo.setColor(getActivity().getResources().getColor(R.color.white));
            stickerInfo.setRotation(stickerView.getRotation());
            result.add(stickerInfo);
        }
        return result;
    }

    /**
     * Shows each sticker only while the recorder position lies inside its row's range, with both
     * ends included.
     */
    public void updateStickerVisibility(long duration) {
        for (int i = 0; i < textContainer.getChildCount(); i++) {
            View view = textContainer.getChildAt(i);
            RangeSeekBar seekBar = (RangeSeekBar) view.findViewById(R.id.item_sticker_range_seek_bar);
            int startTime = (int) (duration * seekBar.getCurrentRange()[0] / 100.f);
            int endTime = (int) (duration * seekBar.getCurrentRange()[1] / 100.f);
            // Once the position passes duration the loop stops, leaving this sticker and the later
            // ones as they were.
            if (getActivity().getRecorder().getCurrentPosition() > duration) {
                break;
            }
            if (getActivity().getRecorder().getCurrentPosition() >= startTime && getActivity().getRecorder().getCurrentPosition()
                    <= endTime) {
                if (stickerViews.get(i).getVisibility() != View.VISIBLE) {
                    stickerViews.get(i).setVisibility(View.VISIBLE);
                }
            } else {
                stickerViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }
}
