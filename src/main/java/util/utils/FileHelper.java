package util.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.record.FileStorage;

public class FileHelper {

    /**
     * A new .mp4 path in the temp folder, named by the time, e.g. temp/VID_1700000000000.mp4. Only
     * the path is made: the encoder writes the file.
     */
    public static String createVideoPath() {
        // Named to the millisecond, so two paths made in the same millisecond are equal.
        return new File(FileStorage.getTempDirectory(null), "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    /**
     * Copies the asset name into file. A failed copy is logged and leaves no partial file behind.
     */
    public static void copyAsset(String name, File file, AssetManager assets) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(name);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Stops at the end of the asset, where read returns -1.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The failure is not rethrown, so a caller learns of it only by the file being absent
            // afterwards.
            file.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
