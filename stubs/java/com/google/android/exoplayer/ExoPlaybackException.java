// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

/**
 * Thrown when playback fails; reported to {@link ExoPlayer.Listener#onPlayerError}.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
