package util.record;

import java.io.File;

/**
 * One recording's target: the file and the frame size, with the byte size of one RGBA frame.
 */
public class FrameBuffer {
	final File file;
	final int width;
	final int height;
	/**
	 * Byte size of one RGBA frame as given, e.g. 640 × 480 × 4 = 1,228,800.
	 */
	final int size;

	public FrameBuffer(File file, int width, int height, int size) {
		this.file = file;
		this.width = width;
		this.height = height;
		this.size = size;
	}
}
