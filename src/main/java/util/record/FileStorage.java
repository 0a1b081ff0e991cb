package util.record;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.AppApplication;

/**
 * Where the app's files go: work files in a temp folder of the external cache, finished videos in
 * the app's Movies folder.
 */
public class FileStorage {

	public static String getTempDir() {
		return getTempDirectory(null).getAbsolutePath();
	}

	/**
	 * The temp folder, or the folder sub inside it, made if missing. The external cache holds other
	 * copies too (the default music), so the temp files get a folder of their own that can be
	 * emptied as a whole.
	 */
	public static File getTempDirectory(String sub) {
		// Recomputed and made on every call, so a folder emptied with its parent comes back.
		File dir = new File(AppApplication.getInstance().getExternalCacheDir(), "temp");
		if (sub != null) {
			dir = new File(dir, sub);
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * Where finished videos are kept. The app's own Movies folder needs no storage permission on
	 * any Android version.
	 */
	public static String getVideoDir(Context context) {
		return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
	}

	/**
	 * A new, unique .mp4 path in dir, e.g. dir/VID_20240101_120000_123456.mp4. The file is created
	 * empty so that no other call gets the same name.
	 */
	public static String createOutputPath(String dir) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		// Locale.US keeps the date digits Western in every locale.
		String prefix = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
		// createTempFile puts random digits between prefix and suffix and creates the file, so two
		// calls in the same second still differ.
		return File.createTempFile(prefix, ".mp4", folder).getAbsolutePath();
	}
}
