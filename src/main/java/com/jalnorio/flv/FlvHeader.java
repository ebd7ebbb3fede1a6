/*
 * Holds the 9-byte FLV file header in data, checks its signature and declared offset, and decodes
 * the flag byte. FlvParser fills payload with the full header plus the four bytes after it.
 */
package com.jalnorio.flv;

public class FlvHeader {

	byte[] data;
	public byte[] payload;

	boolean hasAudio;
	boolean hasVideo;

	public static final int HEADER_LENGTH = 9;

	public boolean isInvalid() {
		return getDataOffset() < HEADER_LENGTH || getDataOffset() > 1024 || // It's too large for a FLV header.
                data[0] != 0x46 || data[1] != 0x4c || data[2] != 0x56; // FLV
	}

	/**
	 * Reads bytes 5–8 as a big-endian offset, so 00 00 00 09 gives 9.
	 */
	public int getDataOffset() {
		return ((data[5] & 0xff) << 24) + ((data[6] & 0xff) << 16) + ((data[7] & 0xff) << 8) + (data[8] & 0xff);
	}

	public boolean hasAudioFlag() {
		return (data[4] & 0x4) != 0;
	}

	public boolean hasVideoFlag() {
		return (data[4] & 0x1) != 0;
	}

}
