package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture size read from H.264 sequence parameter sets made here. */
@RunWith(RobolectricTestRunner.class)
public class SpsParserTest {

	/** MSB-first bit writer with unsigned (ue) and signed (se) Exp-Golomb codes. */
	private static final class Bits {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int cur, n;

		Bits u(int bits, int v) {
			for (int i = bits - 1; i >= 0; i--) {
				cur = cur << 1 | (v >> i & 1);
				if (++n == 8) {
					out.write(cur);
					cur = n = 0;
				}
			}
			return this;
		}

		Bits ue(int v) {
			int len = 32 - Integer.numberOfLeadingZeros(v + 1);
			return u(len - 1, 0).u(len, v + 1);
		}

		Bits se(int v) {
			return ue(v > 0 ? 2 * v - 1 : -2 * v);
		}

		byte[] bytes() {
			u(1, 1);  // rbsp stop bit
			while (n != 0) u(1, 0);
			return out.toByteArray();
		}
	}

	/** NAL header, profile, constraint flags, level 4.0, seq_parameter_set_id 0. */
	private static Bits start(int profile) {
		return new Bits().u(8, 0x67).u(8, profile).u(8, 0).u(8, 40).ue(0);
	}

	/** max refs, gaps, the size in macroblocks, frame_mbs_only (+ mb_adaptive), direct_8x8, crop, no VUI. */
	private static byte[] size(Bits b, int mbWidth, int mbHeight, boolean frames, int cropRight, int cropBottom) {
		b.ue(1).u(1, 0).ue(mbWidth - 1).ue(mbHeight - 1).u(1, frames ? 1 : 0);
		if (!frames) b.u(1, 0);
		b.u(1, 1);
		if (cropRight + cropBottom > 0) b.u(1, 1).ue(0).ue(cropRight).ue(0).ue(cropBottom);
		else b.u(1, 0);
		return b.u(1, 0).bytes();
	}

	private static void assertSize(int width, int height, byte[] sps) {
		SpsParser p = new SpsParser(sps);
		assertEquals("width", width, p.width);
		assertEquals("height", height, p.height);
	}

	@Test
	public void readsThePictureSizeAcrossProfilesAndOrderTypes() {
		// Baseline; log2_max_frame_num_minus4, pic_order_cnt_type 0 and its lsb size; 360 rows cropped from 368.
		assertSize(640, 360, size(start(66).ue(0).ue(0).ue(0), 40, 23, true, 0, 4));
		// High: chroma/bit-depth fields and a scaling matrix flag with no lists sent; order type 1.
		Bits high = start(100).ue(1).ue(0).ue(0).u(1, 0).u(1, 1).u(8, 0);
		high.ue(0).ue(1).u(1, 0).se(-2).se(3).ue(2).se(1).se(-1);
		assertSize(1280, 720, size(high, 80, 45, true, 0, 0));
		// High 4:4:4 (chroma 3 adds a flag), order type 2, field coding: map units count twice.
		assertSize(1920, 1088, size(start(244).ue(3).u(1, 0).ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(2), 120, 34, false, 0, 0));
	}

	@Test
	public void keepsTheDefaultsForATruncatedOrMissingSps() {
		byte[] sps = size(start(66).ue(0).ue(0).ue(0), 40, 23, true, 0, 4);
		assertSize(1080, 1920, Arrays.copyOf(sps, 6));
		assertSize(1080, 1920, null);
	}
}
