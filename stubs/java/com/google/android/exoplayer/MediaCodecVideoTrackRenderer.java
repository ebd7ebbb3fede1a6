// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

/**
 * Pulls the video track of a {@link SampleSource}; draws nothing on the surface it is given. The
 * size in the track's format is reported through {@link EventListener#onVideoSizeChanged}.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }

    /** Message type for {@link ExoPlayer#sendMessage}: the message is the Surface (or null). */
    public static final int MSG_SET_SURFACE = 1;

    private final EventListener eventListener;
    private volatile Surface surface;
    private int reportedWidth = -1;
    private int reportedHeight = -1;

    public MediaCodecVideoTrackRenderer(SampleSource source, int videoScalingMode, long allowedJoiningTimeMs,
            Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    boolean handlesMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    void onFormatChanged(MediaFormat format) {
        if (format == null || format.width <= 0 || format.height <= 0) {
            return;
        }
        final int width = format.width;
        final int height = format.height;
        if ((width != reportedWidth || height != reportedHeight) && eventHandler != null && eventListener != null) {
            reportedWidth = width;
            reportedHeight = height;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onVideoSizeChanged(width, height, 1f);
                }
            });
        }
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        } else {
            super.handleMessage(messageType, message);
        }
    }

    /** The surface last set through MSG_SET_SURFACE. */
    public Surface getSurface() {
        return surface;
    }
}
