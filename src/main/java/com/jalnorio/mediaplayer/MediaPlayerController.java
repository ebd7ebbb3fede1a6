package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version of the Player class that uses Android's MediaPlayer to play the full-file MP4
 * of the selected quality. Playback speed changes are not supported.
 */
public class MediaPlayerController extends ExoPlayerController implements UrlFetchThread.UrlListener {
    MediaPlayer mediaPlayer;
    UrlFetchThread proxyThread;

    /**
     * sourceSet is true once setDataSource has succeeded. mediaPrepared is true only after
     * onPrepared, and it decides whether MediaPlayer position and seek calls are made.
     */
    boolean sourceSet = false;
    boolean mediaPrepared = false;
    boolean paused = false;
    boolean completed = false;
    boolean buffering = false;
    /**
     * Last percent, 0..100, reported by the MediaPlayer. getBufferedBytes converts it to ms, so
     * 40% of a 150 s video gives 60000 ms.
     */
    int bufferedPercent = 0;

    /**
     * The protected parent constructor runs, so exoPlayer and the segment cache are never created.
     * Every parent method that would use exoPlayer is overridden here.
     */
    public MediaPlayerController(Context context) {
        this.context = context;
        mainHandler = new Handler(this.context.getMainLooper());

        prefs = this.context.getSharedPreferences(ExoPlayerController.PREFS_FILE_NAME, Context.MODE_PRIVATE);
        serverSelector = new ServerSelector(this, SEARCH_SERVER_URLS);
        statsTracker = new BlackServerList(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // The seek applies the offset saved by resetPlayer or seekTo, so a restart after a
            // quality change, error or suspend resumes where it left off. Playback starts only if
            // nothing paused it meanwhile.
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seek to the seek offset
                mediaPlayer.seekTo((int)seekOffset);

                if (!paused) {
                    mp.start();
                }

                mediaPrepared = true;

                // Notify listeners
                notifyListeners();
            }
        });

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                setVideoSize(width, height);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // Returning true marks the error as handled, so the completion listener is not called.
            // sourceSet is cleared, so the next start() fetches the URL again.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Reset the media player and null the loader threads, allowing them to restart
                resetPlayer();

                // Notify listeners of the hiccup
                notifyListeners();

                return true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Mark playback as completed and paused
                completed = true;
                // paused makes getState report PlaybackCompleted, and it keeps resume() from
                // restarting.
                paused = true;

                // Notify listeners of the new state change
                notifyListeners();
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Save the buffering state
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        buffering = true;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        buffering = false;
                        break;
                }
                notifyListeners();
                return false;
            }
        });
    }

    private void resetPlayer() {
        // This must run before mediaPrepared is cleared. Once it is false, getCurrentPosition
        // returns the old seekOffset instead of the player position.
        seekOffset = getCurrentPosition();
        sourceSet = false;
        mediaPrepared = false;
        bufferedPercent = 0;
        completed = false;
        buffering = false;

        // If the thread is running, kill it
        if (manifestLoader != null && manifestLoader.isAlive()) {
            manifestLoader.cancel();
            manifestLoader = null;
        }

        if (proxyThread != null && proxyThread.isAlive()) {
            proxyThread.cancel();
            proxyThread = null;
        }

        // The MediaPlayer is returned to its idle state, where a new setDataSource is allowed.
        mediaPlayer.reset();
    }

    /**
     * Sets the surface to use when rendering the video
     * @param surface A surface to render the video to
     */
    @Override
    public void setSurface(Surface surface) {
        if (this.surface != surface) {
            this.surface = surface;
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Sets the SurfaceHolder to use when rendering the video
     * @param holder A SurfaceHolder to render the video to
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;

        // If we already have a surface, send it immediately
        if (holder.getSurface().isValid()) {
            // This calls the MediaPlayer directly, bypassing setSurface here and in the callbacks.
            // Each call adds one more callback to the holder.
            mediaPlayer.setSurface(holder.getSurface());
        }

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mediaPlayer.setSurface(null);
            }
        });

        updateScreenOn();
    }

    /**
     * Gets the URL of the full-file MP4 for the current quality
     * @return The video URL as a String
     */
    public String getMp4Url() throws JSONException {
        // Requires a loaded manifest. A level's "mp4" entry takes precedence over the
        // manifest-wide "orimp4".
        if (qualities[qualityIndex].label != null) {
            return sourceUrl + "/../" + qualities[qualityIndex].label;
        } else {
            return sourceUrl + "/../" + manifest.getString("orimp4");
        }
    }

    @Override
    public void onUrlLoaded(final ServerRotation resolver) {
        // Kick off the rest of the startup process on the UI thread, posting a runnable
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // setDataSource is accepted only in the idle state, so reset first in case an
                    // earlier source was set.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(context, Uri.parse(resolver.buildUrl(ServerListLoader.normalizePath(getMp4Url()))));
                    // Set before prepareAsync so getState follows the MediaPlayer from here on. If
                    // setDataSource throws, it stays false.
                    sourceSet = true;
                    mediaPlayer.prepareAsync();
                } catch (IOException err) {
                    Log.d("JalnorioMediaPlayer", Log.getStackTraceString(err));
                } catch (JSONException err) {
                    Log.d("JalnorioMediaPlayer", Log.getStackTraceString(err));
                }
            }
        });
    }

    @Override
    public void start() {
        // Clearing paused here lets onPrepared start playback when the URL fetch finishes later.
        paused = false;
        completed = false;

        if (state == PlayerState.Prepared) {
            if (mediaPrepared) {
                mediaPlayer.start();
            } else if (!sourceSet) {
                try {
                    // Init and start the URL fetch thread
                    if (proxyThread == null || !proxyThread.isAlive()) {
                        proxyThread = new UrlFetchThread(this, getMp4Url(), this);
                        proxyThread.start();
                    }
                } catch (JSONException err) {
                    Log.d("JalnorioMediaPlayer", Log.getStackTraceString(err));
                }
            }

            // Notify listeners of starting
            notifyListeners();
        }
    }

    /**
     * Pauses playback if the player is playing
     */
    @Override
    public void pause() {
        // MediaPlayer.pause is called only when prepared and playing. The flag is set regardless,
        // so a pending onPrepared will not start playback.
        if (mediaPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        paused = true;

        // Notify listeners of change to paused
        notifyListeners();
    }

    /**
     * Tells the player to completely stop all playback and reset.
     */
    @Override
    public void stop() {
        // If the manifest loader is running, cancel it
        if (manifestLoader != null && manifestLoader.isAlive()) {
            manifestLoader.cancel();
            manifestLoader = null;
        }

        // resetPlayer saves the current position into seekOffset, and it is overwritten with 0
        // below.
        resetPlayer();
        paused = false;

        // Full stop
        sourceUrl = null;
        durationSeconds = -1;
        manifest = null;
        qualities = null;
        cache = null;

        seekOffset = 0;

        // Update the content size
        setVideoSize(-1, -1);

        // Reset the server selector and un-set the urlResolver
        serverSelector = new ServerSelector(this, SEARCH_SERVER_URLS);
        urlResolver = null;

        // Set the state to Idle
        setState(PlayerState.Idle);
    }

    /**
     * Seeks to a position in the video
     * @param ms The position to seek to, in ms from the beginning of the media
     */
    @Override
    public void seekTo(long ms) {
        seekOffset = ms;
        // Before prepare completes, only the offset is stored, and onPrepared applies it. The int
        // cast limits positions to Integer.MAX_VALUE ms.
        if (mediaPrepared) {
            mediaPlayer.seekTo((int)ms);
        }
        completed = false;

        // Notify listeners of change to completed
        notifyListeners();
    }

    /**
     * Suspends the player and resets the media player
     */
    @Override
    public void play() {
        // Set the play state to suspended
        suspended = true;

        // Reset the player
        resetPlayer();

        // Call listeners
        notifyListeners();
    }

    // Whether the player is currently suspended
    @Override
    public boolean isPrepared() {
        return suspended;
    }

    // Lifts the suspension, wakes up the loader threads and restarts playback if not paused
    @Override
    public void resume() {
        // Unset the suspended variable
        suspended = false;

        // If our manifest loader is running, interrupt it
        if (manifestLoader != null && manifestLoader.isAlive()) {
            manifestLoader.interrupt();
        }

        // If our URL fetch thread is running, interrupt it
        if (proxyThread != null && proxyThread.isAlive()) {
            proxyThread.interrupt();
        }

        // Resume playing if not paused
        if (!paused) {
            // start() acts only in Prepared. During Preparing, interrupting the loader is all that
            // happens.
            start();
        }

        // Notify listeners of the state change
        notifyListeners();
    }

    /**
     * Gets the point in the video currently being played back, in ms from the beginning
     * @return The current position in the video measured in ms from the start
     */
    @Override
    public long getCurrentPosition() {
        // Before prepare completes, this reports the saved or requested offset.
        return (!mediaPrepared) ? seekOffset : mediaPlayer.getCurrentPosition();
    }

    /**
     * Gets the percent of the video that has currently been buffered
     * @return An int between 0 and 100 representing the percent of the video buffered
     */
    @Override
    public int getBufferPercent() {
        return bufferedPercent;
    }

    /**
     * Gets the time the video has currently buffered to, measured in ms from the beginning
     * of the video
     * @return Time from the beginning of the video that has been buffered, in ms
     */
    @Override
    public long getBufferedBytes() {
        // bufferedPercent is 0..100, durationSeconds is in seconds
        return (long) (bufferedPercent * durationSeconds * 1000 / 100);
    }

    @Override
    public int getQuality() {
        return 0;
    }

    @Override
    public PlayerState getState() {
        switch (state) {
            case Idle:
                return PlayerState.Idle;
            case Preparing:
                return (isPrepared()) ? PlayerState.PreparingPaused : PlayerState.Preparing;
            case Prepared:
                // Once the source is set, the MediaPlayer's state decides
                if (sourceSet) {
                    if (completed) {
                        return PlayerState.PlaybackCompleted;
                    } else if (mediaPlayer.isPlaying()) {
                        // Buffering while the MediaPlayer still reports playing counts as Paused
                        // if the user paused.
                        if (buffering) {
                            return paused ? PlayerState.Paused : PlayerState.Buffering;
                        }
                        return PlayerState.PLAYING;
                    }
                    // Not playing and not paused covers the time between prepareAsync and
                    // onPrepared.
                    return (paused) ? PlayerState.Paused : PlayerState.Buffering;
                } else {
                    // Otherwise the media URL may still be being fetched
                    boolean mediaProxyRunning = (proxyThread != null && proxyThread.isAlive());
                    // The MP4 URL is still being resolved. Before any fetch starts, the state
                    // reads Prepared.
                    if (mediaProxyRunning) {
                        if (paused) {
                            return PlayerState.Paused;
                        }
                        return isPrepared() ? PlayerState.BufferingPaused : PlayerState.Buffering;
                    }
                    return PlayerState.Prepared;
                }
            default:
                return PlayerState.Prepared;
        }
    }

    @Override
    public boolean isBuffering() {
        return getState() == PlayerState.Buffering || getState() == PlayerState.PLAYING;
    }

    /**
     * Selects the quality level to play, and optionally saves
     * this option as a preference
     *
     * @param index 0 is the highest quality, 1 is one step down, etc
     * @param setAsPref Whether to use this quality preference in the future
     */
    @Override
    public void setBufferOption(int index, boolean setAsPref) {
        if (qualities != null && index < qualities.length && index != qualityIndex) {
            qualityIndex = index;

            // Clear the video size if the new level has no known height
            if (qualities[qualityIndex].startTime <= 0) {
                setVideoSize(-1, -1);
            }

            // Reset the player
            resetPlayer();

            // Check if we should save the preference and do so if needed
            if (setAsPref) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("qualityLabel", qualities[index].path);
                prefsEditor.apply();
            }

            // Resume playback if we weren't already paused
            if (!paused) {
                start();
            }
        }
    }

    @Override
    public double getSpeed() {
        // Playback speed is not supported here
        return 1.0;
    }

    /**
     * Speed changes are ignored, so getSpeed stays 1.0.
     */
    @Override
    public void setSpeed(double speed) {
    }

    /**
     * Kills the player, so that it can never be restarted. For complete cleanup.
     */
    @Override
    public void reset() {
        if (state != PlayerState.Idle) {
            stop();
        }

        // After release this controller cannot play again.
        mediaPlayer.release();
    }

    @Override
    public void onJsonLoaded(JSONObject manifest) {
        super.onJsonLoaded(manifest);

        // Set the quality to 360p
        qualityIndex = 0;
        for (int i=0; i < qualities.length; i++) {
            if (qualities[i].quality.equals("360P")) {
                qualityIndex = i;
                break;
            }
        }

        // This player does not use the segment cache
        cache = null;
    }
}
