/*
 * Cycles through stream base URLs with blacklisted servers moved to the end, and reports bad or
 * recovered servers to the player's stats tracker.
 */
package com.jalnorio.mediaplayer;

import java.util.Vector;

class ServerRotation {
	String [] urls;
	int currentIndex = 0;
	ExoPlayerController player;

	ServerRotation(ExoPlayerController player, String[] urls, int offset) {
		this.player = player;
		
		// offset indexes the reordered array, not the input order.
		this.currentIndex = offset;

		this.urls = new String[urls.length];

		// partition - first copy the servers that are not blacklisted
		int n = 0;
		// Order is kept within each group: with [A, B, C] and B blacklisted, the array becomes [A,
		// C, B].
		Vector<String> black = new Vector<String>();
		for (String s : urls) {
			if (!this.player.getStatsTracker().isBlackListed(s)) {
				this.urls[n++] = s;
			}
			else {
				// copy bad server urls to a separate vector				
				black.add(s);
			}
		}
		// then append the blacklisted servers
		for (String s : black) {
			this.urls[n++] = s;
		}
	}
	
	ServerRotation(ExoPlayerController player, String[] urls) {
		this(player, urls, 0);
	}
	
	public String buildUrl(String lochash) {
		return urls[currentIndex] + lochash;
	}

	public void blacklistAndAdvance() {
		String bad_server = urls[currentIndex];
		player.getStatsTracker().addBlackServer(bad_server);
		// Wraps to index 0 after the last server.
		currentIndex = (currentIndex + 1) % urls.length;
	}

	public void unblacklistCurrent() {
		player.getStatsTracker().removeBlackServer(urls[currentIndex]);
	}
	
	public boolean isLastServer() {
		return currentIndex+1 == urls.length;
	}
}
