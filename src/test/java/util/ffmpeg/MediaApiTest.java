/*
 * Checks that MediaApi.getAudioInfo gives the bundled MP3's length in seconds and returns null
 * both for a text file and for a video made by the merge tests' helper.
 */
package util.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.record.MergeTaskTest;

public class MediaApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void audioInfoIsTheMp3LengthAndNullForFilesWithoutAudio() throws Exception {
        MediaApi api = new MediaApi();
        // default.mp3 is MPEG-2 (576 samples a frame, 22.05 kHz) of about 2 s; counting 1152 a frame
        // would give twice that.
        assertEquals(2.06, api.getAudioInfo("src/main/assets/default.mp3").getDuration(), 0.05);
        File text = tmp.newFile("notes.txt");
        // The file exists but holds no audio, so the null result comes from reading it and not
        // from a missing path.
        Files.write(text.toPath(), "not audio".getBytes());
        assertNull(api.getAudioInfo(text.getPath()));
        assertNull(api.getAudioInfo(MergeTaskTest.video(tmp.getRoot(), 2).getPath()));
    }
}
