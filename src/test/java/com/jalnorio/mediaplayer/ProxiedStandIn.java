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

	/** A loopback port where nothing listens. */
	static int deadPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A server that is down (loopback is never proxied). */
	static String deadServer() throws IOException {
		return "http://127.0.0.1:" + deadPort() + "/";
	}

	/** Makes the proxy, and so every literal host, unreachable (true) or reachable again. */
	void cutOff(boolean off) throws IOException {
		System.setProperty("http.proxyPort", String.valueOf(off ? deadPort() : server.getPort()));
	}
}
