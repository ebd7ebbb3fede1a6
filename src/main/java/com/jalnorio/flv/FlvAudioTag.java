/*
 * Reads an audio tag from the whole tag buffer. body[0..10] is the tag header, body[11] is the
 * sound-format byte and body[12] is the AAC packet type, so payload bytes start at offset 13.
 */
package com.jalnorio.flv;

import java.nio.ByteBuffer;

public class FlvAudioTag extends FlvTag {

	public static final double SAMPLE_RATE_5512 = 5512.5;
	public static final double SAMPLE_RATE_11025 = 11025;
	public static final double SAMPLE_RATE_22050 = 22050;
	public static final double SAMPLE_RATE_44100 = 44100;
	
	public static final int SAMPLE_SIZE_8BIT = 8;
	public static final int SAMPLE_SIZE_16BIT = 16;
	
	public static final int MONO = 1;
	public static final int STEREO = 2;
	
	public static final int CODEC_PCM = 0;
	public static final int CODEC_ADPCM = 1;
	public static final int CODEC_MP3 = 2;
	public static final int CODEC_PCM_LE = 3;
	public static final int CODEC_NELLYMOSER_16K = 4;
	public static final int CODEC_NELLYMOSER_8K = 5;
	public static final int CODEC_NELLYMOSER = 6;
	public static final int CODEC_G711_ALAW = 7;
	public static final int CODEC_G711_MULAW = 8;
	public static final int CODEC_AAC = 10;
	public static final int CODEC_SPEEX = 11;
	public static final int CODEC_MP3_8K = 14;
	public static final int CODEC_DEVICE_SPECIFIC = 15;

	public int getSoundFormat() {
		// The shift sign-extends, and the mask keeps only the high nibble, so 0xAF gives 10, which
		// is CODEC_AAC.
		return body[11] >> 4 & 0x0f;
	}

	public boolean isAacSequenceHeader() {
		// Checks only the packet-type byte; the sound format is not consulted.
		return body[12] == 0x00;
	}

	public int writeData(ByteBuffer buffer) {
		// Copies dataSize minus the format and packet-type bytes. isCorrupt flags sizes under 2,
		// so this length cannot go negative.
		buffer.put(body, 13, getDataSize() - 2);
		return getDataSize() - 2;
	}

	@Override
	public boolean isCorrupt() {
		if (getDataSize() < 2) {
			return true;
		}
		return super.isCorrupt();
	}

	@Override
	public boolean isEncrypted() {
		return isAacSequenceHeader();
	}
}
