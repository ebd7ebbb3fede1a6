/*
 * Reads a video tag from the whole tag buffer: body[11] holds the frame-type and codec nibbles,
 * body[12] the AVC packet type, and body[13..15] the composition time. For AVC, writeNalus turns
 * length-prefixed NAL units, or the SPS/PPS of a sequence header, into start-code-prefixed units
 * in a ByteBuffer. Accessors that expect a particular codec or packet type only log when called
 * otherwise, and still return the raw bytes.
 */
package com.jalnorio.flv;

import android.util.Log;

import java.nio.ByteBuffer;

public class FlvVideoTag extends FlvTag {

	public static final int AVC_PACKET_TYPE_NALU = 0x01;
	public static final int AVC_PACKET_TYPE_END_OF_SEQUENCE = 0x02;

	public static final int FRAME_TYPE_KEY = 1;
	public static final int FRAME_TYPE_INTER = 2;
	public static final int FRAME_TYPE_DISPOSABLE_INTER = 3;
	public static final int FRAME_TYPE_GENERATED_KEY = 4;
	public static final int FRAME_TYPE_VIDEO_INFO = 5;

	public static final int CODEC_JPEG = 1;
	public static final int CODEC_H263 = 2;
	public static final int CODEC_SCREEN_VIDEO = 3;
	public static final int CODEC_VP6 = 4;
	public static final int CODEC_VP6_ALPHA = 5;
	public static final int CODEC_SCREEN_VIDEO_V2 = 6;
	public static final int CODEC_AVC = 7;

	public static final int AVC_PACKET_TYPE_SEQUENCE_HEADER = 0;

	public static byte[] START_CODE = new byte[]{0x00, 0x00, 0x00, 0x01};

	public int getFrameType() {
		return body[11] >> 4 & 0x0f;
	}

	public int getCodecId() {
		return body[11] & 0x0f;
	}

	public int getAvcPacketType() {
		if (getCodecId() != CODEC_AVC) {
			Log.d("FLVParse", "getAvcPacketType() not permitted unless codecID is CODEC_ID_AVC");
		}
		return body[12];
	}

	public int getAvcCompositionTimeOffset() {
		if (getCodecId() != CODEC_AVC || getAvcPacketType() != AVC_PACKET_TYPE_NALU) {
			Log.d("FLVParse", "getAvcCompositionTimeOffset() not permitted unless codecID is CODEC_ID_AVC and avcPacketType is AVC NALU");
		}
		// Sign-extends the 24-bit value: FF FF FE sets bit 23, so the OR yields −2.
		int result = ((body[13] & 0xff) << 16) | ((body[14] & 0xff) << 8) | (body[15] & 0xff);
		if ((result & 0x800000) != 0) {
			result |= 0xff000000;
		}
		return result;
	}

	public int getNaluLengthSize() {
		if (getCodecId() != CODEC_AVC || getAvcPacketType() != AVC_PACKET_TYPE_SEQUENCE_HEADER) {
			Log.d("FLVParse", "getNALULengthSize() not permitted unless codecID is CODEC_ID_AVC and avcPacketType is AVC HEADER");
		}
		if (body.length <= 20) {
			return 4;
		}
		// Takes the low two bits of the configuration record's length byte plus one, so 0xFF gives
		// 4. Bodies of 20 bytes or fewer default to 4.
		return (((int) body[20]) & 0x03) + 1;
	}

	public byte[] getAvcDecoderConfig() {
		byte[] configuration = null;
		// Copies the length-prefixed block whose 16-bit length sits at bytes 22–23, with data from
		// byte 24. In an AVC sequence header this is the first SPS entry. Returns null when the
		// body is too short for it.
		if (body.length >= 24) {
            @SuppressWarnings("unused") int configurationVersion = body[21] & 0x1f;
			int length = ((body[22] & 0xff) << 8) | (body[23] & 0xff);
			if (length + 24 <= body.length) {
				configuration = new byte[length];
				System.arraycopy(body, 24, configuration, 0, length);
			}
		}
		return configuration;
	}

	public int writeNalus(ByteBuffer buffer) {
		// Assumes four-byte NALU length prefixes; for other sizes, call the two-argument form with
		// getNaluLengthSize from the sequence header.
		return writeNalus(buffer, 4);
	}

	public int writeNalus(ByteBuffer buffer, int naluLengthSize) {
		int consumed = 0;

		if (getCodecId() == CODEC_AVC && getAvcPacketType() == AVC_PACKET_TYPE_NALU) {
			// The payload starts after the 11-byte header, the flags byte, the packet type and the
			// three composition-time bytes.
			int index = 16;
			while (index + naluLengthSize < body.length) {
				int nalusize = 0;
				for (int i = 0; i < naluLengthSize; i++) {
					// Reads a big-endian length: with size 4, bytes 00 00 01 2C give 300, and 304
					// bytes are then written.
					nalusize += ((body[index + i] & 0xff) << (8 * (naluLengthSize - i - 1)));
				}
				index += naluLengthSize;
				// Stops early if a unit would overrun the body or the output buffer; consumed then
				// counts only what was written.
				if (index + nalusize > body.length || buffer.remaining() < START_CODE.length + nalusize) {
					break;
				}
				buffer.put(START_CODE);
				buffer.put(body, index, nalusize);
				index += nalusize;
				consumed += START_CODE.length + nalusize;
			}
			// A clean walk ends exactly at the trailing previous-tag-size field; any other end
			// point is only logged.
			if (index != body.length - 4) {
				Log.d("FLVParse", "parse error");
			}
		} else if (getCodecId() == CODEC_AVC && getAvcPacketType() == AVC_PACKET_TYPE_SEQUENCE_HEADER) {
			// Byte 21 holds the SPS count in its low five bits, followed by entries with 16-bit
			// lengths. A count byte and the PPS entries come after them.
			int index = 21;
			if (22 <= body.length) {
				int spsCount = body[index] & 0x1f;
				index++;
				while ((spsCount--) != 0) {
					if (index + 2 <= body.length) {
						int len = ((body[index] & 0xff) << 8) | (body[index + 1] & 0xff);
						index += 2;
						if (index + len <= body.length && buffer.remaining() >= START_CODE.length + len) {
							buffer.put(START_CODE);
							buffer.put(body, index, len);
							index += len;
							consumed += len + START_CODE.length;
						}
					}
				}
				int ppsCount = 0;
				if (index < body.length) {
					ppsCount = body[index] & 0xff;
					index++;
				}
				while ((ppsCount--) != 0) {
					if (index + 2 <= body.length) {
						int len = ((body[index] & 0xff) << 8) | (body[index + 1] & 0xff);
						index += 2;
						if (index + len <= body.length && buffer.remaining() >= START_CODE.length + len) {
							buffer.put(START_CODE);
							buffer.put(body, index, len);
							index += len;
							consumed += len + START_CODE.length;
						}
					}
				}
			}
			if (index != body.length - 4) {
				Log.d("FLVParse", "parse error");
			}
		} else {
			Log.d("FLVParse", "UNSUPPORT!");
		}
		return consumed;
	}

	@Override
	public boolean isCorrupt() {
		// 过短的AVC包不做尾部长度校验
		if (getCodecId() == CODEC_AVC && getAvcPacketType() == AVC_PACKET_TYPE_NALU && getDataSize() < 5) {
			return false;
		} else if (getCodecId() == CODEC_AVC && getAvcPacketType() == AVC_PACKET_TYPE_SEQUENCE_HEADER && getDataSize() < 10) {
			return false;
		}
		return super.isCorrupt();
	}

	public boolean isKeyFrame() {
		return ((body[11] & 0xf0) >> 4) == FRAME_TYPE_KEY;
	}

	public boolean isIdrFrame() {
		// Tests only the byte at offset 20, independent of frame type and codec.
		return body.length > 20 && body[20] == 0x01;
	}

	@Override
	public boolean isEncrypted() {
		return getCodecId() == CODEC_AVC && getAvcPacketType() == AVC_PACKET_TYPE_SEQUENCE_HEADER;
	}
}
