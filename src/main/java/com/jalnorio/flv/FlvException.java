/*
 * Checked exception that FlvParser throws when a file header or a tag fails validation.
 */
package com.jalnorio.flv;

public class FlvException extends Exception {

	private static final long serialVersionUID = -8641448861789326676L;

	public FlvException(String msg) {
		super(msg);
	}

}
