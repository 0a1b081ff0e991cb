package util.record;

import android.media.MediaPlayer;

import java.io.IOException;

import util.BackgroundThreadHelper;
import util.utils.Logger;

/**
 * Plays one audio file. play resumes where pause left off; after stop or start the file plays
 * again from its beginning. The MediaPlayer is opened on the first play and freed by stop.
 */
public class RecordPlayer {
	// How often the time left is reported while playing.
	private static final int PROGRESS_INTERVAL_MS = 100;

	private String path;
	private MediaPlayer player;
	private ProgressListener listener;

	/**
	 * Posts itself again each interval while playing. It stops on its own once playing ends or the
	 * player is freed.
	 */
	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				if (listener != null)
					listener.onProgress(player.getDuration() - player.getCurrentPosition());
				BackgroundThreadHelper.getMainHandler().postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public RecordPlayer(String path) {
		this.path = path;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Plays from the beginning.
	 */
	public void start() {
		// stop frees the player, so play opens the file anew at 0.
		stop();
		play();
	}

	public void play() {
		// A file that cannot be opened is logged in open, and play then does nothing.
		if (player == null && !open())
			return;
		// From the completed state MediaPlayer starts over at 0.
		player.start();
		// Removed first so that a second play does not run two progress loops.
		BackgroundThreadHelper.getMainHandler().removeCallbacks(progressTask);
		BackgroundThreadHelper.getMainHandler().post(progressTask);
	}

	public void pause() {
		if (player != null && player.isPlaying())
			player.pause();
		// Removed even when not playing, so no report follows a pause.
		BackgroundThreadHelper.getMainHandler().removeCallbacks(progressTask);
	}

	public void stop() {
		BackgroundThreadHelper.getMainHandler().removeCallbacks(progressTask);
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void release() {
		stop();
		// A later play opens the file again but reports to no one.
		listener = null;
	}

	private boolean open() {
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				BackgroundThreadHelper.getMainHandler().removeCallbacks(progressTask);
				if (listener != null)
					listener.onComplete();
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			return true;
		} catch (IOException e) {
			Logger.log("can't play " + path + ": " + e);
			// A failed open leaves player null, so the next play tries again.
			player.release();
			player = null;
			return false;
		}
	}
}
