/*
 * Started through start(), which packs the title and path as extras; onCreate reads them back,
 * attaches a media controller and begins playback at once, and onDestroy stops it.
 */
package util.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.photomusicvideotools.videomaker.R;

/**
 * Plays the video file at the path it is started with.
 */
public class VideoPlayActivity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        // Callers pass a null title when the screen needs none.
        String title = getIntent().getStringExtra("intent_title");
        if (title != null)
            setTitle(title);

        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("intent_path"));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and frees the player the view holds once the screen goes away.
        videoView.stopPlayback();
    }

    public static void start(Context context, String title, String path) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // A null title is stored as is, and onCreate then keeps the default title.
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_path", path);
        context.startActivity(intent);
    }
}
