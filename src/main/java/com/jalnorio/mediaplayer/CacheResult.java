package com.jalnorio.mediaplayer;

/**
 * The answer of a SegmentCache lookup. On a hit, data is the cached block and offset the position
 * of the requested start inside it. On a miss, data is null and end is the last byte to request
 * over HTTP, narrowed to just before the next cached block.
 */
class CacheResult {
    final byte[] data;
    final int offset;
    final long end;

    CacheResult(byte[] data, int offset, long end) {
        this.data = data;
        this.offset = offset;
        this.end = end;
    }
}
