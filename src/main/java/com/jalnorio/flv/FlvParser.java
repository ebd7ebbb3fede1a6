/*
 * Parses FLV incrementally, driven by the caller. The caller copies stream bytes into the public
 * buffer starting at bufferPos and advances bufferPos; each parse call made with a full buffer
 * performs one state step. The steps cover the file header, then the rest of the header, then
 * alternate tag header and tag data, handing each result to the Listener. position tracks the
 * stream offset of the next unit.
 */
package com.jalnorio.flv;

public class FlvParser {

	public interface Listener {
		void onTag(FlvTag tag);

		void onHeader(FlvHeader header);
	};

	public long position;

	Listener listener;
	ParseState state;
	public byte[] buffer;
	public int bufferPos;

	FlvHeader header;
	FlvTag currentTag;

	/**
	 * A nonzero start position skips the file header and expects a tag header at once, as when
	 * reading resumes partway through a stream.
	 */
	public FlvParser(long position) {
		this.position = position;
		if (position == 0) {
			state = ParseState.FILE_HEADER;
			buffer = new byte[FlvHeader.HEADER_LENGTH];
			bufferPos = 0;
		} else {
			state = ParseState.HEADER;
			buffer = new byte[FlvTag.TAG_HEADER_SIZE];
			bufferPos = 0;
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void parse() throws FlvException {
		if (bufferPos != buffer.length) {
			return;
		}
		switch (state) {
		case FILE_HEADER:
			header = new FlvHeader();
			header.data = buffer;
			if (header.isInvalid()) {
				throw new FlvException("flv header error!");
			}
			// Grows the buffer to the declared header length plus the four-byte previous-tag-size
			// field and keeps the nine bytes already read. An offset of 9 gives 13 bytes, with
			// four left to fill.
			buffer = new byte[header.getDataOffset() + 4];
			System.arraycopy(header.data, 0, buffer, 0, FlvHeader.HEADER_LENGTH);
			bufferPos = FlvHeader.HEADER_LENGTH;
			state = ParseState.FILE_HEADER_REST;
			break;
		case FILE_HEADER_REST:
			position += buffer.length;
			header.payload = buffer;
			if (listener != null) {
				listener.onHeader(header);
			}
			buffer = new byte[FlvTag.TAG_HEADER_SIZE];
			bufferPos = 0;
			state = ParseState.HEADER;
			break;
		case HEADER:
			switch (buffer[0]) {
			case FlvTag.TYPE_AUDIO:
			case FlvTag.TYPE_ENCRYPTED_AUDIO:
				currentTag = new FlvAudioTag();
				break;
			case FlvTag.TYPE_VIDEO:
			case FlvTag.TYPE_ENCRYPTED_VIDEO:
				currentTag = new FlvVideoTag();
				break;
			case FlvTag.TYPE_SCRIPT:
			case FlvTag.TYPE_ENCRYPTED_SCRIPT:
				currentTag = new FlvScriptTag();
				break;
			default:
				currentTag = new FlvTag();
			}
			currentTag.header = buffer;
			// Makes room for the whole tag, including its header and trailing size field. A data
			// size of 100 gives 115 bytes, with 104 left to read after the copied header.
			buffer = new byte[currentTag.getDataSize() + FlvTag.TAG_HEADER_SIZE + FlvTag.PREV_TAG_SIZE_LENGTH];
			System.arraycopy(currentTag.header, 0, buffer, 0, FlvTag.TAG_HEADER_SIZE);
			bufferPos = FlvTag.TAG_HEADER_SIZE;
			state = ParseState.DATA;
			break;
		case DATA:
			// The tag gets the offset of its first header byte before position moves past it.
			currentTag.position = position;
			position = position + buffer.length;
			currentTag.body = buffer;
			if (currentTag.isCorrupt()) {
				throw new FlvException("flv tag error!");
			}
			if (listener != null) {
				listener.onTag(currentTag);
			}
			currentTag = null;
			buffer = new byte[FlvTag.TAG_HEADER_SIZE];
			bufferPos = 0;
			state = ParseState.HEADER;
			break;
		}
	}
}
