// Stand-in for ExoPlayer r1.2's API (com.google.android.exoplayer): the members this app calls, written
// for this project; it decodes and draws nothing.
package com.google.android.exoplayer;

/**
 * Pulls the audio track of a {@link SampleSource}; plays no sound.
 */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        super(source, null);
    }

    @Override
    boolean handlesMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
