/*
 * Estimates download speed in bytes per second from cumulative byte counts, sampled at most once
 * per second and kept for three seconds.
 */
package com.jalnorio.mediaplayer;

import java.util.LinkedList;

class SpeedMeter {
	
	class Sample {
		long timeMillis;
		long bytes;

		Sample(long bytes, long timeMillis) {
			this.bytes = bytes;
			this.timeMillis = timeMillis;
		}
	}
	
	long totalBytes;
	long lastTime;
	LinkedList<Sample> samples = new LinkedList<Sample>();

	void prune() {
		lastTime = System.currentTimeMillis();
		while (samples.size() != 0 && samples.getFirst().timeMillis + 3000 < lastTime)  {
			samples.removeFirst();
		}
	}

	synchronized void addBytes(int bytes) {
		totalBytes += bytes;
		lastTime = System.currentTimeMillis();
		prune();
		if (samples.size() == 0 || samples.getLast().timeMillis + 1000 < lastTime) {
			samples.offer(new Sample(totalBytes, lastTime));
		}
	}

	synchronized long getSpeed() {
		prune();
		if (samples.size() == 0 || samples.getFirst().timeMillis == lastTime) {
			return 0;
		}
		// Returns 0 with no samples or no elapsed time; otherwise, for example, an oldest kept
		// sample of 10000 bytes at t and a total of 16000 at t+2000 ms give 1000*6000/2000 = 3000.
		return 1000 * (totalBytes - samples.getFirst().bytes) / (lastTime - samples.getFirst().timeMillis);
	}
}
