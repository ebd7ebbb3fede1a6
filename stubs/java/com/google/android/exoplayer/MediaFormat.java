// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

import android.annotation.TargetApi;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A track format, read from a framework {@link android.media.MediaFormat}.
 */
public final class MediaFormat {

    public static final int NO_VALUE = -1;

    public final String mimeType;
    public final int maxInputSize;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    /** The codec-specific data buffers csd-0, csd-1, ... as byte arrays. */
    public final List<byte[]> initializationData;

    private MediaFormat(String mimeType, int maxInputSize, int width, int height, int channelCount,
            int sampleRate, List<byte[]> initializationData) {
        this.mimeType = mimeType;
        this.maxInputSize = maxInputSize;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = Collections.unmodifiableList(initializationData);
    }

    @TargetApi(16)
    public static MediaFormat createFromFrameworkMediaFormatV16(android.media.MediaFormat format) {
        List<byte[]> initializationData = new ArrayList<byte[]>();
        for (int i = 0; format.containsKey("csd-" + i); i++) {
            ByteBuffer buffer = format.getByteBuffer("csd-" + i).duplicate();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            initializationData.add(bytes);
        }
        return new MediaFormat(format.getString(android.media.MediaFormat.KEY_MIME),
                optionalInteger(format, android.media.MediaFormat.KEY_MAX_INPUT_SIZE),
                optionalInteger(format, android.media.MediaFormat.KEY_WIDTH),
                optionalInteger(format, android.media.MediaFormat.KEY_HEIGHT),
                optionalInteger(format, android.media.MediaFormat.KEY_CHANNEL_COUNT),
                optionalInteger(format, android.media.MediaFormat.KEY_SAMPLE_RATE),
                initializationData);
    }

    private static int optionalInteger(android.media.MediaFormat format, String key) {
        return format.containsKey(key) ? format.getInteger(key) : NO_VALUE;
    }

    @Override
    public String toString() {
        return "MediaFormat(" + mimeType + ", " + width + "x" + height + ", " + sampleRate + "Hz x"
                + channelCount + ", maxInput " + maxInputSize + ")";
    }
}
