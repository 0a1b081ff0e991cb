// Stands in for the native FFmpeg encoder (libffmpegutil, libffmpegapi) behind FrameToMp4Ex's
// native methods: encodes the frame bitmap into a real H.264 MP4 with JCodec.
package util.standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import util.photovideo.FrameToMp4Ex;

/**
 * Robolectric shadow that replaces FrameToMp4Ex's encoding methods with a JCodec H.264 MP4 writer
 * kept in a static map, so every instance shares the same handles. The expected call order is
 * prepare, then writeFrame any number of times, then complete. prepare opens a writer for the file
 * and size and returns its handle, and writeFrame re-reads and encodes the same Bitmap each time.
 * complete writes the held-back last frame, finishes the muxer, closes the file and frees the
 * handle.
 */
@Implements(FrameToMp4Ex.class)
public class ShadowFrameToMp4Ex {

    // Open encoders by native handle; 0 is never handed out.
    private static final Map<Long, Mp4Writer> encoders = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    @Implementation
    protected long prepare(Bitmap b, String outputFile, int width, int height, int minQuality, int maxQuality, int sizeBudget) {
        try {
            long handle = nextHandle.getAndIncrement();
            encoders.put(handle, new Mp4Writer(b, new File(outputFile), width, height));
            return handle;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * timeMs is the frame's time in ms; duration (µs) is used only for a lone last frame.
     */
    @Implementation
    protected void writeFrame(long handle, int timeMs, int duration) {
        try {
            encoders.get(handle).write(timeMs, duration / 1000);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected void complete(long handle) {
        try {
            encoders.remove(handle).finish();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A frame is held back until the next frame's time gives its duration; the last one repeats
     * the duration before it.
     */
    static class Mp4Writer {
        final Bitmap bitmap;
        final int width, height;
        final int[] pixels;
        final Picture picture;
        final SeekableByteChannel channel;
        final MP4Muxer muxer;
        final MuxerTrack track;
        final H264Encoder encoder = H264Encoder.createH264Encoder();
        final ByteBuffer buffer;
        Packet pending;
        long frameNo;
        long lastDuration;

        Mp4Writer(Bitmap bitmap, File file, int width, int height) throws IOException {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            pixels = new int[width * height];
            picture = Picture.create(width, height, ColorSpace.YUV420J);
            buffer = ByteBuffer.allocate(width * height * 6);
            channel = NIOUtils.writableChannel(file);
            muxer = MP4Muxer.createMP4MuxerToChannel(channel);
            track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
        }

        void write(int timeMs, int loneDuration) throws IOException {
            if (frameNo == 0) {
                lastDuration = loneDuration;
            }
            flush(timeMs);
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            toYuv();
            buffer.clear();
            VideoEncoder.EncodedFrame frame = encoder.encodeFrame(picture, buffer);
            pending = Packet.createPacket(NIOUtils.clone(frame.getData()), timeMs, 1000, 0, frameNo++,
                    frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
        }

        private void flush(long nextTimeMs) throws IOException {
            if (pending != null) {
                lastDuration = nextTimeMs - pending.getPts();
                pending.setDuration(lastDuration);
                track.addFrame(pending);
                pending = null;
            }
        }

        void finish() throws IOException {
            if (pending != null) {
                flush(pending.getPts() + lastDuration);
            }
            muxer.finish();
            channel.close();
        }

        /**
         * Full-range BT.601, chroma averaged over each 2x2 block; JCodec keeps samples minus 128.
         */
        private void toYuv() {
            byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
            for (int i = 0; i < width * height; i++) {
                int c = pixels[i];
                y[i] = (byte) (clamp(0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) - 128);
            }
            int cw = width / 2;
            for (int cy = 0; cy < height / 2; cy++) {
                for (int cx = 0; cx < cw; cx++) {
                    int r = 0, g = 0, b = 0;
                    for (int k = 0; k < 4; k++) {
                        int c = pixels[(cy * 2 + k / 2) * width + cx * 2 + k % 2];
                        r += Color.red(c);
                        g += Color.green(c);
                        b += Color.blue(c);
                    }
                    double rf = r / 4.0, gf = g / 4.0, bf = b / 4.0;
                    u[cy * cw + cx] = (byte) (clamp(-0.168736 * rf - 0.331264 * gf + 0.5 * bf + 128) - 128);
                    v[cy * cw + cx] = (byte) (clamp(0.5 * rf - 0.418688 * gf - 0.081312 * bf + 128) - 128);
                }
            }
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, Math.round(value)));
        }
    }
}
