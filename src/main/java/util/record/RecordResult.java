package util.record;

import org.jcodec.common.AudioFormat;

import util.media.MediaItem;

/**
 * The video a merge works on, handed from step to step: the steps read and update it, and the
 * MergeCallback gets it back with the path of the finished video.
 */
public class RecordResult {
	private String path;
	/**
	 * Set only by the constructor; the steps move path instead.
	 */
	private String sourcePath;
	private MediaItem media;
	/**
	 * Stays 0 until VideoProcessor has run.
	 */
	private long videoDuration;
	private String audioPath;
	private AudioFormat audioFormat;

	/**
	 * Leaves path null, and each step first checks for a file at getPath.
	 */
	public RecordResult() {
	}

	/**
	 * path is the video to merge, media the music to put in it (null for none).
	 */
	public RecordResult(String path, MediaItem media) {
		this.path = path;
		this.sourcePath = path;
		this.media = media;
	}

	/**
	 * The current video: the input until a step writes a new one, then that one.
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The video the merge was given, kept after the path moves on.
	 */
	public String getSourcePath() {
		return sourcePath;
	}

	public MediaItem getMedia() {
		return media;
	}

	/**
	 * Length of the video track in ms, read by VideoProcessor.
	 */
	public long getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(long videoDuration) {
		this.videoDuration = videoDuration;
	}

	/**
	 * The music decoded to raw samples of audioFormat, already cut to the video's length, in a
	 * temp file written by AudioProcessor; null while there is none.
	 */
	public String getAudioPath() {
		return audioPath;
	}

	public AudioFormat getAudioFormat() {
		return audioFormat;
	}

	/**
	 * Path and format are set together. VideoEncoder clears both with (null, null) once it has
	 * muxed the sound.
	 */
	public void setAudio(String audioPath, AudioFormat audioFormat) {
		this.audioPath = audioPath;
		this.audioFormat = audioFormat;
	}
}
