package com.jalnorio.player;

import android.app.Activity;
import android.view.View;

/**
 * One concrete player (a VideoView or the JSON/FLV Player) behind the calls the player fragment
 * makes. The fragment hands it a Listener; the subclass turns its player's events into Listener
 * calls. The Activity is only a context; the master flag marks the leading player of a pair.
 */
public abstract class BasePlayer {

    /**
     * Player events. Every method is a no-op by default, so a listener overrides only what it
     * handles.
     */
    public static abstract class Listener {
        public void onPrepared() {
        }

        public void onBuffering() {
        }

        public void onBufferingEnd() {
        }

        public void onPlaying() {
        }

        public void onPause() {
        }

        public void onSeekComplete() {
        }

        public void onCompletion() {
        }

        public void onError() {
        }
    }

    protected Activity context;
    protected Listener listener;
    protected boolean master;

    public BasePlayer() {
    }

    public BasePlayer(Activity context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    /** The view the video is shown in (same as getView()). */
    public View getDisplayView() {
        return getView();
    }

    public abstract void setSource(String url);

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(int mSec);

    public abstract void stop();

    public abstract void release();

    public abstract View getView();

    public abstract void onPause();

    public abstract void onStop();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract boolean isPlaying();

    public abstract void setMediaOverlay(boolean isOverlay);
}
