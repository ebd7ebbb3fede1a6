/*
 * Caches downloaded byte ranges in two FIFO queues: a memory queue bounded by maxBytes and 10000
 * entries, and a prefetch queue of at most 50. Each cached segment is handed out once. A lookup
 * first resumes the iterator saved at the previous hit, then searches prefetch, then memory; a
 * miss reports how far the caller may fetch before reaching a cached segment.
 */
package com.jalnorio.mediaplayer;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

class SegmentCache {
	ConcurrentLinkedQueue<Segment> pendingQueue;
	ConcurrentLinkedQueue<Segment> memoryQueue;
	ConcurrentLinkedQueue<Segment> prefetchQueue;
	
	Iterator<Segment> pendingIterator;
	int cacheBytes;
	int maxBytes;
	int cacheCount;
	int prefetchCount;
	
	SegmentCache(int maxBytes) {
		memoryQueue = new ConcurrentLinkedQueue<Segment>();
		prefetchQueue = new ConcurrentLinkedQueue<Segment>();
		cacheBytes = 0;
		cacheCount = 0;
		prefetchCount = 0;
		this.maxBytes = maxBytes;
	}
	
	synchronized void putSegment(byte[] data, String key, long startOffset, boolean prefetch) {
		Segment s = new Segment(data, key, startOffset);
		if (!prefetch) {
			memoryQueue.offer(s);
			cacheBytes += s.data.length;
			cacheCount++;
			// A new segment that alone exceeds maxBytes is evicted along with everything before
			// it.
			while (cacheBytes > maxBytes || cacheCount > 10000) {
				Segment removed = memoryQueue.poll();
				pendingIterator = null;
				cacheBytes -= removed.data.length;
				cacheCount--;
			}
		}
		else {
			prefetchQueue.offer(s);
			prefetchCount++;
			while (prefetchCount > 50) {
				prefetchQueue.poll();
				pendingIterator = null;
				prefetchCount--;
			}			
		}
	}
	
	CacheResult findSegment(ConcurrentLinkedQueue<Segment> queue, Iterator<Segment> it, String key, long startOffset, long maxEnd) {
		long end = maxEnd;
		while (it.hasNext()) {
			Segment s = it.next();
			if (!s.key.equals(key)) {
				continue;
			}
			// A hit removes the segment and returns the offset into its data; a 500-byte segment
			// at 1000 serves offset 1200 from index 200.
			if (s.startOffset <= startOffset && (s.startOffset + s.data.length) > startOffset) {
				it.remove();
				if (queue == prefetchQueue) {
					prefetchCount--;
				}
				else {
					cacheBytes -= s.data.length;
					cacheCount--;					
				}
				pendingIterator = it;
				pendingQueue = queue;
				return new CacheResult(s.data, (int) (startOffset - s.startOffset), maxEnd);
			}
			else if (s.startOffset <= end && s.startOffset > startOffset) {
				end = s.startOffset - 1;
			}
		}
		
		return new CacheResult(null, 0, end);
	}
	
	synchronized CacheResult getSegment(String key, long start, long end) {
		if (pendingIterator != null) {
			CacheResult cr = findSegment(pendingQueue, pendingIterator, key, start, end);
			if (cr.data != null) {
				return cr;
			}
			else {
				pendingIterator = null;
				pendingQueue = null;
			}
		}
		
		CacheResult cr = findSegment(prefetchQueue, prefetchQueue.iterator(), key, start, end);
		if (cr.data == null) {
			// The memory search starts from the end already narrowed by the prefetch search.
			cr = findSegment(memoryQueue, memoryQueue.iterator(), key, start, cr.end);
			if (cr.data == null) {
				cr = new CacheResult(null, 0, cr.end);
			}
		}
		return cr;
	}
	
}
