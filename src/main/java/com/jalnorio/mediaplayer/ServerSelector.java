/*
 * Rotates through a list of server base URLs and builds request URLs against the current one. The
 * current server is saved in shared preferences so a new selector starts from the server used
 * last.
 */
package com.jalnorio.mediaplayer;

import android.content.SharedPreferences;

class ServerSelector {

    String[] servers;

    ExoPlayerController player;
    int currentIndex = 0;

    ServerSelector(ExoPlayerController player, String[] servers)
    {
        this.servers = servers;
        this.player = player;

        String prev = this.player.getPrefs().getString("last_search_server", "");

        // When the saved server appears more than once, the last match wins; with no match the
        // index stays 0.
        if (!prev.isEmpty()){
            for (int i=0; i < this.servers.length; i++) {
                if (servers[i].equals(prev))
                    this.currentIndex = i;
            }
        }
    }

    public String buildUrl(String path)
    {
        // The path is appended as given, without URL encoding.
        return servers[currentIndex] + "?path=" + path;
    }

    public void nextServer()
    {
        // Wraps to the first server after the last: with 3 servers, index 2 becomes 0. An empty
        // array makes the modulo throw ArithmeticException.
        currentIndex = (currentIndex + 1) % servers.length;

        SharedPreferences.Editor e = player.getPrefs().edit();
        e.putString("last_search_server", servers[currentIndex]);
        e.apply();
    }
}
