/*
 * Holds one downloaded byte range of a stream, identified by key and start offset.
 */
package com.jalnorio.mediaplayer;

public class Segment {
	long startOffset;
	String key;
	byte [] data;
	
	Segment(byte [] data, String key, long startOffset) {
		this.startOffset = startOffset;
		this.key = key;
		this.data = data;
	}
}
