package com.jalnorio.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ExoPlayerController is a version of the Player class that works using the ExoPlayer library
 */
public class ExoPlayerController implements JsonFetchThread.JsonListener, Player {
    // The user-managed PlayerListener objects that methods are called on
    private final CopyOnWriteArraySet<PlayerListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Default search servers. The constructor and stop() both build a fresh ServerSelector from
     * this list, so a list passed to setServers lasts only until the next stop().
     */
    protected static final String[] SEARCH_SERVER_URLS = new String[]{
                "http://1.searchvideo.example/search_servers",
                "http://2.searchvideo.example/search_servers",
                "http://3.searchvideo.example/search_servers",
        };

    Context context;
    Handler mainHandler;

    SegmentCache cache;
    /**
     * The smaller of 50MB and half the heap. For example, a 64MB heap gives 32MB and a 256MB heap
     * gives the 50MB cap.
     */
    int bufferSize;

    // Persistent storage of app settings
    protected static final String PREFS_FILE_NAME = "JalnorioMediaPlayerPrefsFile";
    SharedPreferences prefs;

    JsonFetchThread manifestLoader;
    ServerSelector serverSelector;
    ServerRotation urlResolver;

    /**
     * A null or empty URL makes release() do nothing.
     */
    String sourceUrl = null;

    // State information
    PlayerState state = PlayerState.Idle;
    Surface surface = null;
    JSONObject manifest;
    /**
     * Sorted by startTime, which holds the manifest "height", greatest first. It is null until a
     * manifest loads and again after stop(). Indexes used by getServers, setBufferOption and
     * qualityIndex all point into this order.
     */
    QualityLevel qualities[];
    int qualityIndex;

    /**
     * Both -1 means unknown. getDuration rounds to ms, so 12.3456 s gives 12346 ms.
     */
    double durationSeconds = -1;
    /**
     * The position of the last seek. The playbackSpeed scaling in getCurrentPosition and
     * getBufferedBytes is measured from this point.
     */
    long seekOffset = 0;
    int videoHeight = -1;

    ExoPlayer exoPlayer;
    ExoSampleSource sampleSource;
    MediaCodecVideoTrackRenderer videoRenderer = null;
    MediaCodecAudioTrackRenderer audioRenderer = null;
    BlackServerList statsTracker;

    /**
     * videoWidth and videoHeight are -1 when unknown. getRotation returns videoWidth.
     */
    int videoWidth = -1;
    /**
     * isPrepared() reports this flag. getState uses it to choose the *Paused variants.
     */
    boolean suspended = false;

    SurfaceHolder surfaceHolder;
    boolean keepScreenOn = true;

    double playbackSpeed = 1.0; // scale factor applied to positions reported by ExoPlayer

    protected ExoPlayerController() { }

    public ExoPlayerController(Context context, int minBufferMs, int minRebufferMs) {
        this.context = context;
        // Create the main handler for this thread
        mainHandler = new Handler(this.context.getMainLooper());

        prefs = this.context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        serverSelector = new ServerSelector(this, SEARCH_SERVER_URLS);

        // Set buffer size to the smaller of 50MB or half of the maximum heap size.
        bufferSize = (int) Math.min(50L * 1024 * 1024, Runtime.getRuntime().maxMemory() / 2);
        cache = new SegmentCache(bufferSize);

        // The renderer count of 2 matches the video and audio renderers passed to prepare() in
        // prepareRenderers().
        exoPlayer = ExoPlayer.Factory.newInstance(2, minBufferMs, minRebufferMs);
        exoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Notify all player listeners of the change
                notifyListeners();
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
            }

            @Override
            public void onPlayWhenReadyCommitted() {
            }
        });

        statsTracker = new BlackServerList(this);
    }


    /**
     * Adds a listener to receive player events
     * @param listener The listener to receive player events
     */
    @Override
    public void addListener(PlayerListener listener) {
        // The set ignores a listener that is already present, so each listener is called once per
        // event. Iterating over the set in notifyListeners tolerates adds and removes made during
        // a callback.
        listeners.add(listener);
    }

    /**
     * Removes a previously added listener so that it no longer receives player events
     * @param listener The listener to receive player events
     */
    @Override
    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    // Call this anywhere the state might have changed
    protected void notifyListeners() {
        // Update the keep screen on state based on whether we're playing and have a video size
        updateScreenOn();

        // Each listener gets onPrepared posted to the main looper, so callbacks run after this
        // method returns and may see later state.
        for (final PlayerListener listener : listeners) {
            // Deliver the callback on the main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPrepared(ExoPlayerController.this);
                }
            });
        }
    }

    protected void setState(PlayerState state) {
        // Assign before notifying so listeners that call getState see the new value.
        this.state = state;
        notifyListeners();
    }



    /**
     * Sets the data source for the player
     * @param url The URL of the manifest file
     */
    @Override
    public void setDataSource(String url) {
        sourceUrl = url;
    }

    /**
     * Replaces the search server list used by the server selector
     * @param serverList The search server URLs to use
     */
    @Override
    public void setServers(String[] serverList) {
        serverSelector = new ServerSelector(this, serverList);
    }

    /**
     * Sets the URLs used to resolve the media file locations
     * @param rotationUrls An array of server URLs
     */
    @Override
    public void setBackupServers(String[] rotationUrls) {
        urlResolver = new ServerRotation(this, rotationUrls);
    }

    /**
     * Sets whether the screen is kept on while video is playing
     * @param loop If true, the screen is kept on during playback
     */
    @Override
    public void setLooping(boolean loop) {
        // This only changes keepScreenOn. It does not affect what happens at the end of playback.
        keepScreenOn = loop;
        updateScreenOn();
    }

    // Toggle whether the player keeps the screen on, based on whether we're playing and have a video size
    void updateScreenOn() {
        // getRotation returns videoWidth, so the screen is held on only while PLAYING with a known
        // height and width. Without a holder nothing changes.
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(keepScreenOn && (getState() == PlayerState.PLAYING) && (getVideoHeight() > 0) && (getRotation() > 0));
        }
    }

    /**
     * Sets the surface to use when rendering the video
     * @param surface A surface to render the video to
     */
    public void setSurface(Surface surface) {
        if (this.surface != surface) {
            this.surface = surface;

            // With the blocking call, the renderer has switched surfaces before this returns. On
            // surfaceDestroyed that means it has stopped using the old surface before the holder's
            // callback finishes.
            if (videoRenderer != null) {
                // If we already have a video renderer, then block until the message goes through
                exoPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            }

            // Re-seek to the current position once a new surface is set
            if (this.surface != null) {
                seekTo(getCurrentPosition());
            }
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
            // The holder must be non-null. Each call registers one more callback, so calling this
            // twice on one holder delivers every surface event twice.
            setSurface(holder.getSurface());
        }

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                setSurface(null);
            }
        });

        updateScreenOn();
    }

    void prepareRenderers() {
        // Builds only when sampleSource is null. setBufferOption clears it to force a rebuild on
        // the new level. The new source starts at the player's current position.
        if (sampleSource == null) {
            // Build the data source and renderers
            sampleSource = new ExoSampleSource(exoPlayer.getCurrentPosition(), this);
            videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource,
                    MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                    -1,
                    mainHandler,
                    new MediaCodecVideoTrackRenderer.EventListener() {
                        @Override
                        public void onDroppedFrames(int count, long elapsed) {
                            // Do Nothing
                        }

                        @Override
                        public void onVideoSizeChanged(int width, int height, float pixelRatio) {
                            // Forward size information to our method which stores it
                            setVideoSize(width, height);
                        }

                        @Override
                        public void onDrawnToSurface(Surface surface) {
                            // Do Nothing
                        }

                        @Override
                        public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
                            // Do Nothing
                        }

                        @Override
                        public void onCryptoError(MediaCodec.CryptoException e) {
                            // Do Nothing
                        }
                    },
                    50
            );
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);

            // Prepare the player and send the surface to the video renderer
            exoPlayer.prepare(videoRenderer, audioRenderer);
            // Non-blocking, unlike setSurface. The surface may still be null here and is sent
            // later when the holder creates it.
            exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    /**
     * Suspends the player
     */
    @Override
    public void play() {
        // Set the play state to suspended
        suspended = true;

        // Call listeners
        notifyListeners();
    }

    // Whether the player is currently suspended
    @Override
    public boolean isPrepared() {
        return suspended;
    }

    // Lifts the suspension and wakes up the loader threads
    @Override
    public void resume() {
        // Unset the suspended variable
        suspended = false;

        // If our manifest loader is running, interrupt it
        if (manifestLoader != null && manifestLoader.isAlive()) {
            // Interrupting wakes a loader that may be waiting while suspended, so it notices the
            // flag has cleared.
            manifestLoader.interrupt();
        }

        // if the media chunk loader is running, interrupt it
        if (sampleSource != null) {
            ServerListLoader loader = sampleSource.getLoader();
            if (loader != null && loader.isAlive()) {
                loader.interrupt();
            }
        }

        // Notify listeners of the state change
        notifyListeners();
    }

    /**
     * Starts playback once the manifest has been loaded
     */
    @Override
    public void start() {
        // Build the renderers and start playing if the manifest is loaded
        if (state == PlayerState.Prepared) {
            // Outside Prepared this is a no-op. Calling it before the manifest loads does not
            // queue playback.
            prepareRenderers();
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     *  Creates a separate thread for loading the content manifest
     */
    JsonFetchThread createManifestLoader() {
        return new JsonFetchThread(this, this);
    }

    /**
     * Starts loading the manifest of the data source
     */
    @Override
    public void release() {
        // Start fetching the initial content
        if (sourceUrl != null && !sourceUrl.equals("")) {
            // Only one manifest loader runs at a time, and a second call while loading is ignored.
            // Preparing is set before the thread starts, so a fast load cannot have its Prepared
            // overwritten by Preparing.
            if (manifestLoader == null || !manifestLoader.isAlive()) {
                manifestLoader = createManifestLoader();
                setState(PlayerState.Preparing);
                manifestLoader.start();
            }
        }
    }

    /**
     * Gets the current duration of the video in milliseconds
     * @return The length of the video in milliseconds, or -1 if unknown
     */
    @Override
    public long getDuration() {
        // Convert duration from seconds to ms
        return (durationSeconds < 0) ? -1 : Math.round(durationSeconds * 1000);
    }

    @Override
    public boolean isBuffering() {
        return exoPlayer.getPlayWhenReady();
    }

    /**
     * Gets the percent of the video that has currently been buffered
     * @return An int between 0 and 100 representing the percent of the video buffered
     */
    @Override
    public int getBufferPercent() {
        long bufferedMs = getBufferedBytes();
        long durationMs = getDuration();

        // Buffered position in ms over duration in ms. For example, 30000 of 120000 gives 25. With
        // an unknown duration the result is 0.
        return (durationMs > 0) ? (int) (bufferedMs * 100 / durationMs) : 0;
    }

    /**
     * Gets the time the video has currently buffered to, measured in ms from the beginning
     * of the video
     * @return Time from the beginning of the video that has been buffered, in ms
     */
    @Override
    public long getBufferedBytes() {
        // Positions are scaled around seekOffset. With seekOffset 10000, a player position of
        // 14000 and speed 2.0, the result is 4000*2+10000 = 18000.
        return (long)((exoPlayer.getBufferedPosition() - seekOffset) * playbackSpeed + seekOffset);
    }

    /**
     * Gets the point in the video currently being played back, in ms from the beginning
     * @return The current position in the video measured in ms from the start
     */
    @Override
    public long getCurrentPosition() {
        return (long) ((exoPlayer.getCurrentPosition() - seekOffset) * playbackSpeed) + seekOffset;
    }

    /**
     * Gets the quality value for ExoPlayerController
     *
     * @return Always 0
     */
    @Override
    public int getQuality() {
        return 0;
    }

    /**
     * Gets the current state of the video player
     * @return The current state of the video player
     */
    @Override
    public PlayerState getState() {
        switch (state) {
            case Idle:
                return PlayerState.Idle;
            case Preparing:
                return (isPrepared()) ? PlayerState.PreparingPaused : PlayerState.Preparing;
            case Prepared:
                // Only in Prepared does the underlying player's state decide the result. Any state
                // it does not list falls back to Prepared.
                switch (exoPlayer.getPlaybackState()) {
                    case ExoPlayer.STATE_PREPARING:
                    case ExoPlayer.STATE_BUFFERING:
                        return exoPlayer.getPlayWhenReady() ? (isPrepared() ? PlayerState.BufferingPaused : PlayerState.Buffering) : PlayerState.Paused;
                    case ExoPlayer.STATE_READY:
                        return exoPlayer.getPlayWhenReady() ? PlayerState.PLAYING : PlayerState.Paused;
                    case ExoPlayer.STATE_ENDED:
                        return PlayerState.PlaybackCompleted;
                    default:
                        return PlayerState.Prepared;
                }
            default:
                return PlayerState.Prepared;
        }
    }

    /**
     * Gets the list of named qualities available for the currently loaded content.
     * @return An array of Strings representing the available qualities, in descending order.
     */
    @Override
    public String[] getServers() {
        String[] qualities;
        // Returns each level's path in sorted order, or null before a manifest loads. A position
        // here is the index setBufferOption expects.
        if (this.qualities == null) {
            qualities = null;
        } else {
            qualities = new String[this.qualities.length];
            for (int i=0; i < qualities.length; i++) {
                qualities[i] = this.qualities[i].path;
            }
        }

        return qualities;
    }

    /**
     * Gets the index of the currently selected quality level
     * @return The index into the list of qualities
     */
    @Override
    public int getVideoWidth() {
        return qualityIndex;
    }


    /**
     * Selects the quality level to play without saving it as the preference
     * @param index 0 is the highest quality, 1 is one step down, etc
     */
    @Override
    public void setBufferSize(int index) {
        setBufferOption(index, false);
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
        // Selecting the current index again does nothing, including not saving the preference.
        if (qualities != null && index < qualities.length && index != qualityIndex) {
            qualityIndex = index;

            // Clear the video size if the new level has no known height
            if (qualities[qualityIndex].startTime <= 0) {
                setVideoSize(-1, -1);
            }

            // Stop and restart the renderers on the new file URLs
            if (sampleSource != null) {
                // prepareRenderers builds only when sampleSource is null, so all three must be
                // cleared before calling it.
                exoPlayer.stop();
                sampleSource = null;
                videoRenderer = null;
                audioRenderer = null;
                prepareRenderers();
            }

            // Check if we should save the preference and do so if needed
            if (setAsPref) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // The path is stored because onJsonLoaded matches the saved preference against
                // path.
                prefsEditor.putString("qualityLabel", qualities[index].path);
                prefsEditor.apply();
            }
        }
    }

    // Stores the video size and notifies the listeners
    void setVideoSize(int height, int width) {
        // The first argument lands in videoWidth and the second in videoHeight. Callers pass
        // (width, height).
        videoHeight = width;
        videoWidth = height;

        // Update the keep screen on state based on whether we're playing and have a video size
        updateScreenOn();

        // Call our onCompleted listeners
        for (final PlayerListener listener : listeners) {

            // A size change is reported through onCompleted, posted to the main looper.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(ExoPlayerController.this);
                }
            });
        }
    }

    /**
     * Gets the current height of the video, or -1 if it is unknown
     * @return The height of the loaded video, in pixels, or -1
     */
    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Gets the current width of the video, or -1 if it is unknown
     * @return The width of the loaded video, in pixels, or -1
     */
    @Override
    public int getRotation() {
        return videoWidth;
    }

    /**
     * Returns the playback speed of the player. Defaults to 1.0.
     * @return The playback speed of the player
     */
    @Override
    public double getSpeed() {
        return playbackSpeed;
    }

    /**
     * Sets the playback speed of the player. 1.0 is normal speed.
     * @param speed
     */
    @Override
    public void setSpeed(double speed) {
        // Bounds are exclusive, and values outside (0.1, 10.0) are ignored. The position is read
        // under the old speed, and re-seeking resets seekOffset to it, so the reported position
        // does not jump.
        if (speed > 0.1 && speed < 10.0) {
            long oldPosition = getCurrentPosition();
            playbackSpeed = speed;
            seekTo(oldPosition);
        }
    }

    @Override
    public long getTotalBytes() {
        return (sampleSource != null) ? sampleSource.getBufferedMs() : 0;
    }

    /**
     * Pauses playback if the player is playing
     */
    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Seeks to a position in the video
     * @param ms The position to seek to, in ms from the beginning of the media
     */
    @Override
    public void seekTo(long ms) {
        // Must be set together with the player seek. The scaling in getCurrentPosition treats this
        // value as the current media time.
        seekOffset = ms;
        exoPlayer.seekTo(ms);
    }

    /**
     * Tells the player to completely stop all playback and reset.
     */
    @Override
    public void stop() {
        // If the manifest loader is running, cancel it
        if (manifestLoader != null && manifestLoader.isAlive()) {
            // The loader is cancelled before the fields it fills are cleared.
            manifestLoader.cancel();
            manifestLoader = null;
        }

        // Deconstruct all the objects
        exoPlayer.stop();
        exoPlayer.seekTo(0);
        sourceUrl = null;
        durationSeconds = -1;
        manifest = null;
        qualities = null;

        seekOffset = 0;

        // Update the content size
        setVideoSize(-1, -1);

        // Drop the sample source and renderers
        sampleSource = null;
        videoRenderer = null;
        audioRenderer = null;

        // Reset the server selector and un-set the urlResolver
        serverSelector = new ServerSelector(this, SEARCH_SERVER_URLS);
        urlResolver = null;

        // Set the state to Idle
        setState(PlayerState.Idle);
    }

    /**
     * Kills the player, so that it can never be restarted. For complete cleanup.
     */
    @Override
    public void reset() {
        if (state != PlayerState.Idle) {
            stop();
        }

        // After release the player cannot be used again. A later start() or seekTo() on this
        // controller would act on a released player.
        exoPlayer.release();
    }

    /**
     * Gets the player's preferences
     * @return The SharedPreferences the player stores its settings in
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Gets the ServerSelector instance for this player
     * @return A ServerSelector instance for this player
     */
    public ServerSelector getServerSelector() {
        return serverSelector;
    }

    /**
     * Gets the manifest URL
     * @return The manifest URL as a String
     */
    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * Gets the segments for the current quality level
     *
     * @return An array of ServerInfo objects representing each segment in the current quality
     */
    public ServerInfo[] getSegments() {
        // Valid only while a manifest is loaded, because qualities is null before onJsonLoaded and
        // after stop().
        return qualities[qualityIndex].segments;
    }

    /**
     * Gets the SegmentCache for this player
     * @return The SegmentCache instance for this player
     */
    public SegmentCache getCache() {
        return cache;
    }

    /**
     * Gets the BlackServerList for this player
     * @return The BlackServerList instance for this player
     */
    public BlackServerList getStatsTracker() {
        return statsTracker;
    }

    @Override
    public void finalize() {
        reset();
    }

    // Reads the qualities once the manifest loader finishes
    @Override
    public void onJsonLoaded(final JSONObject manifest) {
        // Any missing required key (duration, levels, list, filename, start) aborts parsing. The
        // state then returns to Idle, and manifest and durationSeconds are cleared.
        try {
            this.manifest = manifest;

            // Get the duration
            durationSeconds = this.manifest.getDouble("duration");

            // Build the list of quality levels
            JSONObject qualitiesJson = this.manifest.getJSONObject("levels");
            Vector<QualityLevel> qualitiesResult = new Vector<QualityLevel>();
            for (Iterator<String> i = qualitiesJson.keys();i.hasNext();){
                // Grab the object and name
                String key = i.next();
                JSONObject typeJson = qualitiesJson.getJSONObject(key);
                QualityLevel quality = new QualityLevel();

                // Store the level name in upper case
                quality.quality = key.toUpperCase();

                // Store the remaining details about this level
                if (typeJson.has("height")) {
                    quality.startTime = typeJson.getInt("height");
                } else {
                    quality.startTime = -1;
                }
                if (typeJson.has("width")) {
                    quality.fileSize = typeJson.getInt("width");
                } else {
                    quality.fileSize = -1;
                }
                if (typeJson.has("size")) {
                    quality.duration = typeJson.getLong("size");
                } else {
                    quality.duration = -1;
                }
                // This is the string returned by getServers and saved as the quality preference.
                quality.path = quality.getDisplayName();

                // Get the segment urls
                JSONArray segmentsJson = typeJson.getJSONArray("list");
                quality.segments = new ServerInfo[segmentsJson.length()];

                // Check for a full-file mp4
                if (typeJson.has("mp4")) {
                    // When present, MediaPlayerController plays this file instead of the
                    // manifest's "orimp4".
                    quality.label = typeJson.getString("mp4");
                }

                for (int j=0;j < segmentsJson.length();j++) {
                    JSONObject segment = segmentsJson.getJSONObject(j);
                    quality.segments[j] = new ServerInfo();
                    quality.segments[j].url = segment.getString("filename");
                    quality.segments[j].progress = segment.getDouble("start");
                }

                // Add it to the list
                qualitiesResult.add(quality);
            }
            // qualities stays unchanged until every level has parsed.
            qualities = qualitiesResult.toArray(new QualityLevel[0]);

            // Sort qualities by height from greatest to least
            Arrays.sort(qualities, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    return compareByStartTime((QualityLevel) arg0, (QualityLevel) arg1);
                }

                public int compareByStartTime(QualityLevel lhs, QualityLevel rhs) {
                    // Greatest height first. Levels without a height (-1) sort last. For example,
                    // 720, 360, -1.
                    return rhs.startTime - lhs.startTime;
                }
            });

            // Select the default quality (360p, or last quality specified in the shared prefs file)
            // First search for 360p
            qualityIndex = 0;
            // With no 360P level the choice stays at index 0, the greatest height.
            for (int i=0; i < qualities.length; i++) {
                if (qualities[i].quality.equals("360P")) {
                    qualityIndex = i;
                    break;
                }
            }

            // Now if SDK version is 17 or greater, re-search for the appropriate quality from preferences
            if (Build.VERSION.SDK_INT >= 17) {
                // A saved path takes precedence over 360P only on SDK 17 and later. A path that
                // matches no level leaves the earlier choice.
                String qualityPreference = prefs.getString("qualityLabel", "");
                for (int i=0; i < qualities.length; i++) {
                    if (qualityPreference.equals(qualities[i].path)) {
                        qualityIndex = i;
                        break;
                    }
                }
            }

            // Change the state to prepared and call the listeners
            setState(PlayerState.Prepared);
        } catch (JSONException err) {
            Log.d("JalnorioMediaPlayer", Log.getStackTraceString(err));
            this.manifest = null;
            durationSeconds = -1;
            setState(PlayerState.Idle);
        }
    }
}
