package util.media;

import java.io.Serializable;

/**
 * A piece of music picked from the device, passed between screens under "intent_media".
 * Callers read the name as either getName or getTitle; both give the same value.
 */
public class MediaItem implements Serializable {

    private String name;
    private String path;
    // In milliseconds, as MediaStore.Audio reports it; 0 when unknown.
    private long duration;

    /**
     * Serializable so it can travel as an intent extra; name and path are as the media store gave
     * them, null included.
     */
    public MediaItem(String name, String path, long duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
