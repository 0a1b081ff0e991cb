package util.ffmpeg;

import org.jcodec.common.Codec;
import org.jcodec.common.Demuxer;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.Format;
import org.jcodec.common.JCodecUtil;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The media calls of the app, in plain Java over JCodec: the same code runs on a phone and on the
 * files of a desktop.
 */
public class MediaApi {

    /**
     * Rewrites the H.264 track of in into out, each frame lasting frameStepMs in the given
     * timescale. Returns 0 on success, -1 on failure.
     */
    public int videoAdjusting(String in, String out, int frameStepMs, int timescale) {
        // Declared outside the try so the finally can close whichever channels were opened.
        FileChannelWrapper inCh = null, outCh = null;
        try {
            inCh = NIOUtils.readableChannel(new File(in));
            outCh = NIOUtils.writableChannel(new File(out));
            DemuxerTrack video = MP4Demuxer.createMP4Demuxer(inCh).getVideoTrack();
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(outCh);
            MuxerTrack track = muxer.addVideoTrack(Codec.H264, video.getMeta().getVideoCodecMeta());
            Packet packet;
            // The input timestamps are replaced: frame n gets pts n * frameStepMs, e.g. a step of
            // 40 at timescale 1000 puts frame 25 at 1000, one second.
            for (long frame = 0; (packet = video.nextFrame()) != null; frame++) {
                packet.setTimescale(timescale);
                packet.setPts(frame * frameStepMs);
                packet.setDuration(frameStepMs);
                track.addFrame(packet);
            }
            // finish writes the MP4 index after the last frame.
            muxer.finish();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            NIOUtils.closeQuietly(inCh);
            NIOUtils.closeQuietly(outCh);
        }
    }

    /**
     * The length of the audio of an MP3 or MP4/M4A file; null when the file can't be read or holds
     * no audio.
     */
    public MediaInfo getAudioInfo(String path) {
        try {
            Demuxer demuxer = openAudio(new File(path));
            if (demuxer == null) {
                return null;
            }
            try {
                List<? extends DemuxerTrack> tracks = demuxer.getAudioTracks();
                if (tracks.isEmpty()) {
                    return null;
                }
                DemuxerTrack track = tracks.get(0);
                if (track instanceof AbstractMP4DemuxerTrack) {
                    // An MP4 track states its length; scalar() gives it as a double.
                    return new MediaInfo(((AbstractMP4DemuxerTrack) track).getDuration().scalar());
                }
                // An MP3 carries no length of its own: its frames are counted.
                double seconds = 0;
                Packet packet;
                while ((packet = track.nextFrame()) != null) {
                    // Each frame adds its sample count over the packet's timescale, e.g. 1152
                    // samples at 44100 is about 26 ms.
                    seconds += (double) samplesPerFrame(packet.getData()) / packet.getTimescale();
                }
                // A track with no frames counts as no audio.
                return seconds > 0 ? new MediaInfo(seconds) : null;
            } finally {
                demuxer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens an MP3 or MP4/M4A file for its audio tracks; null when the file is neither.
     */
    public static Demuxer openAudio(File file) throws IOException {
        FileChannelWrapper ch = NIOUtils.readableChannel(file);
        // An ID3v2 tag (cover art can make it large) ahead of the MP3 frames would hide them from
        // the format probe, so the probe starts after it.
        ByteBuffer head = NIOUtils.fetchFromChannel(ch, 10);
        long start = 0;
        // Only a full 10-byte header starting with "ID3" counts as a tag.
        if (head.remaining() == 10 && head.get(0) == 'I' && head.get(1) == 'D' && head.get(2) == '3') {
            // The tag size is four bytes of 7 bits each, plus the 10-byte header: size bytes 00 00
            // 02 01 give 256 + 1 + 10 = 267.
            start = 10 + ((head.get(6) & 0x7f) << 21 | (head.get(7) & 0x7f) << 14
                    | (head.get(8) & 0x7f) << 7 | (head.get(9) & 0x7f));
        }
        ch.setPosition(start);
        Format format = JCodecUtil.detectFormatChannel(ch);
        // The probe reads from the channel, so the position is set back before a demuxer takes it.
        ch.setPosition(start);
        if (format == Format.MPEG_AUDIO) {
            return new MPEGAudioDemuxer(ch);
        } else if (format == Format.MOV) {
            return MP4Demuxer.createMP4Demuxer(ch);
        }
        // The returned demuxers keep the channel open; only here is it closed.
        ch.close();
        return null;
    }

    /**
     * Samples in one MPEG audio frame, from its header: Layer I holds 384, Layer II 1152, Layer III
     * 1152 in MPEG-1 and 576 in MPEG-2/2.5.
     */
    private static int samplesPerFrame(ByteBuffer frame) {
        // The frame's header must start at its position. Its second byte holds version (bits 4-3,
        // 3 is MPEG-1) and layer (bits 2-1: 3 is Layer I, 1 is Layer III).
        int b = frame.get(frame.position() + 1);
        int version = (b >> 3) & 3;
        int layer = (b >> 1) & 3;
        if (layer == 3) {
            return 384;
        }
        return layer == 1 && version != 3 ? 576 : 1152;
    }
}
