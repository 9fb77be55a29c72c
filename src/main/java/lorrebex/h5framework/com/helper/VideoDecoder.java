/*
 * Trims a video by copying the compressed samples of its audio and video tracks, from a start time
 * up to start plus duration, into a fresh MP4 in the cache folder. The extractor reads the samples
 * and the muxer writes them, and both are released in finally on every path. Timestamps are
 * shifted so that the output starts at zero.
 */
package lorrebex.h5framework.com.helper;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 视频裁剪: copies a span of a video's samples into a new MP4, without re-encoding.
 */
public class VideoDecoder {

    /**
     * @param startUs    where the span starts, in microseconds
     * @param durationUs how long it is, in microseconds
     * @return the new MP4 in the cache folder, or "" when the video cannot be trimmed
     */
    public String decodeVideo(Context context, String path, long startUs, long durationUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        // The name carries System.nanoTime so that repeated trims write to separate files.
        String outPath = new File(context.getCacheDir(), "trim_" + System.nanoTime() + ".mp4").getPath();
        try {
            extractor.setDataSource(path);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // This array is indexed by extractor track. Entries for tracks that are neither video
            // nor audio stay 0 and are never read, because those tracks are not selected and so
            // yield no samples.
            int[] muxerTracks = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that any selected track
            // declares, so one buffer can hold any sample.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    muxerTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // The muxer must be started after every addTrack call and before any writeSampleData
            // call.
            muxer.start();
            // Seeks back to the sync sample at or before startUs, so the copy begins on a key
            // frame and may start earlier than asked. For example, with key frames every 2 s, a
            // startUs of 2,500,000 begins at 2,000,000.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long endUs = startUs + durationUs;
            // -1 means no sample has been written yet; the first written sample's time becomes the
            // zero point.
            long firstUs = -1;
            int size;
            // readSampleData gives a negative size at the end of the stream, which ends the loop.
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                long timeUs = extractor.getSampleTime();
                // The first sample later than endUs stops the copy for all tracks. With endUs at
                // 5,000,000, a sample at 5,000,001 is not written.
                if (timeUs > endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                // Subtracting firstUs shifts the times: a first sample at 2,000,000 µs is written
                // at 0, and one at 2,040,000 µs is written at 40,000.
                info.set(0, size, timeUs - firstUs, extractor.getSampleFlags());
                muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
                // clear resets the buffer's position and limit, so the next read fills it from the
                // start.
                buffer.clear();
            }
            muxer.stop();
            return outPath;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written output; the caller gets "" rather than a path to a broken
            // file.
            new File(outPath).delete();
            return "";
        } finally {
            extractor.release();
            if (muxer != null) {
                // Wrapping release keeps an exception from it from replacing the value already
                // being returned.
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
