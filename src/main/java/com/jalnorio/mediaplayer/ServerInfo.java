/*
 * Holds a server URL, its progress, and a position starting at -1.
 */
package com.jalnorio.mediaplayer;

class ServerInfo {
	long position = -1;
	String url;
	double progress;
}
