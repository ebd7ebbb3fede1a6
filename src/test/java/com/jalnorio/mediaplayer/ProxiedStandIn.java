package com.jalnorio.mediaplayer;

import cn.com.calvotra.mooc.TestServer;

import java.io.IOException;
import java.net.ServerSocket;

import standin.server.StandInServer;

/**
 * The stand-in server for the player's literal hosts (N.searchvideo.example, stream.HOST): starts it
 * and points the JVM proxy setting (http.proxyHost/http.proxyPort) at it; close() puts the old
 * settings back and stops it.
 */
final class ProxiedStandIn {

	final StandInServer server;
	private final String oldHost = System.getProperty("http.proxyHost");
	private final String oldPort = System.getProperty("http.proxyPort");

	ProxiedStandIn() throws Exception {
		server = TestServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	void close() {
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
		server.stop();
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** A loopback address where nothing listens (loopback is never proxied): a server that is down. */
	static String deadServer() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
	}
}
