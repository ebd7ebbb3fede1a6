// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

import java.io.IOException;
import java.util.PriorityQueue;

/**
 * Pulls one track of a {@link SampleSource} the way a MediaCodec renderer feeds its decoder, without
 * decoding: the format is read first, then samples are read ahead of the playback position into a
 * small queue (the "decoder input"), and each queued sample leaves it once the playback position
 * passes its time.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    /** Decoder events; nothing is decoded here, so neither is ever reported. */
    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);
    }

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** How many samples are held ahead of the playback position, like a decoder's input buffers. */
    static final int MAX_QUEUED_SAMPLES = 16;
    static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    final SampleSource source;
    final Handler eventHandler;
    private final MediaFormatHolder formatHolder = new MediaFormatHolder();
    private SampleHolder sampleHolder = new SampleHolder(DEFAULT_BUFFER_SIZE);
    private final PriorityQueue<Long> queuedSampleTimesUs = new PriorityQueue<Long>();

    private int trackIndex = -1;
    private long durationUs = UNKNOWN_TIME_US;
    private volatile MediaFormat format;
    private boolean sourceIsReady;
    private boolean inputEnded;
    private long currentPositionUs;

    MediaCodecTrackRenderer(SampleSource source, Handler eventHandler) {
        this.source = source;
        this.eventHandler = eventHandler;
    }

    /** Whether this renderer plays tracks of the given mime type. */
    abstract boolean handlesMimeType(String mimeType);

    /** Called on the player's thread when a new format has been read. */
    void onFormatChanged(MediaFormat format) {
    }

    @Override
    boolean prepare() throws IOException {
        if (!source.prepare()) {
            return false;
        }
        for (int i = 0; i < source.getTrackCount(); i++) {
            TrackInfo info = source.getTrackInfo(i);
            if (info != null && handlesMimeType(info.mimeType)) {
                trackIndex = i;
                durationUs = info.durationUs;
                break;
            }
        }
        return true;
    }

    @Override
    boolean hasTrack() {
        return trackIndex >= 0;
    }

    @Override
    long getDurationUs() {
        return durationUs;
    }

    @Override
    void enable(long positionUs) {
        source.enable(trackIndex, positionUs);
        currentPositionUs = positionUs;
        resetInput();
    }

    @Override
    void doSomeWork(long positionUs) throws IOException {
        currentPositionUs = positionUs;
        sourceIsReady = source.continueBuffering(positionUs);

        // Samples whose time the playback position has reached leave the queue (as if rendered).
        while (!queuedSampleTimesUs.isEmpty() && queuedSampleTimesUs.peek() <= positionUs) {
            queuedSampleTimesUs.poll();
        }

        // Feed the "decoder": read ahead until the queue is full or the source has nothing more.
        while (!inputEnded && queuedSampleTimesUs.size() < MAX_QUEUED_SAMPLES) {
            sampleHolder.clearData();
            int result = source.readData(trackIndex, positionUs, formatHolder, sampleHolder, false);
            if (result == SampleSource.NOTHING_READ) {
                break;
            } else if (result == SampleSource.DISCONTINUITY_READ) {
                queuedSampleTimesUs.clear();
            } else if (result == SampleSource.FORMAT_READ) {
                format = formatHolder.format;
                if (format != null && format.maxInputSize > 0 && sampleHolder.data != null
                        && format.maxInputSize > sampleHolder.data.capacity()) {
                    sampleHolder = new SampleHolder(format.maxInputSize);
                }
                onFormatChanged(format);
            } else if (result == SampleSource.SAMPLE_READ) {
                // Like a renderer whose codec is not configured yet, samples before the first
                // format are dropped; decode-only samples are never shown.
                if (format != null && !sampleHolder.decodeOnly) {
                    queuedSampleTimesUs.add(sampleHolder.timeUs);
                }
            } else if (result == SampleSource.END_OF_STREAM) {
                inputEnded = true;
            }
        }
    }

    @Override
    boolean isReady() {
        return format != null && (sourceIsReady || !queuedSampleTimesUs.isEmpty());
    }

    @Override
    boolean isEnded() {
        return inputEnded && queuedSampleTimesUs.isEmpty();
    }

    @Override
    void seekTo(long positionUs) {
        source.seekToUs(positionUs);
        currentPositionUs = positionUs;
        resetInput();
    }

    @Override
    long getBufferedPositionUs() {
        long sourceBufferedPositionUs = source.getBufferedPositionUs();
        if (sourceBufferedPositionUs == UNKNOWN_TIME_US || sourceBufferedPositionUs == END_OF_TRACK_US) {
            return sourceBufferedPositionUs;
        }
        return Math.max(sourceBufferedPositionUs, currentPositionUs);
    }

    @Override
    void disable() {
        source.disable(trackIndex);
        resetInput();
    }

    @Override
    void release() {
        source.release();
    }

    private void resetInput() {
        queuedSampleTimesUs.clear();
        inputEnded = false;
        sourceIsReady = false;
    }
}
