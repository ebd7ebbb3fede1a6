// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

/**
 * The mime type and duration of one track of a {@link SampleSource}.
 */
public final class TrackInfo {

    public final String mimeType;
    public final long durationUs;

    public TrackInfo(String mimeType, long durationUs) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
    }
}
