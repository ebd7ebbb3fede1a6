/*
 * Hosts a video surface with an overlay controller (play/pause, seek bar, times, quality picker,
 * fullscreen toggle), a loading indicator and a swipe-to-seek gesture, all driven by a Player
 * created in onCreate. Player callbacks (onPrepared, onCompleted) and root layout changes push
 * state into the views, while user input goes back to the player through seekTo, start, pause and
 * setBufferOption. A PlayerHandler runs three message loops on the main thread: MSG_PROGRESS
 * refreshes times once per second while the controller is visible, MSG_LOADING refreshes the
 * buffering label, and MSG_HIDE hides the controller after a timeout. The seeking flag is shared
 * state that stops progress refresh while the user drags the seek bar. Views exist only after
 * onCreateView calls initViews, so view updates check their views for null first.
 */
package com.jalnorio.mediaplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.mediaplayer.Player.PlayerFactory;
import com.jalnorio.mediaplayer.Player.PlayerState;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Also listens for layout changes of the root view so the surface can be re-fitted whenever the
 * container is resized.
 */
public class VideoPlayerFragment extends Fragment implements View.OnLayoutChangeListener, Player.PlayerListener {
    protected Player player;
    protected PlayerHandler handler;

    protected FrameLayout rootView;
    protected SurfaceView surfaceView;
    protected View loadingView;
    protected TextView downloadSpeedView;
    protected View backgroundView;
    protected View controllerView;
    protected ImageButton playPauseButton;
    protected ProgressBar seekBar;
    protected TextView totalTimeView;
    protected TextView currentTimeView;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateProgress leaves
     * the seek bar and time labels alone and the progress loop stops rescheduling itself.
     */
    protected boolean seeking;
    protected TextView seekInfoView;
    protected Button qualityButton;
    protected ImageButton fullscreenButton;
    /**
     * When true, onPrepared starts playback as soon as the player reports the Prepared state.
     */
    protected boolean autoPlay = true;

    protected FullscreenListener fullscreenListener;
    protected ControllerVisibilityListener visibilityListener;
    /**
     * Used only by formatTime; the Formatter appends into formatBuilder, so the builder has to be
     * cleared before each use.
     */
    protected StringBuilder formatBuilder;
    protected Formatter formatter;

    /**
     * Message codes for PlayerHandler: loading-text refresh, progress refresh and delayed hide.
     */
    private static final int MSG_LOADING = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_HIDE = 3;

    /**
     * The controller stays visible for 3 seconds after the last interaction.
     */
    private static final int DEFAULT_TIMEOUT_MS = 3000;
    /**
     * Touch coordinates are multiplied by this, so each pixel of horizontal movement maps to 200
     * ms of playback; the two thresholds below are in these scaled units.
     */
    private static final int SWIPE_SCALE = 200;
    /**
     * 3000 scaled units is 15 px of horizontal movement before a swipe counts as a seek drag.
     */
    private static final int FLING_THRESHOLD = 3000;
    /**
     * 1000 scaled units is 5 px; a release closer than this to the down point does not seek.
     */
    private static final int SWIPE_THRESHOLD = 1000;

    /**
     * Picks the unit by magnitude and keeps two decimals by integer-dividing a hundredfold value
     * and then dividing by 100 as a double: 2,345,678 gives 234 and so "2.34MB/s", 1500 gives 150
     * and so "1.5KB/s", and exactly 1000 stays "1000B/s" because the tests are strict.
     */
    public static String formatSpeed(long total) {
        String text = "";
        if (total > 1000*1000) {
            text = (double) (total * 100 / 1000 / 1000) / 100 + "MB/s";
        } else if (total > 1000) {
            text = (double) (total * 100 / 1000) / 100 + "KB/s";
        } else {
            text = total + "B/s";
        }
        return text;
    }

    /**
     * hideController and showController call these only on a real visibility transition, so
     * repeated calls do not fire them twice.
     */
    public interface ControllerVisibilityListener {
        void onControllerShown();
        void onControllerHidden();
    }

    /**
     * The fragment never changes fullscreen itself; it calls toggleFullscreen from its button and
     * asks isFullscreen to choose the button icon.
     */
    public interface FullscreenListener {
        void toggleFullscreen();
        boolean isFullscreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the fragment is registered as a listener here, before onCreateView builds the
        // views, the player callbacks check each view for null.
        player = ((PlayerFactory) null).createDefault(getActivity());
        player.addListener(this);
        // Created in onCreate so showController and the callbacks can post messages; a Handler
        // built with no Looper argument binds to the current thread, the main thread for lifecycle
        // calls.
        handler = new PlayerHandler(this);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // The player is reset here, the counterpart of its creation in onCreate.
            player.reset();
        }
        super.onDestroy();
    }

    public Player getPlayer() {
        return player;
    }

    public void setFullscreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
        // Refreshes the button right away so it appears, or disappears when null is passed,
        // without waiting for the controller to be shown.
        updateFullscreenButton();
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setVisibilityListener(ControllerVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Needs rootView, which onCreateView sets before calling this; with no root it does nothing.
     * An id absent from the layout leaves its field null, which the rest of the code tolerates.
     */
    @SuppressLint("WrongViewCast")
    public void initViews() {
        if (rootView != null) {
            rootView.addOnLayoutChangeListener(this);
            surfaceView = (SurfaceView) rootView.findViewById(ResourceIds.IdRes.surfaceView);
            if (player != null) {
                player.setDisplay(surfaceView.getHolder());
            }
            loadingView = rootView.findViewById(ResourceIds.IdRes.loadingView);
            downloadSpeedView = (TextView) rootView.findViewById(ResourceIds.IdRes.download_speed);
            backgroundView = rootView.findViewById(ResourceIds.IdRes.backgroundView);
            controllerView = rootView.findViewById(ResourceIds.IdRes.mediacontroller);
            totalTimeView = (TextView) rootView.findViewById(ResourceIds.IdRes.mediacontroller_time_total);
            currentTimeView = (TextView) rootView.findViewById(ResourceIds.IdRes.mediacontroller_time_current);
            playPauseButton = (ImageButton) rootView.findViewById(ResourceIds.IdRes.mediacontroller_play_pause);
            seekBar = (ProgressBar) rootView.findViewById(ResourceIds.IdRes.mediacontroller_seekbar);
            qualityButton = (Button) rootView.findViewById(ResourceIds.IdRes.mediacontroller_quality_level);
            fullscreenButton = (ImageButton) rootView.findViewById(ResourceIds.IdRes.mediacontroller_fullscreen);
            seekInfoView = (TextView) rootView.findViewById(ResourceIds.IdRes.seekInfo);

            // Tap toggles the controller; a horizontal swipe seeks the playback position.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                // Per-gesture state: the scaled down coordinates, the playback position captured
                // at ACTION_DOWN, the latest target and whether a horizontal drag has begun.
                float moveX;
                float moveY;
                float downX;
                float downY;
                long startPosition;
                long target;
                boolean dragging;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A visible controller is hidden on touch down, except while the
                            // player is Idle or Preparing; in every other case it is shown and its
                            // hide timer restarts.
                            if (controllerView != null && player != null) {
                                if (controllerView.getVisibility() == View.VISIBLE
                                        && player.getState() != PlayerState.Idle
                                        && player.getState() != PlayerState.Preparing) {
                                    hideController();
                                } else {
                                    showControllerDefault();
                                }
                            }
                            downX = motionEvent.getX() * SWIPE_SCALE;
                            downY = motionEvent.getY() * SWIPE_SCALE;
                            // Swipe offsets are added to this starting position, so a drag is
                            // relative to where playback was when the finger went down.
                            startPosition = player.getCurrentPosition();
                            dragging = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveX = motionEvent.getX() * SWIPE_SCALE;
                            moveY = motionEvent.getY() * SWIPE_SCALE;
                            // A drag begins once horizontal distance reaches 15 px and exceeds
                            // vertical distance, and only when the player is past preparation;
                            // once set it stays set for the rest of the gesture.
                            if (!dragging) {
                                if (Math.abs(moveX - downX) >= FLING_THRESHOLD &&
                                        Math.abs(moveX - downX) > Math.abs(moveY - downY) &&
                                        player != null &&
                                        player.getState() != PlayerState.Idle &&
                                        player.getState() != PlayerState.Preparing &&
                                        player.getState() != PlayerState.PreparingPaused) {
                                    dragging = true;
                                }
                            }
                            if (dragging) {
                                // Start plus scaled offset, clamped to 0..duration: start 60,000
                                // ms and 50 px to the right gives 70,000 ms. During the move this
                                // is only previewed in seekInfoView.
                                target = (long) Math.min(player.getDuration(), Math.max(0, startPosition + moveX - downX));
                                if (seekInfoView != null) {
                                    seekInfoView.setVisibility(View.VISIBLE);
                                    seekInfoView.setText(formatTime((int) target));
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            moveX = motionEvent.getX() * SWIPE_SCALE;
                            moveY = motionEvent.getY() * SWIPE_SCALE;
                            if (dragging) {
                                // The seek itself happens on release, and only when the final
                                // offset is at least 5 px, so a drag that returns near its start
                                // does not seek.
                                if (Math.abs(moveX - downX) >= SWIPE_THRESHOLD) {
                                    target = (long) Math.min(player.getDuration(), Math.max(0, startPosition + moveX - downX));
                                    player.seekTo(target);
                                }
                            }
                            // Hidden on every release, including after a plain tap.
                            if (seekInfoView != null) {
                                seekInfoView.setVisibility(View.GONE);
                            }
                            break;
                    }
                    // Consuming ACTION_DOWN is what makes the MOVE and UP events of the same
                    // gesture arrive here.
                    return true;
                }
            });

            if (controllerView != null) {
                // Touches on the controller are consumed so they restart the hide timer instead of
                // reaching the root listener, which would toggle the controller off.
                controllerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        showControllerDefault();
                        return true;
                    }
                });
            }
            if (playPauseButton != null) {
                playPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (player != null) {
                            // Pauses when isBuffering() is true and starts otherwise;
                            // updatePlayPauseButton uses the same check to pick its icon, so the
                            // two must change together.
                            if (player.isBuffering()) {
                                player.pause();
                            } else {
                                player.start();
                            }
                            showControllerDefault();
                        }
                    }
                });
            }
            if (seekBar != null) {
                // The field is typed as ProgressBar; if the layout supplies a plain ProgressBar it
                // only displays progress and gets no drag listener.
                if (seekBar instanceof SeekBar) {
                    ((SeekBar) seekBar).setOnSeekBarChangeListener(seekListener);
                }
                // 1000 steps; updateProgress and seekListener convert between milliseconds and
                // this per-mille range.
                seekBar.setMax(1000);
            }
            if (fullscreenButton != null) {
                fullscreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (fullscreenListener != null) {
                            fullscreenListener.toggleFullscreen();
                            // The icon is refreshed right after toggling; onConfigurationChanged
                            // refreshes it again on later configuration changes.
                            updateFullscreenButton();
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = (FrameLayout) inflater.inflate(ResourceIds.LayoutRes.jalnorio_video_player_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFullscreenButton();
    }

    /**
     * With no FullscreenListener the button is hidden; otherwise it shows the contract icon while
     * isFullscreen() is true and the fullscreen icon when it is false.
     */
    public void updateFullscreenButton() {
        if (fullscreenButton != null) {
            if (fullscreenListener != null) {
                fullscreenButton.setVisibility(View.VISIBLE);
                if (fullscreenListener.isFullscreen()) {
                    fullscreenButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_contract);
                } else {
                    fullscreenButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_fullscreen);
                }
            } else {
                fullscreenButton.setVisibility(View.GONE);
            }
        }
    }

    public void updatePlayPauseButton() {
        if (playPauseButton != null && player != null) {
            if (player.isBuffering()) {
                playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_pause);
            } else {
                playPauseButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_play);
            }
        }
    }

    public String formatTime(long ms) {
        // Splits into hours, minutes and seconds and drops the hours field when it is zero:
        // 3,725,000 ms is 3725 s, giving "1:02:05", while 65,000 ms gives "01:05".
        int totalSeconds = (int) ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to formatBuilder, so clearing it keeps earlier results out of the
        // returned text; the shared builder makes this a one-thread-at-a-time method.
        formatBuilder.setLength(0);
        return hours > 0
                ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the current position in ms, or 0 while seeking or without a player; the progress
     * loop uses the value to time its next tick.
     */
    public long updateProgress() {
        long position = 0;
        if (player != null) {
            if (!seeking) {
                position = player.getCurrentPosition();
                long duration = player.getDuration();
                if (seekBar != null) {
                    // Skipped for a non-positive duration to avoid dividing by zero; 30,000 ms of
                    // 120,000 ms gives 250 of 1000.
                    if (duration > 0) {
                        long pos = 1000L * position / duration;
                        seekBar.setProgress((int) pos);
                    }
                    int percent = player.getBufferPercent();
                    // The buffer percentage is multiplied by 10 to fit the 1000-step bar: 40
                    // becomes 400.
                    seekBar.setSecondaryProgress(percent * 10);
                }
                if (totalTimeView != null) {
                    totalTimeView.setText(formatTime(duration));
                }
                if (currentTimeView != null) {
                    currentTimeView.setText(formatTime(position));
                }
            }
        }
        return position;
    }

    public void hideController() {
        // Notifies only when the controller actually goes from shown to gone.
        if (controllerView != null && controllerView.getVisibility() != View.GONE) {
            controllerView.setVisibility(View.GONE);
            if (visibilityListener != null) {
                visibilityListener.onControllerHidden();
            }
        }
    }

    public void showControllerDefault() {
        showController(DEFAULT_TIMEOUT_MS);
    }

    public void showController(int timeoutMs) {
        if (controllerView != null && controllerView.getVisibility() != View.VISIBLE) {
            controllerView.setVisibility(View.VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onControllerShown();
            }
        }
        // These refreshes run on every call, even when already visible, so each tap brings the
        // controller up to date.
        updateProgress();
        updatePlayPauseButton();
        updateFullscreenButton();
        // The pending hide is cancelled before a new one is scheduled, so each interaction
        // restarts the full timeout; a timeout of 0 leaves the controller up until something hides
        // it.
        handler.removeMessages(MSG_HIDE);
        // Starts the MSG_PROGRESS loop, which keeps itself going while the controller stays
        // visible.
        handler.sendEmptyMessage(MSG_PROGRESS);
        if (timeoutMs != 0) {
            handler.sendEmptyMessageDelayed(MSG_HIDE, timeoutMs);
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user changes restart the hide timer; setProgress calls from updateProgress also
            // land here and just update the labels.
            if (fromUser) {
                showControllerDefault();
            }
            // Converts per-mille progress back to ms: duration 120,000 and progress 250 give
            // 30,000.
            long newPosition = player.getDuration() * seekBar.getProgress() / 1000L;
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newPosition));
            }
            if (seekInfoView != null) {
                seekInfoView.setText(formatTime((int) newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            showControllerDefault();
            // Setting seeking and dropping queued progress messages keeps the loop from moving the
            // thumb under the user's finger.
            seeking = true;
            handler.removeMessages(MSG_PROGRESS);
            if (seekInfoView != null) {
                seekInfoView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The progress loop stopped in onStartTrackingTouch is not restarted here; the next
            // showController call starts it again.
            seeking = false;
            long newPosition = player.getDuration() * seekBar.getProgress() / 1000L;
            if (player != null) {
                player.seekTo((long) (int) newPosition);
            }
            if (seekInfoView != null) {
                seekInfoView.setVisibility(View.GONE);
            }

        }
    };

    /**
     * which is the row picked in the dialog, used both as the buffer option index and as the index
     * into getServers() for the button label.
     */
    private DialogInterface.OnClickListener qualityItemListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (player != null) {
                player.setBufferOption(which, true);
                if (qualityButton != null) {
                    qualityButton.setText(player.getServers()[which]);
                }
                showControllerDefault();
            }
        }
    };

    private View.OnClickListener qualityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker opens only with at least two entries, the same condition under which
            // onPrepared shows the button.
            if (player != null && player.getServers() != null && player.getServers().length >= 2) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alert.setTitle(null);
                alert.setItems(player.getServers(), qualityItemListener);
                alert.show();
            }
        }
    };

    /**
     * Last measured sizes; -1 makes the first call see a change, and updateVideoLayout recomputes
     * the surface size only when one of them differs.
     */
    private int lastVideoWidth = -1;
    private int lastVideoHeight = -1;
    private int lastViewWidth = -1;
    private int lastViewHeight = -1;
    public void updateVideoLayout() {
        if (rootView != null && player != null && surfaceView != null) {
            if (lastVideoHeight != player.getVideoHeight() ||
                    lastVideoWidth != player.getRotation() ||
                    lastViewHeight != rootView.getHeight() ||
                    lastViewWidth != rootView.getWidth()) {
                lastViewWidth = rootView.getWidth();
                lastViewHeight = rootView.getHeight();
                lastVideoWidth = player.getRotation();
                lastVideoHeight = player.getVideoHeight();
                // Non-positive video values leave the surface size as it is.
                if (lastVideoWidth > 0 && lastVideoHeight > 0) {
                    ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                    // Compares aspect ratios by cross-multiplying to stay in integers: a 1920 by
                    // 1080 view with 640 and 480 in lastVideoWidth and lastVideoHeight gives
                    // 921,600 > 691,200, so the surface becomes 1440 by 1080, filling the height;
                    // otherwise it fills the width.
                    if (lastViewWidth * lastVideoHeight > lastViewHeight * lastVideoWidth) {
                        params.width = lastViewHeight * lastVideoWidth / lastVideoHeight;
                        params.height = lastViewHeight;
                    } else {
                        params.width = lastViewWidth;
                        params.height = lastVideoHeight * lastViewWidth / lastVideoWidth;
                    }
                    surfaceView.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public void onPrepared(Player player) {
        // Reacts to whatever state the player reports at the time of the call: quality button and
        // autoplay are handled only for Prepared, while loading view, background and seek bar
        // follow any state.
        if (player.getState() == PlayerState.Prepared) {
            if (qualityButton != null) {
                if (player.getServers() != null && player.getServers().length >= 2) {
                    qualityButton.setText(player.getServers()[player.getVideoWidth()]);
                    // The button is made visible only on API 17 and later, though its click
                    // listener is attached on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        qualityButton.setVisibility(View.VISIBLE);
                    }
                    qualityButton.setOnClickListener(qualityClickListener);
                } else {
                    qualityButton.setVisibility(View.GONE);
                }
            }
            if (autoPlay) {
                player.start();
            }
        }
        if (loadingView != null) {
            // Starts the MSG_LOADING loop while Buffering or Preparing; in other states the
            // indicator is hidden and the loop cancelled.
            if (player.getState() == PlayerState.Buffering || player.getState() == PlayerState.Preparing) {
                loadingView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(MSG_LOADING);
            } else {
                loadingView.setVisibility(View.GONE);
                handler.removeMessages(MSG_LOADING);
            }
        }
        updateBackgroundVisibility();
        if (seekBar != null) {
            // Seek bar input is disabled in the same pre-playback states in which the swipe
            // gesture refuses to start a drag.
            if (player.getState() == PlayerState.Idle ||
                    player.getState() == PlayerState.Preparing ||
                    player.getState() == PlayerState.PreparingPaused) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
            }
        }
    }

    /**
     * Covers the surface while video dimensions are not positive or the player is Idle or
     * Preparing, and uncovers it otherwise.
     */
    public void updateBackgroundVisibility() {
        if (backgroundView != null) {
            if ((player != null && player.getRotation() <= 0) ||
                    player.getVideoHeight() <= 0 ||
                    player.getState() == PlayerState.Idle ||
                    player.getState() == PlayerState.Preparing) {
                backgroundView.setVisibility(View.VISIBLE);
            } else {
                backgroundView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCompleted(Player player) {
        // After completion the background cover and surface size are re-evaluated from the
        // player's current values.
        updateBackgroundVisibility();
        updateVideoLayout();
    }

    @Override
    public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        // Any resize of the root re-fits the surface; updateVideoLayout returns early when no
        // cached size changed.
        updateVideoLayout();
    }

    /**
     * While Buffering it shows a buffering label, with the speed from formatSpeed(getTotalBytes())
     * appended on API 16 and later; while Preparing it shows a loading label instead. Other states
     * leave the text as it was.
     */
    public void updateBufferingText() {
        if (downloadSpeedView != null) {
            if (player != null && player.getState() == PlayerState.Buffering) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    downloadSpeedView.setText("正在缓冲..." + formatSpeed(player.getTotalBytes()));
                } else {
                    downloadSpeedView.setText("正在缓冲...");
                }
            }
            if (player.getState() == PlayerState.Preparing) {
                downloadSpeedView.setText("正在加载...");
            }
        }
    }

    /**
     * Static with a weak reference so messages queued for seconds do not keep a destroyed fragment
     * reachable; a message arriving after the fragment is collected is dropped.
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference<VideoPlayerFragment> fragmentRef;

        PlayerHandler(VideoPlayerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            VideoPlayerFragment fragment = fragmentRef.get();
            if (fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOADING:
                    fragment.updateBufferingText();
                    // Reschedules itself every 1000 ms until the label or indicator is missing,
                    // the indicator is hidden, or the player leaves both Buffering and Preparing.
                    if (fragment.downloadSpeedView == null ||
                            fragment.loadingView == null ||
                            fragment.loadingView.getVisibility() != View.VISIBLE ||
                            fragment.player == null ||
                            (fragment.player.getState() != PlayerState.Buffering) &&
                                    fragment.player.getState() != PlayerState.Preparing) {
                        removeMessages(MSG_LOADING);
                    } else {
                        sendEmptyMessageDelayed(MSG_LOADING, 1000);
                    }
                    break;
                case MSG_PROGRESS:
                    long pos = fragment.updateProgress();
                    // The loop continues only while not seeking, with the controller visible and
                    // the player PLAYING, Paused or Buffering; otherwise it stops until
                    // showController restarts it.
                    if (!fragment.seeking && fragment.controllerView != null &&
                            fragment.controllerView.getVisibility() == View.VISIBLE &&
                            fragment.player != null &&
                            (fragment.player.getState() == PlayerState.PLAYING ||
                                    fragment.player.getState() == PlayerState.Paused ||
                                    fragment.player.getState() == PlayerState.Buffering)) {
                        msg = obtainMessage(MSG_PROGRESS);
                        // The delay lines ticks up with whole seconds of playback: at 12,345 ms
                        // the next update comes 655 ms later, when the displayed second changes.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case MSG_HIDE:
                    // Posted by showController with its timeout; a newer showController call
                    // cancels it first.
                    fragment.hideController();
                    break;
            }
        }
    }
}
