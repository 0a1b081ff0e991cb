/*
 * Starts VideoPlayActivity through its static start method, then builds the player from the intent
 * that call fired and checks that its VideoView holds the given path and was started.
 */
package util.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.photomusicvideotools.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    @Test
    public void playsThePathItIsStartedWith() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayActivity.start(host, null, "/sdcard/Movies/made.mp4");
        // start only fires an intent from the host, and the shadow captures it so the player can
        // be built from that same intent and its extras.
        Intent started = shadowOf(host).getNextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, started).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("/sdcard/Movies/made.mp4", video.getVideoPath());
        // START shows that the activity asked the view to play, not only that it set the path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
