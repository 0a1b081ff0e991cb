package util.photovideo;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * An H.264 encoder fed through its input surface, muxed into an MP4 file.
 */
public class MediaMuxerWrapper {
	private static final String MIME_TYPE = "video/avc";
	private static final int TIMEOUT_US = 10000;

	private MediaCodec encoder;
	private MediaMuxer muxer;
	private Surface inputSurface;
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private int trackIndex = -1;
	private boolean muxerStarted;
	// Presentation times of the frames posted to the surface, oldest first: a surface stamps its
	// frames with the wall clock, so each output buffer takes the time offered for its frame.
	private LinkedList<Long> timestamps = new LinkedList<>();

	public MediaMuxerWrapper(int width, int height, int bitrate, File file, int frameRate) throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		// A key frame every second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

		encoder = MediaCodec.createEncoderByType(MIME_TYPE);
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// The input surface must be made after configure and before start.
		inputSurface = encoder.createInputSurface();
		encoder.start();

		// Started only later, once the encoder reports its output format.
		muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	public Surface getInputSurface() {
		return inputSurface;
	}

	/**
	 * Called after each frame is posted to the input surface.
	 */
	public void offerTimestamp(long presentationTimeUs) {
		timestamps.add(presentationTimeUs);
		// Draining after each frame keeps the encoder's output buffers from filling up.
		drainEncoder(false);
	}

	/**
	 * Writes the encoder's pending output to the muxer. With endOfStream the input is closed and
	 * this waits for the encoder's last buffer.
	 */
	public void drainEncoder(boolean endOfStream) {
		if (endOfStream) {
			// After this the surface takes no more frames; the loop runs until the end-of-stream
			// buffer.
			encoder.signalEndOfInputStream();
		}

		// The buffer array, not getOutputBuffer(int), which needs API 21.
		ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
		while (true) {
			int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
			// With endOfStream the loop keeps polling every 10 ms until the encoder's last buffer.
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream) {
					break;
				}
			} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = encoder.getOutputBuffers();
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// Sent once, before the first frame; it carries the codec config the track needs.
				trackIndex = muxer.addTrack(encoder.getOutputFormat());
				muxer.start();
				muxerStarted = true;
			} else if (index >= 0) {
				ByteBuffer data = outputBuffers[index];
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// Already in the track's format.
					bufferInfo.size = 0;
				}
				// Output that comes before the muxer starts is dropped.
				if (bufferInfo.size != 0 && muxerStarted) {
					// One timestamp per written buffer, in arrival order; when the queue is empty
					// the encoder's own time stays.
					Long pts = timestamps.poll();
					if (pts != null) {
						bufferInfo.presentationTimeUs = pts;
					}
					// The muxer reads from position to limit, so the buffer is narrowed to this
					// sample.
					data.position(bufferInfo.offset);
					data.limit(bufferInfo.offset + bufferInfo.size);
					muxer.writeSampleData(trackIndex, data, bufferInfo);
				}
				// Every dequeued buffer goes back to the encoder, written or not, or it runs out
				// of buffers.
				encoder.releaseOutputBuffer(index, false);
				if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}
		}
	}

	/**
	 * Each part is released once; a second call does nothing.
	 */
	public void release() {
		if (encoder != null) {
			encoder.stop();
			encoder.release();
			encoder = null;
		}
		if (inputSurface != null) {
			inputSurface.release();
			inputSurface = null;
		}
		if (muxer != null) {
			// Stopping a muxer that never started throws.
			if (muxerStarted) {
				muxer.stop();
			}
			muxer.release();
			muxer = null;
		}
	}
}
