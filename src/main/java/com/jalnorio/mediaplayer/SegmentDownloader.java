/*
 * Downloads the current quality's FLV segments on a background thread and feeds their bytes to an
 * FlvParser, which calls back onHeader and onTag. Each range comes from the player's cache when
 * present, otherwise from the current server in 1 MiB aligned HTTP range requests, with failing or
 * slow servers rotated out. Parsed tags are cached and queued for the sample source. For a nonzero
 * start time the first pass reads only the segment's header, metadata and codec headers;
 * checkReady then restarts the parser at the keyframe before the start time and sets seeking so
 * the running load is dropped.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import com.jalnorio.flv.FlvAudioTag;
import com.jalnorio.flv.FlvException;
import com.jalnorio.flv.FlvHeader;
import com.jalnorio.flv.FlvParser;
import com.jalnorio.flv.FlvScriptTag;
import com.jalnorio.flv.FlvTag;
import com.jalnorio.flv.FlvVideoTag;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

class SegmentDownloader extends ServerListLoader implements FlvParser.Listener {

    /**
     * Range requests end on 1 MiB boundaries: position 1,500,000 gives end 1,048,576 + 1,048,575 =
     * 2,097,151.
     */
    private static final long CHUNK_SIZE = 1 * 1024 * 1024;
    ServerInfo[] segments;
    SegmentCache urlProvider;

    int segmentIndex = 0;
    /**
     * Byte offset within the current segment's file of the next byte fed to the parser; a new
     * parser is built at this offset by initLoader.
     */
    long position = 0;
    /**
     * One past the last byte of the requested range, compared with position when the response body
     * ends.
     */
    long rangeEnd = 0;
    boolean finished = false;
    FlvParser buffer;

    /**
     * True until the jump to the start keyframe has been made; a zero start time needs no jump.
     */
    boolean pendingSeek = true;
    /**
     * Set by checkReady during parsing so the read loops stop feeding old bytes; cleared before
     * each new load or cache pass.
     */
    boolean seeking = false;
    long startMs;

    boolean gotVideoHeader = false;
    /**
     * Set when the AAC sequence header arrives or when the FLV header reports no audio; checkReady
     * needs it together with the video header and keyframe index.
     */
    boolean hasMetadata = false;

    double[] keyframeTimes;
    long[] keyframeOffsets;
    /**
     * Timestamp of the most recently parsed tag; run stops fetching while it is 60 s or more ahead
     * of playback.
     */
    long lastTimestamp = 0;

    ExoSampleSource config;

    /**
     * Concurrent queues so that tags offered by this thread can be polled by another.
     */
    ConcurrentLinkedQueue<FlvVideoTag> videoTags = new ConcurrentLinkedQueue<>();
    ConcurrentLinkedQueue<FlvAudioTag> audioTags = new ConcurrentLinkedQueue<>();

    SpeedMeter speedCounter = new SpeedMeter();
    /**
     * Total tag body bytes parsed; run pauses once this reaches 80% of the cache's maxBytes.
     */
    int bytesLoaded = 0;

    FlvHeader result;

    public SegmentDownloader(ExoSampleSource config, ExoPlayerController player, long timeMs)
    {
        keyframeOffsets = null;
        keyframeTimes = null;

        this.player = player;
        this.config = config;
        this.startMs = timeMs;

        if (this.startMs == 0)
            this.pendingSeek = false;

       this.segments = player.getSegments();
       this.urlProvider = player.getCache();

       // Picks the segment whose start progress, in seconds, is the last one at or before the
       // start time. Position starts at 0 so the file header and metadata are parsed before any
       // seek.
       segmentIndex = findSegmentIndex((double)timeMs / 1000.0);

       position = 0;
       initLoader();
    }

    public synchronized void addBytes(int bytes)
    {
        bytesLoaded += bytes;
    }

    /**
     * Called by the parser for each tag. baseTimestamp is the segment's progress in milliseconds,
     * so progress 12.5 gives 12500. Each body is cached by segment URL and file offset before any
     * filtering.
     */
    public void onTag(FlvTag tag)
    {
        if (cancelled)
            return;

        tag.baseTimestamp = Math.round(segments[segmentIndex].progress * 1000.0);
        player.cache.putSegment(tag.body, segments[segmentIndex].url, tag.position, tag.isEncrypted());
        addBytes(tag.body.length);

        lastTimestamp = tag.getTimestamp();

        // Type 9 is an FLV video tag; codec id 7 with AVC packet type 0 is the AVC sequence
        // header.
        if (tag.getType() == 9) {

            FlvVideoTag vtag = (FlvVideoTag)tag;

            if (config.videoEnabled)
                videoTags.offer(vtag);

            if (vtag.getCodecId() == 7 && vtag.getAvcPacketType() == 0) {
                gotVideoHeader = true;
                checkReady();
            }

        }
        else if (tag.getType() == 8) {
            FlvAudioTag atag = (FlvAudioTag) tag;

            // Audio before the start time is dropped, except the AAC sequence header, which the
            // decoder needs whatever its timestamp.
            if (atag.isAacSequenceHeader() || atag.getTimestamp() >= this.startMs) {

                if (config.audioEnabled)
                    audioTags.offer(atag);

                // Sound format 10 is AAC.
                if (atag.getSoundFormat() == 10 && atag.isAacSequenceHeader()) {
                    hasMetadata = true;
                    checkReady();
                }

            }
        }
        else if (tag.getType() == 18) {
            FlvScriptTag stag = (FlvScriptTag) tag;
            stag.parseKeyframes();

            if (stag.keyframeTimes != null) {
                keyframeTimes = stag.keyframeTimes;
                keyframeOffsets = stag.keyframeFilePositions;
                checkReady();
            }
        }
    }

    /**
     * A stream without audio or video does not wait for that header, so checkReady can still fire.
     * The header bytes are cached at offset 0 of the segment.
     */
    public void onHeader(FlvHeader result)
    {
        this.result = result;

        if (!this.result.hasAudioFlag())
            hasMetadata = true;

        if (!this.result.hasVideoFlag())
            gotVideoHeader = true;

        player.cache.putSegment(result.payload, segments[segmentIndex].url, 0, true);
    }

    // Once all headers and the keyframe index are known, restart loading at the keyframe before the start time
    boolean checkReady()
    {
        // The start time is made relative to the segment: start 95000 ms in a segment with
        // progress 60 looks for the last keyframe at or before 35 s.
        if (pendingSeek && hasMetadata && gotVideoHeader && keyframeTimes != null) {

            int keyframeIndex = findKeyframeIndex(((double)startMs) / 1000 - segments[segmentIndex].progress);

            seeking = true;
            position = keyframeOffsets[keyframeIndex];

            initLoader();
            pendingSeek = false;
            return true;
        }
        else
            return false;
    }

    /**
     * Binary search for the last segment whose progress is at or below time, or 0 when time is
     * before the first. The upper midpoint (min + max + 1) / 2 keeps the loop moving when min =
     * mid. Example: progress [0, 30, 60] and time 45 gives mid 1, so min 1; then mid 2 is past 45,
     * so max 1; the result is 1.
     */
    public int findSegmentIndex(double time) {

        int min = 0, max = segments.length - 1;

        while (min < max) {

            int mid = (min + max + 1) / 2;

            if (segments[mid].progress == time)
                return mid;
            else if (segments[mid].progress > time)
                max = mid - 1;
            else if (segments[mid].progress < time)
                min = mid;
        }

        return min;
    }

    /**
     * Same search over keyframe times in seconds; an empty table returns 0.
     */
    int findKeyframeIndex(double time) {

        int min = 0, max = keyframeTimes.length - 1;

        while (min < max) {

            int mid = (min + max + 1) / 2;

            if (keyframeTimes[mid] == time)
                return mid;
            else if (keyframeTimes[mid] > time)
                max = mid - 1;
            else if (keyframeTimes[mid] < time)
                min = mid;
        }

        return min;
    }

    /**
     * Replaces the parser, discarding any bytes it held, and starts counting from the current
     * position.
     */
    private void initLoader() {

        buffer = new FlvParser(position);
        buffer.setListener(this);
    }

    private void advanceSegment()
    {
        // Records the offset reached as the segment's known end, so a later pass on this segment
        // advances at once.
        segments[segmentIndex].position = position;

        this.segmentIndex += 1;

        if (segmentIndex >= segments.length)
            this.finished = true;

        position = 0;

        // Each segment gets a fresh server list; the current server is cleared from the blacklist
        // before the list is dropped.
        if (servers != null)
            servers.unblacklistCurrent();

        servers = null;

        initLoader();
    }

    /**
     * A parse error ends the download entirely instead of retrying.
     */
    void loadChunk()
    {
        try {
            buffer.parse();
        } catch (FlvException e) {
            this.finished = true;
            cancel();

            Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
        }
    }

     enum LoadResult { Success, LoadFailed, LoadCancel, LoadTooSlow }

    /**
     * Reads bytes start to end inclusive into the parser and reports whether to continue, retry
     * elsewhere or stop. A 416 response means start is past the end of the file, so the segment
     * counts as finished.
     */
    LoadResult loadRange(String url, long start, long end) {

        if (player.isPrepared() || cancelled)
            return LoadResult.LoadCancel;

        position = start;
        rangeEnd = end + 1;

        HttpURLConnection conn = null;
        InputStream stream = null;

        try {
            URL fileUrl = new URL(url + "?PlayerVersion=" + Player.VERSION);

            conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);

            int responseCode = conn.getResponseCode();

            if (responseCode == 416) {
                advanceSegment();
                return LoadResult.Success;
            }

            // The total after the slash in Content-Range is stored as the segment's size, which
            // run compares with position to detect the end.
            String contentRange = conn.getHeaderField("Content-Range");
            if (contentRange != null)
                try {
                    this.segments[segmentIndex].position = Integer.parseInt(contentRange.substring(contentRange.lastIndexOf("/") + 1));
                }
                catch (Exception e) {

                }

            if (responseCode != 200 && responseCode != 206)
                return LoadResult.LoadFailed;

            if (player.isPrepared() || cancelled)
                return LoadResult.LoadCancel;

            stream = conn.getInputStream();

            if (player.isPrepared() || cancelled)
                return LoadResult.LoadCancel;

            // The read deadline scales with the range: range bytes times getDuration() divided by
            // the quality's duration, clamped to 3000..10000 ms. A 1,048,576-byte range with
            // 600,000 and 100,000,000 gives 6291 ms.
            long timeout = 10000;

            if (player.getDuration() > 0 && player.qualities != null && player.qualities[player.qualityIndex].duration > 0)
                timeout = Math.max(3000, Math.min(10000, (end - start + 1) * player.getDuration() / player.qualities[player.qualityIndex].duration));

            long startTime = System.currentTimeMillis();

            while (true) {

                // Reads at most 1024 bytes at a time into the parser's free space and parses after
                // each read, so a keyframe jump or cancel is noticed quickly.
                int b = stream.read(buffer.buffer, buffer.bufferPos, Math.min(1024, buffer.buffer.length - buffer.bufferPos));

                if (b == -1)
                    break;

                position += b;
                buffer.bufferPos += b;
                speedCounter.addBytes(b);

                loadChunk();

                // checkReady ran during this parse and moved position, so the rest of this
                // response is dropped.
                if (seeking)
                    return LoadResult.LoadCancel;

                if (player.isPrepared() || cancelled)
                    return LoadResult.LoadCancel;

                long now = System.currentTimeMillis();

                if (now - startTime > timeout)
                {
                    Log.d("JalnorioMediaPlayer", "LoadTimeout:" + url);

                    return LoadResult.LoadTooSlow;
                }
            }

            // A body that ended before the requested end means the file is shorter than the range,
            // so the segment is done.
            if (position != rangeEnd)
                advanceSegment();

            return LoadResult.Success;

        } catch (IOException e) {
            Log.d("JalnorioMediaPlayer", "IOException:" + url);
            return LoadResult.LoadFailed;
        }
        finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                }

            if (conn != null)
                conn.disconnect();
        }


    }

    /**
     * Each pass advances past a finished segment, waits when far enough ahead or the cache is near
     * full, then fills the chunk around position from the cache or, for uncached bytes, from a
     * server.
     */
    public void run()
    {
        while (!this.finished && !this.cancelled) {

            try {
                if (position == segments[segmentIndex].position) {
                    advanceSegment();
                    continue;
                }

                if (player.getCurrentPosition() + 60 * 1000 <= lastTimestamp || bytesLoaded >= 0.8 * player.cache.maxBytes) {
                    sleep(1000);
                    continue;
                }

                // Aligns the request to the end of the 1 MiB chunk that contains position.
                long end = (long) Math.floor(position / CHUNK_SIZE) * CHUNK_SIZE + CHUNK_SIZE - 1;
                CacheResult res = urlProvider.getSegment(segments[segmentIndex].url, position, end);

                if (res.data != null) {

                    // Feed the cached bytes to the parser, taking over the cached array when it fits exactly
                    for (int remaining = res.data.length - res.offset; remaining > 0; ) {

                        // When the cached array is the parser buffer's size and the remaining
                        // bytes end exactly at its end, the parser takes the array instead of
                        // copying it.
                        if (buffer.buffer.length == res.data.length && buffer.bufferPos + remaining == buffer.buffer.length) {
                            position += remaining;
                            buffer.buffer = res.data;
                            buffer.bufferPos = res.data.length;
                            remaining = 0;
                        } else {

                            int len = Math.min(remaining, buffer.buffer.length - buffer.bufferPos);
                            // The copy reads from res.data.length - remaining, which starts at
                            // res.offset and moves forward as remaining shrinks.
                            System.arraycopy(res.data, res.data.length - remaining, buffer.buffer, buffer.bufferPos, len);

                            remaining -= len;
                            buffer.bufferPos += len;
                            position += len;
                        }

                        this.seeking = false;

                        loadChunk();

                        // A keyframe jump during this parse changed position, so the rest of the
                        // cached bytes are skipped and the next pass reads from the new offset.
                        if (this.seeking || this.cancelled)
                            break;

                    }

                }
                else {
                    if (player.isPrepared())
                        sleep(1000);
                    else {

                        // The segment URL is resolved relative to the source URL's directory.
                        String url = normalizePath(player.getSourceUrl() + "/../" + segments[segmentIndex].url);

                        if (this.servers == null) {

                            if (!player.isPrepared() && !cancelled)
                                loadServers(url);
                        }
                        else
                        {
                            this.seeking = false;
                            // Fetches from position up to res.end, the end the cache reported for
                            // the missing part.
                            LoadResult ret = loadRange(this.servers.buildUrl(url), position, res.end);

                            if (!player.isPrepared() && !cancelled)
                            {
                                switch (ret) {
                                    case Success:
                                        if (this.servers != null)
                                            servers.unblacklistCurrent();
                                        break;
                                    case LoadFailed:
                                    case LoadTooSlow:

                                        // A failed or slow range moves to the next server; with a
                                        // selector present and the last server reached, the list
                                        // is dropped so it is reloaded. Only a hard failure waits
                                        // a second before retrying; a cancelled load just loops.
                                        if (player.getServerSelector() == null || this.servers == null || !this.servers.isLastServer())
                                            this.servers.blacklistAndAdvance();
                                        else
                                            this.servers = null;

                                        break;
                                }

                                if (ret == LoadResult.LoadFailed)
                                    sleep(1000);
                            }
                        }

                    }
                }
            }
            catch (InterruptedException e) { Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e)); }
        }
    }

}
