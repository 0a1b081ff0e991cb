/*
 * A timeline advanced by frame time that reports its length and can be rewound.
 */
package util.photovideo;

public interface FrameTimeline {

	void update(int currentMillis, int fps);

	int getDuration();

	void reset();
}
