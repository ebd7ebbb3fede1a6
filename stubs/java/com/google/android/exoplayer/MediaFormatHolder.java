// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

/**
 * Receives the format a {@link SampleSource#readData} call reports with FORMAT_READ.
 */
public final class MediaFormatHolder {

    public MediaFormat format;
}
