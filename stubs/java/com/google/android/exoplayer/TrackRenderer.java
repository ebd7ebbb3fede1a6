// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

/**
 * Renders one track. The player calls these hooks on its own thread: prepare (polled), enable,
 * doSomeWork (every few milliseconds), seekTo, disable, release.
 */
public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    public static final long UNKNOWN_TIME_US = -1;
    public static final long MATCH_LONGEST_US = -2;
    public static final long END_OF_TRACK_US = -3;

    /** Returns false while still preparing; true once prepared (with or without a track to play). */
    abstract boolean prepare() throws java.io.IOException;

    /** Whether preparation found a track this renderer handles. */
    abstract boolean hasTrack();

    abstract long getDurationUs();

    abstract void enable(long positionUs);

    abstract void doSomeWork(long positionUs) throws java.io.IOException;

    abstract boolean isReady();

    abstract boolean isEnded();

    abstract void seekTo(long positionUs);

    abstract long getBufferedPositionUs();

    abstract void disable();

    abstract void release();

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        // No messages by default.
    }
}
