// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

import java.nio.ByteBuffer;

/**
 * One sample read from a {@link SampleSource}: the bytes are written into {@link #data} (when it is
 * non-null), with their size, presentation time and MediaCodec buffer flags.
 */
public final class SampleHolder {

    public ByteBuffer data;
    public int size;
    public long timeUs;
    public int flags;
    public boolean decodeOnly;

    public SampleHolder(int capacity) {
        data = capacity > 0 ? ByteBuffer.allocate(capacity) : null;
    }

    /** Clears the buffer and the sample's fields before the next read. */
    public void clearData() {
        if (data != null) {
            data.clear();
        }
        size = 0;
        timeUs = 0;
        flags = 0;
        decodeOnly = false;
    }
}
