/*
 * Keeps a capped list of server URLs marked bad and stores it in shared preferences as one
 * comma-joined string. Adding or removing a URL rewrites the stored string, and lookups scan the
 * in-memory list.
 */
package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

import java.util.LinkedList;

public class BlackServerList {
	ExoPlayerController player;
	LinkedList<String> blackServers;
	final static String SEPARATOR = ",";
	final static int MAX_SIZE = 8;

	BlackServerList(ExoPlayerController player) {
		this.player = player;

		blackServers = new LinkedList<String>();
		String list_str = player.getPrefs().getString("black_server_list", "");
		// Empty pieces from the split are skipped, so a missing preference gives an empty list.
		for (String b : list_str.split(SEPARATOR)) {
			if (!b.isEmpty()) {
				blackServers.offer(b);
			}
		}
	}
	
	synchronized void addBlackServer(String url) {
		if (!isBlackListed(url)) {
	 		blackServers.offer(url);
			// The oldest entry goes first, so after a ninth distinct URL the list holds the last
			// eight added.
			if (blackServers.size() > MAX_SIZE) {
				blackServers.poll();
			}
			save();
		}
	}

	synchronized void removeBlackServer(String url) {
		if (isBlackListed(url)) {
			blackServers.remove(url);
			save();
		}
	}

	synchronized void save() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String b : blackServers) {
			if (first) {
				first = false;
			}
			else {
				sb.append(SEPARATOR);
			}
			sb.append(b);
		}
		SharedPreferences.Editor edit = player.getPrefs().edit();
		edit.putString("black_server_list", sb.toString());
		edit.apply();
	}
	
	synchronized boolean isBlackListed(String url) {
		return blackServers.indexOf(url) >= 0;
	}
}
