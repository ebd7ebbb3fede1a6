/*
 * A VideoView that can measure itself to an explicit video size and that reports play and pause to
 * a listener. setType picks the mode: with 0 the VideoView measurement is used; otherwise
 * onMeasure uses the size given to setVideoSize, or the parent's offered size until one is set.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

    private int videoHeight = 0;
    private int videoWidth = 0;

    private int sizeType = 0;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setType(int type) {
        sizeType = type;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Sets the surface buffer to the video size and marks the view for a new layout, so
        // onMeasure runs with the new numbers.
        getHolder().setFixedSize(videoWidth, videoHeight);
        forceLayout();
        invalidate();
        Log.e("tag", "update video size to " + videoWidth + ", " + videoHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sizeType == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (videoWidth == 0) {
                // Spec modes are dropped, so an AT_MOST width spec of 1080 gives 1080.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            } else {
                // Parent constraints are ignored: setVideoSize(640, 360) measures 640 by 360 even
                // inside a 300-pixel-wide parent.
                setMeasuredDimension(videoWidth, videoHeight);
            }

        }
    }

    public interface PlayPauseListener {
        void onPause();

        void onStart();
    }

    private PlayPauseListener playPauseListener;

    @Override
    public void pause() {
        // The listener hears of a pause only after VideoView has handled it; start works the same
        // way.
        super.pause();

        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();

        if (playPauseListener != null) {
            playPauseListener.onStart();
        }
    }
}
