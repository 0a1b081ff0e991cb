package util.record;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Deletes work files and makes saved videos known to the device's media store.
 */
public class FileCleaner {

	/**
	 * Deletes the file at path, or everything inside the folder at path; the folder itself goes
	 * too only when deleteSelf is set.
	 */
	public static void deleteFiles(String path, boolean deleteSelf) {
		File file = new File(path);
		// null for a plain file or a missing path, which are then deleted directly. It is also
		// null for a folder that can't be listed, and delete then only works if the folder is
		// empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child.getAbsolutePath(), true);
			}
		}
		if (deleteSelf || children == null) {
			file.delete();
		}
	}

	/**
	 * Registers a new video with the media store through the scanner broadcast.
	 */
	public static void register(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	/**
	 * Has the media scanner read the saved file, so galleries list it.
	 */
	public static void scanFile(Context context, String path) {
		// No mime types and no callback: the scanner works out the type, and nothing reports when
		// it is done.
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}

	public static float pxToSp(Context context, float px) {
		// E.g. 32 px at a scaled density of 2 is 16 sp.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
