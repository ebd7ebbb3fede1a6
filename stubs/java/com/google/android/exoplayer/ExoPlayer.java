// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

/**
 * A player that drives {@link TrackRenderer}s on its own thread and keeps the playback state and
 * position. Listener callbacks arrive on the thread that created the player (its Looper).
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;

    final class Factory {

        private Factory() {
        }

        /**
         * @param rendererCount how many renderers prepare() will be given
         * @param minBufferMs media that must be buffered ahead before playback starts or resumes after a seek
         * @param minRebufferMs media that must be buffered ahead before playback resumes after running dry
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount, minBufferMs, minRebufferMs);
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayerImpl(rendererCount, 2500, 5000);
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** Something that receives messages sent with sendMessage, on the player's thread. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    /** In ms, or UNKNOWN_TIME. */
    long getDuration();

    long getCurrentPosition();

    /** In ms, or UNKNOWN_TIME. */
    long getBufferedPosition();
}
