/*
 * Base FLV tag. header holds the 11-byte tag header, and body holds the whole tag from header
 * through the trailing four-byte previous-tag-size, as FlvParser fills them. Subclasses override
 * isCorrupt and isEncrypted and read their own fields from body.
 */
package com.jalnorio.flv;

public class FlvTag {

    public static final int TYPE_AUDIO = 8;
    public static final int TYPE_VIDEO = 9;
    public static final int TYPE_SCRIPT = 18;
    public static final int ENCRYPTED_FLAG = 32;
    public static final int TYPE_ENCRYPTED_AUDIO = TYPE_AUDIO | ENCRYPTED_FLAG;
    public static final int TYPE_ENCRYPTED_VIDEO = TYPE_VIDEO | ENCRYPTED_FLAG;
    public static final int TYPE_ENCRYPTED_SCRIPT = TYPE_SCRIPT | ENCRYPTED_FLAG;
    public static final int TAG_HEADER_SIZE = 11;
    public static final int PREV_TAG_SIZE_LENGTH = 4;

	public long position;
	byte[] header;
	public byte[] body;
	public long baseTimestamp;

	public int getType() {
		return header[0];
	}
	
	public boolean isEncrypted() {
		return false;
	}
	
	public int getDataSize() {
		return ((int)(header[1] & 0xff) << 16) | ((int)(header[2] & 0xff) << 8) | (int)(header[3] & 0xff);
	}
	
	/**
	 * Builds a 24-bit timestamp from bytes 4–6, with byte 7 as the top 8 bits, then adds
	 * baseTimestamp. Bytes 00 01 00 02 give 256 + 33554432 = 33554688.
	 */
	public long getTimestamp() {
		return (((long)(header[4] & 0xff) << 16) | ((long)(header[5] & 0xff) << 8) |
				(long)(header[6] & 0xff) | ((long)(header[7] & 0xff) << 24)) + baseTimestamp;
	}
	
	public boolean isCorrupt() {
        // The trailing field must equal body.length − 4, that is 11 + data size; a 100-byte
        // payload in a 115-byte body needs 111.
        return ((body[body.length - 4] & 0xff) << 24) + ((body[body.length - 3] & 0xff) << 16) +
                ((body[body.length - 2] & 0xff) << 8) + (body[body.length - 1] & 0xff) + 4L != body.length;
    }
}
