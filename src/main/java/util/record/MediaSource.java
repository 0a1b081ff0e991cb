package util.record;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import util.AppApplication;

/**
 * A step of the merge. MergeTask runs its steps in order on a worker thread, each one handed the
 * RecordResult the one before left; tag is the string the task was started with. The steps'
 * methods throw no checked exceptions (TextMediaSource overrides them so), so a step's
 * IOException travels wrapped in a RuntimeException, which MergeTask hands to its callback.
 */
public abstract class MediaSource {

	/**
	 * The step's work. This part, shared by every step (each one calls it first), checks that the
	 * video it is handed exists, so a missing input fails the merge at once.
	 */
	public void applyText(RecordResult result, String tag) {
		if (!new File(result.getPath()).isFile()) {
			throw new RuntimeException(new FileNotFoundException("No video at " + result.getPath()));
		}
	}

	/**
	 * Writes the result's video as it is where videos are kept, the folder of context (null: the
	 * app's), and points the result at the copy.
	 */
	public void applyText(Context context, RecordResult result, String tag) {
		if (context == null) {
			context = AppApplication.getInstance();
		}
		try {
			String out = FileStorage.createOutputPath(FileStorage.getVideoDir(context));
			FileChannel in = new FileInputStream(result.getPath()).getChannel();
			FileChannel copy = new FileOutputStream(out).getChannel();
			try {
				long done = 0;
				// transferTo may move fewer bytes than asked, so it is called again until the
				// whole size has gone.
				while (done < in.size()) {
					done += in.transferTo(done, in.size() - done, copy);
				}
			} finally {
				in.close();
				copy.close();
			}
			// The result moves on only after a full copy; if the copy fails it still points at the
			// input.
			result.setPath(out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
