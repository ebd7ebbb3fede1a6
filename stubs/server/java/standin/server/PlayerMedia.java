/*
 * Stand-in learning server (stubs/server), NOT the real video search and stream servers: what the
 * player library (com.jalnorio.mediaplayer) fetches. A streaming video that an item of the store
 * links (for example video/c101/1-1.json) is made up in code: a manifest {duration, levels:{NAME:{height,
 * width,size,mp4,list:[{filename,start}]}}} and, per level, SEGMENTS standalone FLV files
 * "<name>-<level>-<i>.flv" beside it. Each FLV is small but well formed: the FLV header, an
 * onMetaData script tag with keyframes {times, filepositions}, an AVC sequence header (a real SPS
 * for the level's size, and a PPS), AVC NALU tags at FPS with a keyframe every second, an AAC
 * AudioSpecificConfig and AAC frames; every PreviousTagSize is right and timestamps restart at 0.
 * The slice and audio payloads are filler: nothing here decodes.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StandInServer.Reply;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlayerMedia {

    /** The hosts the search server names; the player reaches each as http://stream.HOST/. */
    static final String[] STREAM_HOSTS = {"video1.standin.example", "video2.standin.example"};
    static final int SEGMENTS = 2, SEGMENT_SECONDS = 3, FPS = 10;
    /** Levels: name, width, height. */
    static final Object[][] LEVELS = {{"720P", 1280, 720}, {"360P", 640, 360}};

    private static final Pattern SEGMENT = Pattern.compile("(.+)-(\\w+)-(\\d+)\\.flv");

    private PlayerMedia() {
    }

    /** The manifest of the video whose manifest path is rel (e.g. "c101/1-1.json" under video/). */
    static JSONObject manifest(String rel) throws JSONException, IOException {
        String name = rel.substring(rel.lastIndexOf('/') + 1, rel.length() - ".json".length());
        JSONObject levels = new JSONObject();
        for (Object[] l : LEVELS) {
            String level = ((String) l[0]).toLowerCase(Locale.ROOT);
            JSONArray list = new JSONArray();
            long size = 0;
            for (int i = 0; i < SEGMENTS; i++) {
                list.put(new JSONObject().put("filename", name + "-" + level + "-" + i + ".flv").put("start", i * SEGMENT_SECONDS));
                size += segment((Integer) l[1], (Integer) l[2], i).length;
            }
            levels.put((String) l[0], new JSONObject().put("height", l[2]).put("width", l[1]).put("size", size)
                    .put("mp4", name + "-" + level + ".mp4").put("list", list));
        }
        return new JSONObject().put("duration", SEGMENTS * SEGMENT_SECONDS).put("levels", levels);
    }

    /** The FLV bytes of the segment file rel ("<name>-<level>-<i>.flv"), or null if no such segment. */
    static byte[] segmentFile(String rel) throws IOException {
        Matcher m = SEGMENT.matcher(rel.substring(rel.lastIndexOf('/') + 1));
        if (!m.matches()) return null;
        int index = Integer.parseInt(m.group(3));
        for (Object[] l : LEVELS)
            if (((String) l[0]).equalsIgnoreCase(m.group(2)) && index < SEGMENTS)
                return segment((Integer) l[1], (Integer) l[2], index);
        return null;
    }

    /** Whether path (e.g. "video/c101/1-1.json") is a streaming video link of the store's items, or a segment made here of one. */
    static boolean exists(Store store, String path) throws IOException {
        Matcher m = SEGMENT.matcher(path);
        String link = m.matches() && segmentFile(path) != null ? m.group(1) + ".json" : path;
        return link.endsWith(".json") && Learning.item(store, "link", link) != null;
    }

    /** A 200 (no Range), 206 with Content-Range, or 416 "bytes *&#47;size" past the end. */
    static Reply rangeReply(byte[] data, String contentType, String range) {
        long size = data.length, from = 0, to = size - 1;
        Reply r = new Reply(200, contentType, data);
        r.headers.put("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    from = Math.max(0, size - Long.parseLong(spec.substring(1)));
                } else {
                    from = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) to = Math.min(to, Long.parseLong(spec.substring(dash + 1)));
                }
            } catch (RuntimeException e) {
                from = 0;
            }
            if (from >= size || from > to) {
                r.status = 416;
                r.body = new byte[0];
                r.headers.put("Content-Range", "bytes */" + size);
                return r;
            }
            r.status = 206;
            r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + size);
            r.body = java.util.Arrays.copyOfRange(data, (int) from, (int) to + 1);
        }
        return r;
    }

    // ---------------------------------------------------------------- the FLV

    /** Segment index of a width x height level: SEGMENT_SECONDS of video and audio from time 0. */
    static byte[] segment(int width, int height, int index) throws IOException {
        // Media tags in time order: video every 1000/FPS ms, AAC frames every 1024 samples at 44.1 kHz.
        List<byte[]> media = new ArrayList<>();
        List<Integer> keyframeTags = new ArrayList<>();
        int frames = SEGMENT_SECONDS * FPS;
        int audioFrames = (int) (SEGMENT_SECONDS * 44100L / 1024);
        for (int v = 0, a = 0; v < frames || a < audioFrames; ) {
            int vt = v * 1000 / FPS, at = (int) (a * 1024 * 1000L / 44100);
            if (v < frames && (a >= audioFrames || vt <= at)) {
                boolean key = v % FPS == 0;
                if (key) keyframeTags.add(media.size());
                media.add(tag(9, vt, videoFrame(key, width * height / (key ? 2000 : 8000) + index)));
                v++;
            } else {
                byte[] d = new byte[2 + 6 + (a % 5)];
                d[0] = (byte) 0xAF;  // AAC, 44 kHz, 16 bit, stereo
                d[1] = 1;            // raw frame
                media.add(tag(8, at, d));
                a++;
            }
        }
        byte[] avcHeader = tag(9, 0, avcSequenceHeader(width, height));
        byte[] aacHeader = tag(8, 0, new byte[]{(byte) 0xAF, 0, 0x12, 0x10});  // AAC LC, 44.1 kHz, 2 ch

        // The script tag's size does not depend on the values, so lay out once with zeros.
        double[] times = new double[keyframeTags.size()], positions = new double[keyframeTags.size()];
        for (int k = 0; k < times.length; k++) times[k] = k;  // a keyframe every second
        long offset = 13 + tag(18, 0, metadata(width, height, times, positions)).length + avcHeader.length + aacHeader.length;
        for (int i = 0, k = 0; i < media.size(); i++) {
            if (k < keyframeTags.size() && keyframeTags.get(k) == i) positions[k++] = offset;
            offset += media.get(i).length;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});  // audio + video, PreviousTagSize0
        out.write(tag(18, 0, metadata(width, height, times, positions)));
        out.write(avcHeader);
        out.write(aacHeader);
        for (byte[] t : media) out.write(t);
        return out.toByteArray();
    }

    /** One FLV tag: 11-byte header, data, PreviousTagSize. */
    private static byte[] tag(int type, int timestampMs, byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(type);
        o.writeByte(data.length >> 16);
        o.writeShort(data.length);
        o.writeByte(timestampMs >> 16);
        o.writeShort(timestampMs);
        o.writeByte(timestampMs >>> 24);
        o.writeByte(0);
        o.writeShort(0);  // stream id
        o.write(data);
        o.writeInt(11 + data.length);
        return b.toByteArray();
    }

    /** An AVC NALU packet with one 4-byte-length NAL: an IDR slice (0x65) or a reference P slice (0x41). */
    private static byte[] videoFrame(boolean key, int fillerBytes) {
        byte[] d = new byte[5 + 4 + 1 + fillerBytes];
        d[0] = (byte) (key ? 0x17 : 0x27);  // frame type key/inter, codec 7 (AVC)
        d[1] = 1;                           // AVC NALU; composition time 0
        int nal = 1 + fillerBytes;
        d[5] = (byte) (nal >> 24);
        d[6] = (byte) (nal >> 16);
        d[7] = (byte) (nal >> 8);
        d[8] = (byte) nal;
        d[9] = (byte) (key ? 0x65 : 0x41);
        for (int i = 10; i < d.length; i++) d[i] = (byte) (0x80 | i);
        return d;
    }

    /** The AVC sequence header: AVCDecoderConfigurationRecord with one SPS and one PPS. */
    private static byte[] avcSequenceHeader(int width, int height) {
        byte[] sps = sps(width, height);
        byte[] pps = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x17);
        b.write(0);  // AVC sequence header
        b.write(0);
        b.write(0);
        b.write(0);
        b.write(new byte[]{1, sps[1], sps[2], sps[3], (byte) 0xFF, (byte) 0xE1}, 0, 6);  // 4-byte NAL lengths, 1 SPS
        b.write(sps.length >> 8);
        b.write(sps.length);
        b.write(sps, 0, sps.length);
        b.write(1);
        b.write(pps.length >> 8);
        b.write(pps.length);
        b.write(pps, 0, pps.length);
        return b.toByteArray();
    }

    /** A Baseline SPS (NAL header included) for width x height, cropped from whole macroblocks. */
    static byte[] sps(int width, int height) {
        Bits w = new Bits();
        w.u(8, 0x67).u(8, 66).u(8, 0xC0).u(8, 30);  // NAL header, profile, constraints, level 3.0
        w.ue(0).ue(0).ue(2).ue(1).u(1, 0);          // sps id, log2_max_frame_num-4, poc type 2, refs, gaps
        int mbw = (width + 15) / 16, mbh = (height + 15) / 16;
        w.ue(mbw - 1).ue(mbh - 1).u(1, 1).u(1, 1);  // size in macroblocks, frame_mbs_only, direct_8x8
        int cropRight = (mbw * 16 - width) / 2, cropBottom = (mbh * 16 - height) / 2;
        if (cropRight + cropBottom > 0) w.u(1, 1).ue(0).ue(cropRight).ue(0).ue(cropBottom);
        else w.u(1, 0);
        w.u(1, 0).u(1, 1);                          // no VUI, rbsp stop bit
        return w.toBytes();
    }

    /** Big-endian bit writer with Exp-Golomb codes. */
    static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = cur << 1 | (value >> i & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = n = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int v = value + 1, len = 32 - Integer.numberOfLeadingZeros(v);
            return u(len - 1, 0).u(len, v);
        }

        byte[] toBytes() {
            while (n != 0) u(1, 0);
            return out.toByteArray();
        }
    }

    /** onMetaData as an AMF0 ECMA array, with keyframes {times, filepositions} as yamdi writes it. */
    private static byte[] metadata(int width, int height, double[] times, double[] positions) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(2);
        amfKey(o, "onMetaData");
        o.writeByte(8);
        o.writeInt(7);
        amfNumber(o, "duration", SEGMENT_SECONDS);
        amfNumber(o, "width", width);
        amfNumber(o, "height", height);
        amfNumber(o, "framerate", FPS);
        amfNumber(o, "videocodecid", 7);
        amfNumber(o, "audiocodecid", 10);
        amfKey(o, "keyframes");
        o.writeByte(3);
        amfArray(o, "times", times);
        amfArray(o, "filepositions", positions);
        amfKey(o, "");
        o.writeByte(9);
        amfKey(o, "");
        o.writeByte(9);
        return b.toByteArray();
    }

    private static void amfKey(DataOutputStream o, String s) throws IOException {
        o.writeShort(s.length());
        o.writeBytes(s);
    }

    private static void amfNumber(DataOutputStream o, String key, double v) throws IOException {
        amfKey(o, key);
        o.writeByte(0);
        o.writeDouble(v);
    }

    private static void amfArray(DataOutputStream o, String key, double[] values) throws IOException {
        amfKey(o, key);
        o.writeByte(10);
        o.writeInt(values.length);
        for (double v : values) {
            o.writeByte(0);
            o.writeDouble(v);
        }
    }
}
