/*
 * Defines the player contract the rest of the package works against: data source and display
 * setup, server lists, transport controls, state and buffering queries, video geometry, quality
 * and speed, and listener registration. The nested factory picks the implementation from the
 * device's API level.
 */
package com.jalnorio.mediaplayer;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceHolder;

public interface Player {

    final static int NONE = -1;
    /**
     * Sent with each segment range request as the PlayerVersion query parameter.
     */
    final static String VERSION = "android_1.3.1";

    void setDataSource(String source);
    void setDisplay(SurfaceHolder surfaceHolder);
    void setLooping(boolean loop);
    void setBufferSize(int bufferBytes);
    void setBufferOption(int type, boolean on);

    String[] getServers();
    void setServers(String[] servers);
    void setBackupServers(String[] servers);

    void play();
    void pause();
    void start();
    void resume();
    void stop();
    void seekTo(long timeMs);
    void reset();
    void release();

    PlayerState getState();

    long getCurrentPosition();
    long getDuration();
    boolean isPrepared();
    long getTotalBytes();
    long getBufferedBytes();
    int getBufferPercent();
    boolean isBuffering();

    int getVideoWidth();
    int getVideoHeight();
    int getRotation();

    int getQuality();
    double getSpeed();
    void setSpeed(double speedFactor);

    void addListener(PlayerListener listener);
    void removeListener(PlayerListener listener);

    /**
     * Values returned by getState; the paused variants of Preparing and Buffering keep the pause
     * request while loading continues.
     */
    enum PlayerState {

        Idle,
        Preparing,
        PreparingPaused,
        Prepared,
        Buffering,
        BufferingPaused,
        PLAYING,
        Paused,
        PlaybackCompleted

    }

    interface PlayerListener
    {
        void onPrepared(Player player);
        void onCompleted(Player player);
    }

    public final static class PlayerFactory {

        public static final int BUFFER_START_MS = 500;
        public static final int BUFFER_MAX_MS = 1000 * 5;

        private PlayerFactory() {}

        /**
         * API level 16 and above gets ExoPlayerController with the given buffer limits; older
         * devices get MediaPlayerController, and both buffer arguments are ignored.
         */
        public static Player create(Context context, int bufferStartMillis, int maxBufferMillis) {

            Player player;

            if (Build.VERSION.SDK_INT >= 16)
                player = new ExoPlayerController(context, bufferStartMillis, maxBufferMillis);
            else
                player = new MediaPlayerController(context);

            return player;
        }

        public static Player createDefault(Context context)
        {
           // Uses a 500 ms start buffer and a 5000 ms maximum buffer.
           return  create(context, BUFFER_START_MS, BUFFER_MAX_MS);
        }

    }
}
