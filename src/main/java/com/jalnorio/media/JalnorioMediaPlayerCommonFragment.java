/*
 * Builds a video player screen that picks a playback engine from the source's extension, draws its
 * own control bar, and forwards play, pause, seek and fullscreen actions to an optional second
 * instance held as parentPlayerFragment. onCreateView inflates the layout, binds the views (which
 * creates a default VideoViewPlayer) and then wires the listeners, so the player exists before its
 * listener is attached. A WeakHandler, created in onCreate and cleared in onDestroy, runs the
 * timed work: refreshing progress, hiding the controller and delaying playback start. Touches on
 * the root view either drag the whole window around or scrub playback, depending on
 * touchDragEnabled.
 */
package com.jalnorio.media;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalnorio.mediaplayer.ResourceIds;
import com.jalnorio.player.BasePlayer;
import com.jalnorio.player.MediaPlayerView;
import com.jalnorio.player.VideoViewPlayer;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * 视频播放Fragment， 可以支持视频的自由拖动。
 */
public class JalnorioMediaPlayerCommonFragment extends Fragment {
    /**
     * 播放窗口的回调
     */
    public interface OnFullscreenListener {
        /**
         * Called after the fullscreen flag has flipped and before updateLayoutForMode runs, so
         * isFullscreen already returns the new mode here.
         */
        public void onFullscreenToggled(JalnorioMediaPlayerCommonFragment fragment);
    }

    public interface OnControlVisibilityListener {
        public void onShow();

        public void onHide();

    }

    /**
     * Receives the seek target in milliseconds, from either the seek bar or a horizontal drag on
     * the video.
     */
    public interface OnSeekListener {
        public void onSeek(int position);
    }

    /**
     * Only offered in fullscreen, where updateLayoutForMode shows the next button once this
     * listener is set.
     */
    public interface OnPlayNextListener {
        public void playNext(View v);
    }

    /**
     * Called with the current position once a second while set and the user is not dragging the
     * seek bar, whether or not the controller is visible.
     */
    public interface OnProgressListener {
        public void onProgress(int position);
    }

    /**
     * Fired from the player's onPrepared callback before the loading view is hidden.
     */
    public interface OnReadyListener {
        public void onReady();
    }

    private static final String TAG = "JalnorioMediaPlayerCommonFragment";

    /**
     * A second player fragment that mirrors this one's seeks, play/pause toggles and fullscreen
     * toggles.
     */
    private JalnorioMediaPlayerCommonFragment parentPlayerFragment;

    // 播放器
    private BasePlayer player;

    private boolean fullscreen;

    // 进度条
    private ProgressBar seekBar;
    private FrameLayout rootView;
    private View mediaController;
    private VideoView videoView;
    private SurfaceView surfaceView;
    private TextView totalTimeView;
    private TextView currentTimeView;
    // 进度条显示时和拖动时，显示的时间。
    private TextView seekInfoView;
    private ImageButton playPauseButton;
    private ImageButton fullscreenButton;
    private ImageButton playNextButton;
    private WeakHandler handler;
    private View loadingView;
    private TextView downloadSpeed;
    private View backgroundView;
    private BasePlayer.Listener playerListener;
    private OnReadyListener readyListener;

    /**
     * True while the user drags the seek bar; updateProgress skips its work then so the bar is not
     * pulled back to the playing position.
     */
    private boolean seeking;
    private int index;

    private OnSeekListener seekListener;

    public void setReadyListener(OnReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    // 传入的视频回调监听。
    private OnFullscreenListener fullscreenListener;
    private OnPlayNextListener playNextListener;
    private OnProgressListener progressListener;
    /**
     * Works as an enable switch: when false, showController returns at once and taps on the video
     * neither show nor hide the controller.
     */
    private boolean controllerVisible = true;

    // 视频是否可以播放
    private boolean unplayable = false;
    private boolean touchDragEnabled = false; // 为true时允许拖动播放窗口
    private boolean controlsEnabled = true;
    private boolean progressEnabled = true;
    private int spare1 = -1;
    private int spare2 = -1;
    private int spare3 = -1;
    private int spare4 = -1;
    private String currentUrl;
    // Id of the host <fragment> element, set by the host so it can tell its players apart.
    private int containerId = -1;

    /**
     * Truncates to two decimals by scaling by 100 before the integer division, e.g. 1234567 gives
     * 123456700 / 1000 / 1000 = 123 and then 1.23MB/s, while 1500 gives 1.5KB/s; the boundaries
     * are strict, so exactly 1000 prints 1000B/s.
     */
    static String formatSpeed(long k) {
        if (k > 1000 * 1000) {
            return ((k * 100 / 1000 / 1000) / 100.0) + "MB/s";
        } else if (k > 1000) {
            return ((k * 100 / 1000) / 100.0) + "KB/s";
        } else {
            return k + "B/s";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler's delayed messages must not outlive the fragment, so onDestroy removes every
        // pending message with a null token.
        handler = new WeakHandler(this);
        formatBuilder = new StringBuilder();
        // The Formatter appends into formatBuilder, which formatTime empties before each use.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    /**
     * 播放界面回调设置
     */
    public void setFullscreenListener(OnFullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public void setSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setPlayNextListener(OnPlayNextListener playNextListener) {
        this.playNextListener = playNextListener;
    }

    @SuppressLint("WrongViewCast")
    public void bindViews() {
        // With no inflated root nothing is bound and no player is created, so later calls that
        // touch player or the views need onCreateView to have run first.
        if (rootView != null) {
            surfaceView = (SurfaceView) rootView
                    .findViewById(ResourceIds.IdRes.json_surface_view);
            videoView = (VideoView) rootView
                    .findViewById(ResourceIds.IdRes.mp4_surface_view);
            loadingView = rootView.findViewById(ResourceIds.IdRes.loadingView);
            downloadSpeed = (TextView) rootView.findViewById(ResourceIds.IdRes.download_speed);
            backgroundView = rootView.findViewById(ResourceIds.IdRes.backgroundView);
            // 视频控制条。
            mediaController = rootView.findViewById(ResourceIds.IdRes.mediacontroller);
            totalTimeView = (TextView) rootView
                    .findViewById(ResourceIds.IdRes.mediacontroller_time_total);
            currentTimeView = (TextView) rootView
                    .findViewById(ResourceIds.IdRes.mediacontroller_time_current);
            playPauseButton = (ImageButton) rootView
                    .findViewById(ResourceIds.IdRes.mediacontroller_play_pause);
            seekBar = (ProgressBar) rootView
                    .findViewById(ResourceIds.IdRes.mediacontroller_seekbar);
            fullscreenButton = (ImageButton) rootView
                    .findViewById(ResourceIds.IdRes.mediacontroller_fullscreen);
            // 拖动提示信息
            seekInfoView = (TextView) rootView.findViewById(ResourceIds.IdRes.seekInfo);
            // 播放下一个按钮
            playNextButton = (ImageButton) rootView
                    .findViewById(ResourceIds.IdRes.mediacontroller_play_next);

            // The default engine; setVideoSource replaces it when a .json source is loaded.
            player = new VideoViewPlayer(getActivity(), videoView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (FrameLayout) inflater.inflate(ResourceIds.LayoutRes.jalnorio_video_player_common_fragment,
                container, false);

        // Must come before initListeners, whose last step attaches playerListener to the player
        // created here.
        bindViews();

        initListeners();

        return rootView;
    }

    /**
     * 平铺模式下，视频区域和下方工具布局的样式会不同
     */
    public void updateLayoutForMode(boolean full) {
        // setBackgroundResource swaps in a fresh drawable at its own level, so the play/pause
        // level (1 playing, 0 paused) is saved here and restored at the end.
        int level = playPauseButton.getBackground().getLevel();

        ViewGroup.LayoutParams controllerLP = mediaController.getLayoutParams();

        if (full) {
            playPauseButton.setBackgroundResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_play_big_level);
            fullscreenButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_fullscreen_big);
            controllerLP.height = (int) getActivity().getResources().getDimension(
                    ResourceIds.DimenRes.player_60_dp);

            // The next button is made visible in fullscreen only when a listener exists; leaving
            // fullscreen hides it again.
            if (playNextListener != null) {
                playNextButton.setVisibility(View.VISIBLE);
                playNextButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playNextListener.playNext(v);
                    }
                });
            }
        } else {
            playPauseButton.setBackgroundResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_play_small_level);
            fullscreenButton.setImageResource(ResourceIds.DrawableRes.jalnorio_mediaplayer_fullscreen);
            controllerLP.height = (int) getActivity().getResources().getDimension(
                    ResourceIds.DimenRes.player_30_dp);

            playNextButton.setVisibility(View.GONE);
        }

        mediaController.setLayoutParams(controllerLP);
        playPauseButton.getBackground().setLevel(level);
    }

    /**
     * Level 1 shows the playing state and level 0 the paused state of the level-list background.
     */
    public void updatePlayPauseState() {
        if (player.isPlaying()) {
            playPauseButton.getBackground().setLevel(1);
        } else {
            playPauseButton.getBackground().setLevel(0);
        }
    }

    public int getControllerHeight() {
        return mediaController.getMeasuredHeight();
    }

    private StringBuilder formatBuilder;
    private Formatter formatter;

    /**
     * Uses h:mm:ss only when there is at least one hour, e.g. 3725000 ms gives 3725 s and
     * "1:02:05", while 65000 ms gives "01:05".
     */
    private String formatTime(long ms) {
        int totalSeconds = (int) ms / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Formatter appends, so the shared builder is emptied before each format to keep earlier
        // results out.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes,
                seconds).toString() : formatter
                .format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * The seek bar runs on a 0 to 1000 scale (set in initListeners), e.g. 30000 ms into 120000 ms
     * gives 250; a zero duration leaves the bar alone rather than dividing by zero. Returns the
     * position, or 0 while seeking or without a player, for the progress loop's timing.
     */
    private long updateProgress() {
        long position = 0;
        if (player != null && !seeking) {
            position = player.getCurrentPosition();
            long duration = player.getDuration();
            if (seekBar != null) {
                if (duration > 0) {
                    long pos = 1000 * position / duration;
                    seekBar.setProgress((int) pos);
                }
            }

            if (totalTimeView != null)
                totalTimeView.setText(formatTime(duration));
            if (currentTimeView != null)
                currentTimeView.setText(formatTime(position));
        }

        return position;
    }

    public void hideController() {
        if (mediaController != null)
            mediaController.setVisibility(View.INVISIBLE);
    }

    public void showControllerDelayed() {
        showController(3000);
    }

    /**
     * Removing pending HIDE and SHOW_PROGRESS first keeps only one progress loop and one hide
     * timer alive; a timeout of 0 leaves the controller shown until hidden by a tap.
     */
    public void showController(int timeout) {

        if (!controllerVisible)
            return;

        if (mediaController != null)
            mediaController.setVisibility(View.VISIBLE);

        updateProgress();

        updatePlayPauseState();

        handler.removeMessages(HIDE);
        handler.removeMessages(SHOW_PROGRESS);
        handler.sendEmptyMessage(SHOW_PROGRESS);

        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(HIDE, timeout);
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * 加载数据
     */
    public void setVideoSource(String url) {
        // Only the local copy loses its query part, so the extension test sees "clip.mp4" for
        // "clip.mp4?t=1"; loadSource still hands the full address to the player.
        if (url.contains("?")) {
            url = url
                    .substring(0, url.indexOf("?"));
        }

        if (url.endsWith(".mp4")) {
            // The engine is replaced only when the current one is of the other kind, so
            // consecutive sources of the same type reuse one player. The old one has its listener
            // detached before release so it no longer calls back into this fragment.
            if (player == null || !(player instanceof VideoViewPlayer)) {
                if (player != null) {
                    player.setListener(null);
                    player.release();
                }
                player = new VideoViewPlayer(getActivity(), videoView);
                player.setListener(playerListener);
            }
            videoView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);

            // Other extensions fall through both branches and leave the current engine, views and
            // touch listener unchanged.
            rootView.setOnTouchListener(touchListener);
        } else if (url.endsWith(".json")) {
            if (player == null || !(player instanceof MediaPlayerView)) {
                if (player != null) {
                    player.setListener(null);
                    player.release();
                }
                player = new MediaPlayerView(getActivity(), surfaceView);
                player.setListener(playerListener);
            }
            surfaceView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);

            rootView.setOnTouchListener(touchListener);
        }
    }

    public void playUrl(String url) {
        // Turns an escaped percent sign back into a single one, e.g. "a%2520b" becomes "a%20b";
        // the comparison with currentUrl below uses the result.
        if (url != null && url.contains("%25")) {
            url = url.replaceAll("%25", "%");
        }

        // Playing the same address again restarts it from zero instead of reloading it;
        // releasePlayer clears currentUrl so the next call reloads.
        if (null != currentUrl && currentUrl.equals(url)) {
            player.seekTo(0);
        } else {
            loadSource(url);
            currentUrl = url;
            // The JSON engine is started 800 ms later through a PLAY message on the handler, the
            // MP4 engine at once.
            if (player instanceof MediaPlayerView) {
                Message msg = new Message();
                msg.what = PLAY;
                handler.sendMessageDelayed(msg, 800);
            } else {
                startPlayback();
            }
        }
    }

    /**
     * setVideoSource must run first because it may swap the player that setSource is then called
     * on.
     */
    public void loadSource(String url) {
        setVideoSource(url);
        player.setSource(url);
    }

    public void seekTo(int position) {
        // The loading view stays up until the player reports onSeekComplete, onPlaying or
        // onBufferingEnd.
        loadingView.setVisibility(View.VISIBLE);
        player.seekTo(position);
    }

    public void pausePlayback() {
        player.pause();
    }

    /**
     * Re-enables the controls that onError disables, and sets unplayable so that a later onError
     * shows a toast instead. The loading view stays until onPrepared or a buffering callback hides
     * it.
     */
    public void startPlayback() {
        seekBar.setEnabled(true);
        unplayable = true;
        playPauseButton.setEnabled(true);
        loadingView.setVisibility(View.VISIBLE);
        player.start();
    }

    /**
     * 释放播放窗口
     */
    public void releasePlayer() {
        // Clearing unplayable makes the next onError disable the controls rather than show the
        // toast, until startPlayback runs again.
        unplayable = false;
        currentUrl = null;
        player.release();
        backgroundView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public void stopPlayback() {
        // Stops the progress loop and the auto-hide timer before stopping the engine, so neither
        // fires against a stopped player.
        handler.removeMessages(SHOW_PROGRESS);
        handler.removeMessages(HIDE);
        player.stop();
    }

    public BasePlayer getPlayer() {
        return player;
    }

    /**
     * The listener is told before the layout changes; both see the flipped flag.
     */
    public void toggleFullscreen() {
        fullscreen = !fullscreen;

        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenToggled(this);
        }

        updateLayoutForMode(fullscreen);
    }

    /**
     * Leaves fullscreen through toggleFullscreen (so the listener hears of it); does nothing when
     * not fullscreen.
     */
    public void exitFullscreen() {
        if (fullscreen) {
            toggleFullscreen();
        }
    }

    /**
     * The player is created with the views in onCreateView; this attaches the fragment's listener
     * to it again.
     */
    public void initPlayer() {
        if (player != null) {
            player.setListener(playerListener);
        }
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public boolean isControllerVisible() {
        return controllerVisible;
    }

    public void setControllerVisible(boolean controllerVisible) {
        this.controllerVisible = controllerVisible;
    }

    public JalnorioMediaPlayerCommonFragment getParentPlayerFragment() {
        return parentPlayerFragment;
    }

    public boolean isTouchDragEnabled() {
        return touchDragEnabled;
    }

    public void setTouchDragEnabled(boolean touchDragEnabled) {
        this.touchDragEnabled = touchDragEnabled;
    }

    public void setParentPlayerFragment(
            JalnorioMediaPlayerCommonFragment parentPlayerFragment) {
        this.parentPlayerFragment = parentPlayerFragment;
    }

    /**
     * 进度条进度监听
     */
    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private final static int SHOW_PROGRESS = 2;
    private final static int HIDE = 3;
    private final static int PLAY = 4;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Holds the fragment weakly and bails out once it has been collected. Message 1 keeps
     * rewriting the loading text every second while the loading view is visible and a player
     * exists, and stops itself otherwise.
     */
    private class WeakHandler extends Handler {
        private final WeakReference<JalnorioMediaPlayerCommonFragment> fragmentRef;

        WeakHandler(JalnorioMediaPlayerCommonFragment fragment) {
            fragmentRef = new WeakReference<>(
                    fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            JalnorioMediaPlayerCommonFragment fragment = fragmentRef.get();
            if (fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                // With a progress listener the loop reposts every 1000 ms even while the
                // controller is hidden; without one it runs only while the controller is visible.
                // Either way it stops while seeking, until showController starts it again.
                case SHOW_PROGRESS: {
                    long pos = fragment.updateProgress();
                    if (!fragment.seeking && progressListener != null) {
                        progressListener.onProgress((int) pos);
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    } else if (!fragment.seeking
                            && fragment.mediaController.getVisibility() == View.VISIBLE) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // 对齐到下一个整秒再刷新
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                }
                case HIDE: {
                    fragment.hideController();
                    break;
                }
                case 1:
                    if (fragment.downloadSpeed != null) {
                        fragment.downloadSpeed.setText("正在加载...");
                    }

                    if (fragment.downloadSpeed != null && fragment.loadingView != null
                            && fragment.loadingView.getVisibility() == View.VISIBLE && fragment.player != null) {
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        this.removeMessages(1);
                    }
                    break;
                case PLAY:
                    // Reached from the delayed PLAY message that playUrl posts for the JSON
                    // engine.
                    fragment.startPlayback();
                default:
                    break;
            }
        }
    }

    private View.OnTouchListener touchListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    private void initTouchListeners() {
        // Shared by every engine that setVideoSource creates, so the loading and background views
        // react the same way to either engine.
        playerListener = new BasePlayer.Listener() {
            @Override
            public void onError() {
                // unplayable is set by startPlayback, so an error after playback was started shows
                // a toast, while an earlier one only disables the seek bar and play button.
                if (unplayable) {
                    Toast.makeText(getActivity(), "该视频不能播放！", Toast.LENGTH_SHORT).show();
                } else {
                    seekBar.setEnabled(false);
                    playPauseButton.setEnabled(false);
                }
                loadingView.setVisibility(View.GONE);
                backgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompletion() {
                backgroundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBufferingEnd() {
                loadingView.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
            }

            // The JSON player reports playing (after a start or a seek) instead of buffering end.
            @Override
            public void onPlaying() {
                onBufferingEnd();
            }

            @Override
            public void onPrepared() {
                if (readyListener != null) {
                    readyListener.onReady();
                }
                loadingView.setVisibility(View.GONE);
                // INVISIBLE keeps the background's space in the layout, unlike the GONE used after
                // buffering or seeking.
                backgroundView.setVisibility(View.INVISIBLE);
                // Switches the button to its playing look without asking the player, since
                // preparation leads into playback here.
                playPauseButton.getBackground().setLevel(1);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onSeekComplete() {
                loadingView.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
            }
        };

        touchListener = new View.OnTouchListener() {
            private int downRawX;
            private int downRawY;

            private int offsetX;
            private int offsetY;

            float downX;
            float downY;
            float moveX;
            float moveY;
            boolean dragging;
            long seekStart;
            long seekTarget;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In drag mode the root view's layout params are cast to
                // RelativeLayout.LayoutParams, so the host must place this view in a
                // RelativeLayout.
                if (touchDragEnabled) {
                    final int rawX = (int) event.getRawX();
                    final int rawY = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rootView
                                    .getLayoutParams();

                            downRawX = rawX;
                            downRawY = rawY;
                            // The offset from the touch point to the view's top-left margin keeps
                            // the window under the finger while it moves.
                            offsetX = rawX - lParams.leftMargin;
                            offsetY = rawY - lParams.topMargin;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The window only moves once the finger is more than 20 pixels from
                            // where it went down on either axis.
                            if (Math.abs(downRawX - rawX) > 20 || Math.abs(downRawY - rawY) > 20) {
                                lParams = (RelativeLayout.LayoutParams) rootView
                                        .getLayoutParams();

                                lParams.leftMargin = rawX - offsetX;
                                lParams.topMargin = rawY - offsetY;
                                lParams.rightMargin = 0 - lParams.width;
                                lParams.bottomMargin = 0 - lParams.height;
                                rootView.setLayoutParams(lParams);
                            }

                            break;
                    }
                    rootView.invalidate();
                } else if (controllerVisible) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mediaController != null && player != null) {
                                if (mediaController
                                        .getVisibility() == View.VISIBLE) {
                                    hideController();
                                } else {
                                    showControllerDelayed();
                                }
                            }

                            // Coordinates are scaled by 200, so each pixel of horizontal movement
                            // means 200 ms of playback.
                            downX = event.getX() * 200;
                            downY = event.getY() * 200;

                            seekStart = player.getCurrentPosition();

                            dragging = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveX = event.getX() * 200;
                            moveY = event.getY() * 200;

                            // A scrub starts only after 15 pixels (3000 ms) of horizontal travel
                            // that exceeds the vertical travel, which keeps small taps and
                            // vertical swipes from seeking.
                            if (!dragging
                                    && Math.abs(moveX - downX) >= 3000
                                    && Math.abs(moveX - downX) > Math
                                    .abs(moveY - downY) &&
                                    player != null) {
                                dragging = true;
                            }

                            if (dragging) {
                                // The target is clamped to the range from 0 to the duration, e.g.
                                // starting at 60000 ms and moving 50 pixels right gives 70000 ms.
                                seekTarget = (long) Math.min(
                                        player.getDuration(),
                                        Math.max(0, seekStart + moveX - downX));
                                seekInfoView.setVisibility(View.VISIBLE);

                                seekInfoView.setText(formatTime((int) seekTarget));

                                showControllerDelayed();
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            moveX = event.getX() * 200;
                            moveY = event.getY() * 200;
                            // On release the seek is applied only if the finger ended at least 5
                            // pixels (1000 ms) from its start.
                            if (dragging && Math.abs(moveX - downX) >= 1000) {
                                seekTarget = (long) Math.min(
                                        player.getDuration(),
                                        Math.max(0, seekStart + moveX - downX));
                                loadingView.setVisibility(View.VISIBLE);
                                seekTo((int) seekTarget);
                                if (parentPlayerFragment != null) {
                                    parentPlayerFragment.seekTo((int) seekTarget);
                                }
                                if (seekListener != null) {
                                    seekListener.onSeek((int) seekTarget);
                                }
                            }
                            if (seekInfoView != null) {
                                seekInfoView.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }
        };
    }

    private void initListeners() {
        initTouchListeners();

        seekBarListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showControllerDelayed();
                // Setting seeking and removing SHOW_PROGRESS stops the loop from overwriting the
                // thumb while it is dragged.
                seeking = true;
                handler.removeMessages(SHOW_PROGRESS);
                if (seekInfoView != null)
                    seekInfoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    showControllerDelayed();
                }
                // Multiplying in long avoids int overflow on long videos, e.g. a 600000 ms
                // duration at progress 500 gives 300000 ms, shown as "05:00".
                long pos = 1L * player.getDuration() * seekBar.getProgress() / 1000;
                if (currentTimeView != null)
                    currentTimeView.setText(formatTime((int) pos));
                if (seekInfoView != null)
                    seekInfoView.setText(formatTime((int) pos));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing the flag lets updateProgress run again once showController restarts the
                // loop.
                seeking = false;
                long pos = 1L * player.getDuration() * seekBar.getProgress() / 1000;
                loadingView.setVisibility(View.VISIBLE);
                seekTo((int) pos);
                if (seekListener != null) {
                    seekListener.onSeek((int) pos);
                }
                if (parentPlayerFragment != null) {
                    parentPlayerFragment.seekTo((int) pos);
                }
                if (seekInfoView != null)
                    seekInfoView.setVisibility(View.GONE);
            }
        };

        if (mediaController != null) {
            // Consuming touches on the control bar keeps them from reaching the root view's
            // listener, which would hide the controller; each touch only restarts the hide timer.
            mediaController.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showControllerDelayed();
                    return true;
                }
            });
        }

        // 点击播放或者暂停时，如果有主从分屏播放，需要同时播放或者暂停。
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each player is toggled by its own state, so if only one of the two was
                    // playing, they swap rather than line up.
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        // 当前fragment
                        player.start();
                        backgroundView.setVisibility(View.GONE);
                    }

                    if (parentPlayerFragment != null) {
                        if (parentPlayerFragment.getPlayer().isPlaying()) {
                            parentPlayerFragment.getPlayer().pause();
                        } else {
                            parentPlayerFragment.getPlayer().start();
                            parentPlayerFragment.backgroundView.setVisibility(View.GONE);
                        }
                    }

                    showControllerDelayed();
                }
            });

        }

        if (seekBar != null) {
            // Only a real SeekBar can be dragged; a plain ProgressBar just shows progress, but
            // both use the 0 to 1000 scale.
            if (seekBar instanceof SeekBar) {
                ((SeekBar) seekBar).setOnSeekBarChangeListener(seekBarListener);
            }
            seekBar.setMax(1000);
        }

        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The requested orientation follows the state before toggling: leaving
                    // fullscreen asks for portrait, entering it asks for landscape.
                    if (fullscreen) {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    if (parentPlayerFragment != null) {
                        parentPlayerFragment.toggleFullscreen();
                    }

                    toggleFullscreen();
                }
            });
        }
        // playerListener exists only after initTouchListeners ran above, and the player only after
        // bindViews.
        this.player.setListener(playerListener);
    }
}
