/*
 * The parser's steps in order: file header, rest of header, then tag header and tag data
 * repeating.
 */
package com.jalnorio.flv;

public enum ParseState {
	FILE_HEADER,
	FILE_HEADER_REST,
	HEADER,
	DATA
}
