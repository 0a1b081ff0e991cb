/*
 * Checks that TextMediaSource.applyText throws for a video path that does not exist and writes
 * nothing. For an existing file, it checks that the bytes are copied unchanged into the app's
 * video folder and that the result's path points at the copy.
 */
package util.photovideo.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.AppApplication;
import util.record.FileStorage;
import util.record.RecordResult;

@RunWith(RobolectricTestRunner.class)
public class TextMediaSourceTest {

    @Test
    public void checksTheVideoThenWritesItWhereVideosAreKept() throws Exception {
        File videos = new File(FileStorage.getVideoDir(AppApplication.getInstance()));
        try {
            // The missing file surfaces as a RuntimeException that wraps FileNotFoundException.
            new TextMediaSource().applyText(new RecordResult(new File(FileStorage.getTempDir(), "gone.mp4").getPath(), null), "t");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }
        // The failure left the video folder empty.
        assertEquals(0, videos.list().length);

        File video = new File(FileStorage.getTempDir(), "clip.mp4");
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // Eight bytes whose copy is compared byte for byte below.
        Files.write(video.toPath(), bytes);
        RecordResult result = new RecordResult(video.getPath(), null);
        new TextMediaSource().applyText(result, "t");
        // applyText changed the result's path to the saved copy.
        File saved = new File(result.getPath());
        assertEquals(videos, saved.getParentFile());
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // A single file, so no second copy was left behind.
        assertEquals(1, videos.list().length);
    }
}
