package util.photovideo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.TestMedia.byText;
import static util.TestMedia.idle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import util.photovideo.ClipItem;
import util.photovideo.animation.CircleTransition;
import util.photovideo.animation.SequentialGroup;
import util.photovideo.pickphoto.Photo;
import util.standin.MediaStandIns;

/** The editor with a red and a blue photo picked: preview, transition, period and export. */
@RunWith(RobolectricTestRunner.class)
public class PhotoVideoPresenterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ActivityController<PhotoVideoActivity> controller;
    PhotoVideoActivity editor;

    @Before
    public void pickRedAndBlue() throws Exception {
        // Registered before the activity is built, so it is in place when onCreate runs.
        MediaStandIns.register(tmp.getRoot());
        controller = Robolectric.buildActivity(PhotoVideoActivity.class).setup();
        editor = controller.get();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo().setPath(png("red", Color.RED)));
        photos.add(new Photo().setPath(png("blue", Color.BLUE)));
        editor.findViewById(R.id.choose_photo_layout).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Feeds the result straight back without running the picker. "intent_photo" is the key the
        // picker saves its picks under.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("intent_photo", photos));
        // Glide shows the strip's thumbnails from its own threads with a fade whose frames move the
        // test clock: that happens here, while the preview waits, not in a test's playback.
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.photo_layout);
        // Waits at most 500 rounds of 10 ms. idle(0) runs posted tasks without moving the clock.
        for (int shown = 0, i = 0; shown < photos.size() && i < 500; i++) {
            Thread.sleep(10);
            idle(0);
            shown = 0;
            for (int c = 0; c < strip.getChildCount(); c++)
                if (((ImageView) strip.getChildAt(c).findViewById(R.id.image)).getDrawable() != null)
                    shown++;
        }
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    String png(String name, int color) throws Exception {
        File file = tmp.newFile(name + ".png");
        // One solid colour, so any pixel off the transition edges reads exactly RED or BLUE.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    int previewPixel(int x, int y) {
        ImageView preview = (ImageView) editor.findViewById(R.id.preview_record);
        // Assumes the preview holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(x, y);
    }

    int playButton() {
        return editor.findViewById(R.id.play_button).getVisibility();
    }

    ArrayList<ClipItem> clips() {
        ClipProvider planner = ReflectionHelpers.getField(editor.getRecorder(), "planner");
        // Copied, so a later rebuild cannot change the list while a test loops over it.
        return new ArrayList<>(planner.getClips());
    }

    @Test
    public void previewPlaysThePhotosPausesInPlaceAndShowsPlayAtTheEnd() {
        // After the pick the preview waits with the play button; a tap on it plays.
        assertEquals(View.VISIBLE, playButton());
        View preview = editor.findViewById(R.id.preview_record);
        preview.performClick();
        assertEquals(View.GONE, playButton());
        idle(0);
        // Off the diagonals and strip edges, where transitions start antialiased.
        assertEquals(Color.RED, previewPixel(150, 100));
        // Past the transition (1320 ms of 2000) blue stands still.
        idle(1600);
        // A 2000 ms photo runs a 1320 ms transition and a 660 ms still, 1980 ms in all, so at 1600
        // ms blue is still.
        assertEquals(Color.BLUE, previewPixel(150, 100));

        preview.performClick();
        // Read right after the pause. It must not move while the clock runs 1000 ms.
        int position = editor.getRecorder().getCurrentPosition();
        idle(1000);
        assertEquals(position, editor.getRecorder().getCurrentPosition());
        assertEquals(View.VISIBLE, playButton());

        // Resumed from there: back to red in the second clip, then the end.
        preview.performClick();
        // Resumed from about 1600 ms, 1600 + 2250 = 3850 is past the second clip's transition
        // (1980 + 1320 = 3300). Another 500 ms passes the 3960 ms end.
        idle(2250);
        assertEquals(Color.RED, previewPixel(150, 100));
        idle(500);
        assertEquals(View.VISIBLE, playButton());
        assertFalse(editor.getRecorder().isPlaying());
    }

    @Test
    public void tappedTransitionRebuildsEveryClipWithIt() {
        View circle = (View) byText(editor.getWindow().getDecorView(), "Circle").getParent();
        // The clickable item is the label's parent.
        circle.performClick();
        for (ClipItem clip : clips())
            assertTrue(((SequentialGroup) clip).getEffects().get(0) instanceof CircleTransition);
        // Item 3 of the transition list is the circle.
        assertTrue(((TransitionAdapter) ((android.support.v7.widget.RecyclerView) editor.findViewById(R.id.animation_list))
                .getAdapter()).getItem(3).isSelected());

        // The rebuilt preview plays at once: half way, red shrinks in a circle over blue.
        idle(660);
        // (180, 180) lies inside the shrinking circle and (40, 40) outside it.
        assertEquals(Color.RED, previewPixel(180, 180));
        assertEquals(Color.BLUE, previewPixel(40, 40));
    }

    @Test
    public void periodRebuildsTheClipsWithTheNewLength() {
        editor.findViewById(R.id.period_menu).performClick();
        ((SeekBar) editor.findViewById(R.id.period_seek_bar)).setProgress(3);
        // Progress 3 shows as 3 s a photo, so two photos give 6 s.
        assertEquals("Period: 3s/Pic", ((TextView) editor.findViewById(R.id.current_period)).getText().toString());
        assertEquals("Total: 6s", ((TextView) editor.findViewById(R.id.total_time)).getText().toString());
        // 3000 ms a photo: a 1980 ms transition and a 990 ms still.
        for (ClipItem clip : clips())
            assertEquals(2970, clip.getDuration());
        // 2 × 2970 = 5940 ms.
        assertEquals(5940, editor.getRecorder().getDuration());
    }

    static int luma(Picture picture, int x, int y) {
        // jcodec stores samples as signed bytes shifted down by 128; adding 128 gives 0 to 255.
        return picture.getPlaneData(0)[y * picture.getPlaneWidth(0) + x] + 128;
    }

    /** V minus U at (x, y): well above 0 for red, below for blue. */
    static int redness(Picture picture, int x, int y) {
        // The chroma planes are half size each way, so (x, y) maps to (x / 2, y / 2). Plane 1 is U
        // and plane 2 is V.
        int i = y / 2 * picture.getPlaneWidth(1) + x / 2;
        return picture.getPlaneData(2)[i] - picture.getPlaneData(1)[i];
    }

    static int brightInSticker(Picture picture) {
        int bright = 0;
        // Scans the same square as the sticker's rect, 105 to 254. Red and blue stay far below
        // luma 200, so only the white text counts.
        for (int y = 105; y < 255; y++)
            for (int x = 105; x < 255; x++)
                if (luma(picture, x, y) > 200)
                    bright++;
        return bright;
    }

    @Test
    public void exportWritesThePhotosAndTheTextStickerOnlyInItsWindow() throws Exception {
        StickerInfo sticker = new StickerInfo();
        sticker.setText("W");
        sticker.setTextSize(150);
        sticker.setColor(Color.WHITE);
        sticker.setLeft(105);
        sticker.setTop(105);
        sticker.setRight(255);
        sticker.setBottom(255);
        // Inside the first clip's still blue, 1320 to 1980 ms.
        sticker.setStartMs(1400);
        sticker.setEndMs(1900);
        PlaybackControl presenter = editor.getRecorder();
        presenter.setStickers(Collections.singletonList(sticker));
        // Exported as a 360 px square, as the frame checks expect.
        presenter.startExport(360);

        // The encoder renames its temp file to the output when done; the merge is not run here.
        File out = new File((String) ReflectionHelpers.getField(presenter, "outputPath"));
        // Waits at most 1200 rounds of 100 ms, two minutes of real time.
        for (int i = 0; i < 1200 && !out.exists(); i++)
            Thread.sleep(100);
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(out));
        ArrayList<Picture> frames = new ArrayList<>();
        // Each frame is kept as its own copy.
        for (Picture p; (p = grab.getNativeFrame()) != null; )
            frames.add(p.cloneCropped());

        // 33 ms a frame for 3960 ms of clips and the 500 ms closing fade, each clip ending on the
        // frame after its end.
        assertEquals(141, frames.size());
        assertEquals(360, frames.get(0).getWidth());
        assertEquals(360, frames.get(0).getHeight());
        // Frame 0 shows the red photo.
        assertTrue(redness(frames.get(0), 150, 100) > 100);
        // Frame 50 (1650 ms) falls in the first clip's blue still. Frame 110 is late in the second
        // clip, back to red.
        assertTrue(redness(frames.get(50), 20, 20) < -100);
        assertTrue(redness(frames.get(110), 20, 20) > 100);
        // Frames 42 (1386 ms) and 58 (1914 ms) are outside the window, 43 and 57 inside.
        assertEquals(0, brightInSticker(frames.get(42)));
        assertTrue(brightInSticker(frames.get(43)) > 1000);
        assertTrue(brightInSticker(frames.get(57)) > 1000);
        assertEquals(0, brightInSticker(frames.get(58)));
    }
}
