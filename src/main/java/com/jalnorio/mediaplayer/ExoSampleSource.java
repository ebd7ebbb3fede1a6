/*
 * Feeds FLV audio and video tags, fetched by a background SegmentDownloader, to ExoPlayer as AAC
 * and AVC samples at an adjustable playback speed. prepare starts the downloader and exposes one
 * or two tracks once it reports a video header and metadata. readData then polls tags from the
 * downloader's queues, turning sequence headers into formats and other tags into samples.
 * Timestamps are rescaled by the player's speed around startPositionMs, and audio frames are
 * repeated or dropped to match that speed. A seek cancels the downloader and starts a new one at
 * the new position.
 */
package com.jalnorio.mediaplayer;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackInfo;
import com.jalnorio.flv.FlvAudioTag;
import com.jalnorio.flv.FlvVideoTag;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class ExoSampleSource implements SampleSource {

	SegmentDownloader downloader;
	ExoPlayerController player;
	long startPositionMs;

	boolean audioEnabled;
	boolean videoEnabled;
	boolean videoAvailable;
	boolean audioAvailable;
	/**
	 * Indexed by track number; a true entry makes the next readData on that track report a
	 * discontinuity.
	 */
	boolean [] formatPending = new boolean[] { false, false };
	int audioTrackIndex = -1;
	int videoTrackIndex = -1;
	int nalLength;
	boolean seeking;
	int audioFrameCount;
	long lastAudioTimeUs;
	boolean prepared;
	FlvVideoTag lastVideoFrame;
	FlvAudioTag lastAudioFrame;
	FlvAudioTag pendingAudioFrame;
	int repeatCount;
	
	ExoSampleSource(long startPositionMs, ExoPlayerController player) {
		this.seeking = false;
		this.audioEnabled = true;
		this.audioFrameCount = 0;
		this.lastAudioTimeUs = 0;
		this.videoEnabled = true;
		this.prepared = false;
		this.player = player;
		this.startPositionMs = startPositionMs;
	}
	
	/**
	 * Rescales a media timestamp around the start position by the playback speed: with
	 * startPositionMs 10000, a tag at 12000 ms and speed 2.0 map to 10000 + 2000/2 = 11000 ms,
	 * returned as 11000000 µs.
	 */
	long toTimeUs(long timeMs) {
		timeMs = (long) ((timeMs - startPositionMs) / player.getSpeed() + startPositionMs);
		long timeUs = 1000 * timeMs;
		return timeUs;
	}

	@Override
	public boolean prepare() throws IOException {
		boolean ok = false;
		if (prepared) {
			ok = true;
		}
		else {
			if (downloader == null || !downloader.isAlive()) {
				downloader = new SegmentDownloader(this, player, startPositionMs);
				downloader.start();
			}

			if (downloader.gotVideoHeader && downloader.hasMetadata) {
				audioAvailable = downloader.result.hasAudioFlag();
				videoAvailable = downloader.result.hasVideoFlag();

				// With both tracks, audio takes index 0 and video index 1; a lone track always
				// takes index 0, and an absent one gets -1.
				if (videoAvailable && audioAvailable) {
					audioTrackIndex = 0;
					videoTrackIndex = 1;
				}
				else {
					audioTrackIndex = audioAvailable ? 0 : -1;
					videoTrackIndex = videoAvailable ? 0 : -1;
				}
				ok = true;
				prepared = true;
			}
		}
		return ok;
	}

	@Override
	public int getTrackCount() {
		return (!audioAvailable && !videoAvailable)? 0 : (audioAvailable && videoAvailable)? 2 : 1;
	}

	@Override
	public TrackInfo getTrackInfo(int track) {
		if (track == audioTrackIndex) {
			return new TrackInfo("audio/mp4a-latm", 1000L * player.getDuration());
		}
		else if (track == videoTrackIndex) {
			return new TrackInfo("video/avc", 1000L * player.getDuration());
		}
		else {
			return null;
		}
	}

	@Override
	public void enable(final int track, final long positionUs) {
		// Both flags start true from the constructor, so a seek happens only when a track that was
		// disabled earlier is enabled again.
		boolean audioWereEnabled = audioEnabled;
		boolean videoWereEnabled = videoEnabled;
		if (track == audioTrackIndex) {
			audioEnabled = true;
		}
		if (track == videoTrackIndex) {
			videoEnabled = true;
		}
		if (audioWereEnabled != audioEnabled || videoWereEnabled != videoEnabled) {
			seekToUs(positionUs);
		}
	}

	@Override
	public void disable(final int track) {
		if (track == audioTrackIndex) {
			audioEnabled = false;
		}
		if (track == videoTrackIndex) {
			videoEnabled = false;
		}
	}

	@Override
	public boolean continueBuffering(final long positionUs) throws IOException {
		// Reports enough data once the download has finished or the newest downloaded timestamp,
		// rescaled, lies past the playback position.
		if (downloader.finished) {
			return true;
		}
		else {
			long bufferedTimeUs = toTimeUs(downloader.lastTimestamp);
			return bufferedTimeUs > positionUs;
		}
	}

	@Override
	public int readData(final int track, final long positionUs,
											final MediaFormatHolder formatHolder, final SampleHolder sample, boolean onlyReadDiscontinuity)
			throws IOException {
		// Any read marks the source so that a later seekToUs restarts the download even to the
		// same position.
		seeking = true;

		if (formatPending[track]) {
			formatPending[track] = false;
			return SampleSource.DISCONTINUITY_READ;
		}
		if (onlyReadDiscontinuity) {
			return SampleSource.NOTHING_READ;
		}
		// The loop retries after tags that give no output (frames repeated zero times, duplicate
		// headers, dropped video) until something can be returned.
		for (;;) {
			if (track == audioTrackIndex) {
				FlvAudioTag audioTag;
				if (repeatCount > 0 && pendingAudioFrame != null) {
					// emit the pending frame again until its repeat count is used up
					audioTag = pendingAudioFrame;					
					repeatCount--;
					if (repeatCount == 0) {
						pendingAudioFrame = null;
					}
				}
				else{
					audioTag = downloader.audioTags.poll();
					if (audioTag == null) {
						if (downloader.finished) {
							return SampleSource.END_OF_STREAM;
						}
						else {
							return SampleSource.NOTHING_READ;
						}
					}
					downloader.addBytes(-audioTag.body.length);

					if (!audioTag.isAacSequenceHeader()) {
						audioFrameCount++;
						// how often this frame is played to stretch or compress audio to the playback speed
						pendingAudioFrame = audioTag;
						// Example: at speed 0.5, frame 1 gives floor(1.5/0.5) - floor(0.5/0.5) = 3
						// - 1 = 2 plays; at speed 2, frame 1 gives floor(0.75) - floor(0.25) = 0
						// and is dropped, while frame 2 gives floor(1.25) - floor(0.75) = 1.
						repeatCount = (int) (
								Math.floor((audioFrameCount + 0.5) / player.getSpeed()) -
										Math.floor((audioFrameCount - 0.5) / player.getSpeed()));
						if (repeatCount > 0) {
							pendingAudioFrame = audioTag;
						}
						// Loops back so a frame with a positive count is sent through the repeat
						// branch; a count of zero leads to the next poll.
						continue;
					}
				}

				// Any audio tag whose sound format is not 10 ends this read with no sample.
				if (audioTag.getSoundFormat() != 10) {
					return SampleSource.NOTHING_READ;
				}
				if (audioTag.isAacSequenceHeader()) {
					// A header equal to the last one sent gives no new format.
					if (lastAudioFrame != null && Arrays.equals(lastAudioFrame.body, audioTag.body)) {
						continue;
					}
					lastAudioFrame = audioTag;

					// Sample rate and channel count are fixed at 44100 and 2 rather than read from
					// the tag; the tag data goes in as csd-0.
					MediaFormat mediaFormat = MediaFormat.createAudioFormat(
							"audio/mp4a-latm", 44100, 2);

					ByteBuffer buf = ByteBuffer.allocate(1 * 1024);
					audioTag.writeData(buf);
					mediaFormat.setByteBuffer("csd-0", buf);
					buf.flip();

					formatHolder.format = com.google.android.exoplayer.MediaFormat
							.createFromFrameworkMediaFormatV16(mediaFormat);
					return SampleSource.FORMAT_READ;
				}
				if (sample.data != null) {
					sample.size = audioTag.writeData(sample.data);
				} else {
					sample.size = 0;
				}
				sample.timeUs = toTimeUs(audioTag.getTimestamp());
				sample.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
				sample.decodeOnly = false;
				return SampleSource.SAMPLE_READ;
			}
			if (track == videoTrackIndex) {
				FlvVideoTag videoTag = downloader.videoTags.poll();
				if (videoTag == null) {
					if (downloader.finished) {
						return SampleSource.END_OF_STREAM;
					}
					else {
						return SampleSource.NOTHING_READ;
					}
				}
				downloader.addBytes(-videoTag.body.length);

				// Video tags with a codec id other than 7 are discarded, and the next one is read.
				if (videoTag.getCodecId() != 7) {
					continue;
				}
				// Packet type 1 tags become samples and type 0 tags become format changes; any
				// other type, or a type 0 header equal to the last, is consumed with no output.
				if (videoTag.getAvcPacketType() == 1) {
					// skip frames that are already late or follow the previous one too closely
					if (videoTag.isIdrFrame()) {
						// Only IDR frames are tested: one is dropped if its presentation time plus
						// 40 ms, rescaled, is already behind positionUs, or if its timestamp is
						// less than 40 ms times the speed after the last emitted video tag.
						if (toTimeUs(videoTag.getTimestamp() + videoTag.getAvcCompositionTimeOffset() + 40) < positionUs
								|| videoTag.getTimestamp() - lastAudioTimeUs < 40 * player.getSpeed()) {
							continue;
						}
					}
					// Holds the timestamp in ms of the last emitted video tag, used by the spacing
					// test above.
					lastAudioTimeUs = videoTag.getTimestamp();
					if (sample.data != null) {
						sample.size = videoTag.writeNalus(sample.data, nalLength);
					} else {
						sample.size = 0;
					}


					sample.timeUs = toTimeUs(videoTag.getTimestamp() + videoTag.getAvcCompositionTimeOffset());
					sample.decodeOnly = false;
					if (videoTag.getFrameType() == 1) {
						sample.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
					}
					return SampleSource.SAMPLE_READ;
				}
				else if (videoTag.getAvcPacketType() == 0
						&& (lastVideoFrame == null || !Arrays.equals(lastVideoFrame.body, videoTag.body))) {
					lastVideoFrame = videoTag;
					nalLength = videoTag.getNaluLengthSize();

					SpsParser sps = new SpsParser(
					videoTag.getAvcDecoderConfig());

					MediaFormat mf = MediaFormat.createVideoFormat(
							"video/avc", sps.width, sps.height);

					ByteBuffer buf = ByteBuffer.allocate(1 * 1024);
					videoTag.writeNalus(buf);
					mf.setByteBuffer("csd-0", buf);

					mf.setInteger("max-input-size", sps.width * sps.height);
					
					buf.flip();

					formatHolder.format = com.google.android.exoplayer.MediaFormat
							.createFromFrameworkMediaFormatV16(mf);
					return SampleSource.FORMAT_READ;
				}
			}
		}
	}

	@Override
	public void seekToUs(final long timeUs) {
		// Before any read, a seek to the current start position is ignored; otherwise every seek
		// clears the per-stream state and restarts the download from the new position.
		if (seeking || startPositionMs != timeUs/1000) {
			startPositionMs = timeUs/1000;

			formatPending[0] = true;
			formatPending[1] = true;
			lastAudioFrame = null;
			lastVideoFrame = null;
			lastAudioTimeUs = 0;
			pendingAudioFrame = null;
			repeatCount = 0;

			if (downloader != null && downloader.isAlive()) {
				downloader.cancel();
				downloader = null;
			}
			downloader = new SegmentDownloader(this, player, startPositionMs);
			downloader.start();
			
			seeking = false;
		}
	}

	@Override
	public long getBufferedPositionUs() {
		if (downloader.finished) {
			// end of track
			return -3L;
		}
		else {
			return toTimeUs(downloader.lastTimestamp);
		}
	}

	@Override
	public void release() {
		if (downloader != null && downloader.isAlive()) {
			downloader.cancel();
			downloader = null;
		}
	}

	/**
	 * Returns 0 when no downloader thread is running, otherwise the value from its speedCounter.
	 */
	public long getBufferedMs() {
		if (downloader != null && downloader.isAlive()) {
			return downloader.speedCounter.getSpeed();
		}
		return 0;
	}
	
	public ServerListLoader getLoader() {
		return downloader;
	}
}
