/*
 * Checks FlvParser against a small FLV stream built in memory. The stream holds a header, a script
 * tag with keyframe times and file positions, one video tag and one audio tag. The feed helper
 * writes the bytes straight into the parser's public buffer a few at a time and calls parse after
 * each chunk, so tags arrive split across calls. The listener's results collect in the shared tags
 * list and header field for the assertions. A second test checks that a wrong signature is
 * rejected before any tag is reported.
 */
package com.jalnorio.flv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FlvParserTest {

	/**
	 * Filled by the listener in feed, in the order the parser reports tags.
	 */
	private final List<FlvTag> tags = new ArrayList<FlvTag>();
	private FlvHeader header;

	/** Feeds the bytes in small chunks, the way SegmentDownloader fills the parser's buffer. */
	private FlvParser feed(byte[] data) throws FlvException {
		FlvParser parser = new FlvParser(0);
		parser.setListener(new FlvParser.Listener() {
			public void onTag(FlvTag tag) {
				tags.add(tag);
			}

			public void onHeader(FlvHeader h) {
				header = h;
			}
		});
		int pos = 0;
		while (pos < data.length) {
			// Each chunk is at most 7 bytes, limited also by the buffer's free space and the bytes
			// left, so most tags and the header are split across several parse calls.
			int n = Math.min(Math.min(7, parser.buffer.length - parser.bufferPos), data.length - pos);
			System.arraycopy(data, pos, parser.buffer, parser.bufferPos, n);
			parser.bufferPos += n;
			pos += n;
			parser.parse();
		}
		return parser;
	}

	/**
	 * Writes one tag: the type, a 24-bit data size, the low 24 bits of the timestamp, then its top
	 * byte. After that come a zero 24-bit stream id, the payload, and the tag's total size 11 +
	 * payload length as a trailing 32-bit field.
	 */
	private static void tag(DataOutputStream out, int type, int timestamp, byte[] payload) throws IOException {
		out.writeByte(type);
		out.writeByte(payload.length >> 16);
		out.writeShort(payload.length & 0xffff);
		out.writeByte(timestamp >> 16);
		out.writeShort(timestamp & 0xffff);
		// For 0x01000010, the lines above write 0x00 (writeByte keeps only the low 8 bits of
		// 0x0100) and 0x0010, and this line writes 0x01. The audio assertion checks that the full
		// value is rebuilt.
		out.writeByte(timestamp >>> 24);
		out.writeByte(0);
		out.writeShort(0);
		out.write(payload);
		out.writeInt(11 + payload.length);
	}

	private static void amfString(DataOutputStream out, String s) throws IOException {
		out.writeShort(s.length());
		out.writeBytes(s);
	}

	/**
	 * A key followed by an AMF0 strict array (marker 10) whose elements are numbers (marker 0 plus
	 * a double).
	 */
	private static void amfNumbers(DataOutputStream out, String key, double... values) throws IOException {
		amfString(out, key);
		out.writeByte(10);
		out.writeInt(values.length);
		for (double v : values) {
			out.writeByte(0);
			out.writeDouble(v);
		}
	}

	private static byte[] flv(byte[] signature) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(signature);
		out.writeByte(1);
		// The assertions expect these flags to set both the audio and video bits.
		out.writeByte(5);
		// A 9-byte header plus the zero previous-tag size puts the first tag at offset 13, which
		// matches the first keyframe file position and the script tag's position checked below.
		out.writeInt(9);
		out.writeInt(0);

		ByteArrayOutputStream meta = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(meta);
		// AMF0 script body: the string "onMetaData", then an ECMA array with one entry,
		// "keyframes", holding an object with the two arrays, closed by an empty key and the
		// object-end marker 9.
		m.writeByte(2);
		amfString(m, "onMetaData");
		m.writeByte(8);
		m.writeInt(1);
		amfString(m, "keyframes");
		m.writeByte(3);
		amfNumbers(m, "times", 0.0, 1.5);
		amfNumbers(m, "filepositions", 13.0, 200.0);
		amfString(m, "");
		m.writeByte(9);
		tag(out, FlvTag.TYPE_SCRIPT, 0, meta.toByteArray());

		// The assertions expect this payload to read as an AVC keyframe.
		tag(out, FlvTag.TYPE_VIDEO, 40, new byte[] { 0x17, 1, 0, 0, 0, 0, 0, 0, 2, 0x65, 0x01 });
		tag(out, FlvTag.TYPE_AUDIO, 0x01000010, new byte[] { (byte) 0xAF, 1, 0x21, 0x22 });
		return bytes.toByteArray();
	}

	@Test
	public void readsHeaderScriptVideoAndAudioTags() throws Exception {
		FlvParser parser = feed(flv(new byte[] { 'F', 'L', 'V' }));
		assertTrue(header.hasAudioFlag());
		assertTrue(header.hasVideoFlag());
		assertEquals(3, tags.size());

		FlvScriptTag script = (FlvScriptTag) tags.get(0);
		// The keyframe arrays are filled only by this call, not when the tag is reported.
		script.parseKeyframes();
		assertArrayEquals(new double[] { 0.0, 1.5 }, script.keyframeTimes, 0);
		assertArrayEquals(new long[] { 13, 200 }, script.keyframeFilePositions);
		assertEquals(13, script.position);

		FlvVideoTag video = (FlvVideoTag) tags.get(1);
		assertEquals(FlvVideoTag.CODEC_AVC, video.getCodecId());
		assertTrue(video.isKeyFrame());
		assertEquals(40, video.getTimestamp());

		FlvAudioTag audio = (FlvAudioTag) tags.get(2);
		assertEquals(FlvAudioTag.CODEC_AAC, audio.getSoundFormat());
		assertEquals(0x01000010L, audio.getTimestamp());
		// After the last tag, the parser's position is expected to stand at the end of that tag's
		// body.
		assertEquals(audio.position + audio.body.length, parser.position);
	}

	@Test
	public void rejectsABadSignature() throws Exception {
		try {
			feed(flv(new byte[] { 'F', 'L', 'X' }));
			fail("a header without the FLV signature was accepted");
		} catch (FlvException expected) {
		}
		// The signature check fails before any tag is reported, so the list stays empty.
		assertEquals(0, tags.size());
	}
}
