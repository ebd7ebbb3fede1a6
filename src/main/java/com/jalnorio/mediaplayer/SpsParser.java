/*
 * Reads an H.264 sequence parameter set bit by bit to find the picture width and height. Fields
 * before the size are read only to move the bit cursor past them, with the extra high-profile
 * fields and the picture order count fields read only when the syntax says they are present. When
 * data is null or parsing throws, for example by reading past the array, the 1080 by 1920 defaults
 * remain.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

class SpsParser {

    int width = 1080;
    int height = 1920;

    int bitPosition;
    byte[] data;

    SpsParser(byte[] payload)
    {
        this.data = payload;
        this.bitPosition = 0;

        parseSps();
    }

    // Reads the picture size from an H.264 sequence parameter set
    private void parseSps ()
    {
        try {

            if (data == null)
                return;

            // The first byte is the NAL unit header; then come profile_idc, six constraint and
            // reserved bits, level_idc and seq_parameter_set_id.
            readBits(8);
            int profile_idc = readBits(8);
            readBits(1);
            readBits(1);
            readBits(1);
            readBits(1);
            readBits(1);
            readBits(3);
            readBits(8);
            readUnsignedExpGolomb();

            // Only these profiles carry chroma format, bit depth and scaling matrix fields.
            if (profile_idc == 100 || profile_idc == 110 || profile_idc == 122 || profile_idc == 244 || profile_idc == 44 || profile_idc == 83 || profile_idc == 86 || profile_idc == 118) {
                int chroma_format_idc = readUnsignedExpGolomb();

                if (chroma_format_idc == 3) {
                    readBits(1);
                }

                // Luma and chroma bit depths, then the transform bypass flag.
                readUnsignedExpGolomb();
                readUnsignedExpGolomb();
                readBits(1);

                int seq_scaling_matrix_present_flag = readBits(1);
                if (seq_scaling_matrix_present_flag > 0) {
                    // Reads one presence flag per scaling list: 8 lists, or 12 when
                    // chroma_format_idc is 3, and skips the body of each list present.
                    int len = (chroma_format_idc != 3) ? 8 : 12;

                    for (int i = 0; i < len; i++) {
                        if (readBits(1) > 0)
                            skipScalingList(i < 6 ? 16 : 64);
                    }
                }
            }

            // log2_max_frame_num_minus4.
            readUnsignedExpGolomb();
            int pic_order_cnt_type = readUnsignedExpGolomb();

            if (pic_order_cnt_type == 0) {
                // log2_max_pic_order_cnt_lsb_minus4.
                readUnsignedExpGolomb();
            }
            else if (pic_order_cnt_type == 1) {
                // Type 1 has a flag, two signed offsets and a counted list of signed offsets, all
                // skipped.
                readBits(1);
                readSignedExpGolomb();
                readSignedExpGolomb();
                int n = readUnsignedExpGolomb();

                for (int i = 0; i < n; i++)
                    readSignedExpGolomb();
            }

            // max_num_ref_frames, then the frame-num gaps flag.
            readUnsignedExpGolomb();

            readBits(1);

            int pic_width_in_mbs_minus1 = readUnsignedExpGolomb();
            int pic_height_in_map_units_minus1 = readUnsignedExpGolomb();
            int frame_mbs_only_flag = readBits(1);

            if (frame_mbs_only_flag == 0) {
                // mb_adaptive_frame_field_flag, present only when field coding is possible.
                readBits(1);
            }

            // direct_8x8_inference_flag.
            readBits(1);

            int frame_crop_left_offset = 0, frame_crop_right_offset = 0, frame_crop_top_offset = 0, frame_crop_bottom_offset = 0;

            int frame_cropping_flag = readBits(1);
            if (frame_cropping_flag > 0) {
                frame_crop_left_offset = readUnsignedExpGolomb();
                frame_crop_right_offset = readUnsignedExpGolomb();
                frame_crop_top_offset = readUnsignedExpGolomb();
                frame_crop_bottom_offset = readUnsignedExpGolomb();
            }

            // Width is the macroblock count times 16 less two pixels per crop unit on each side:
            // width_minus1 119 with no crop gives 1920.
            this.width = (pic_width_in_mbs_minus1 + 1) * 16 - frame_crop_left_offset * 2 - frame_crop_right_offset * 2;
            // Field coding doubles the height and the vertical crop unit. Example: height_minus1 67, frame_mbs_only 1 and
            // bottom crop 4 give 68*16 - 8 = 1080.
            this.height = (2 - frame_mbs_only_flag) * (pic_height_in_map_units_minus1 + 1) * 16 - (frame_crop_bottom_offset + frame_crop_top_offset) * 2 * (2 - frame_mbs_only_flag);

        }
        catch (Exception e)
        {
            Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
        }
    }

    /**
     * Counts leading zero bits, reads that many more bits after an implied 1, and subtracts 1.
     * Bits 00101 give two zeros, then 1, 10, 101 = 5, so 4. The signed form maps odd codes to
     * positive and even codes to negative: 3 gives +2, 4 gives -2, 0 gives 0.
     */
    private int readExpGolomb(boolean signed) {

        int e = 0;
        int g = 0;

        while (true) {
            int b = this.readBit();

            if (b == 0) {
                e++;
            }
            else
                break;
        }

        g = 1;

        for (int i = 0; i < e; i++) {
            int b = this.readBit();
            g = g * 2 + b;
        }

        g--;

        if (signed) {
            int s = (g + 1) / 2;
            g = (g % 2 == 0) ? -s : s;
        }

        return g;

    }

    private int readUnsignedExpGolomb() {
        return readExpGolomb(false);
    }

    private int readSignedExpGolomb() {
        return readExpGolomb(true);
    }

    /**
     * Consumes one scaling list's delta values without keeping them; once a delta makes nextScale
     * 0, the remaining entries read no bits.
     */
    private void skipScalingList(int size) {
        int lastScale = 8, nextScale = 8;
        for (int j = 0; j < size; j++) {
            if (nextScale != 0)
                nextScale = (lastScale + readSignedExpGolomb() + 256) % 256;
            lastScale = (nextScale == 0) ? lastScale : nextScale;
        }
    }

    /**
     * Bits are read most significant first.
     */
    private int readBits(int count)
    {
        int res = 0;

        for (int i = 0; i < count; i++)
            res = res * 2 + readBit();

        return res;
    }

    private int readBit()
    {
        // Bit 0 of the stream is the top bit of byte 0, so the shift counts down from 7 within
        // each byte.
        int sh = 7 - (bitPosition & 7);
        int b = data[bitPosition >> 3] & (1 << sh);
        bitPosition++;
        return (b == 0) ? 0 : 1;
    }

}
