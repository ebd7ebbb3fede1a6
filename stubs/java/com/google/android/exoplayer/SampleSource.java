// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A source of media samples, pulled by the track renderers on the player's thread.
 */
public interface SampleSource {

    /** The end of the stream has been reached. */
    int END_OF_STREAM = -1;
    /** Nothing could be read. */
    int NOTHING_READ = -2;
    /** A sample was read into the SampleHolder. */
    int SAMPLE_READ = -3;
    /** A format was read into the MediaFormatHolder. */
    int FORMAT_READ = -4;
    /** A discontinuity: samples held from before it must be dropped. */
    int DISCONTINUITY_READ = -5;

    /** Polled until it returns true. */
    boolean prepare() throws IOException;

    int getTrackCount();

    TrackInfo getTrackInfo(int track);

    void enable(int track, long positionUs);

    void disable(int track);

    /** Returns whether enough data is buffered for playback at positionUs. */
    boolean continueBuffering(long positionUs) throws IOException;

    int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder,
            boolean onlyReadDiscontinuity) throws IOException;

    void seekToUs(long timeUs);

    /** Microseconds, or TrackRenderer.END_OF_TRACK_US / UNKNOWN_TIME_US. */
    long getBufferedPositionUs();

    void release();
}
