/*
 * Runs a thread that waits until a server list for its URL has been loaded, then passes it once to
 * a listener and ends. While the player reports prepared it only sleeps, and after cancel no list
 * is delivered.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

public class UrlFetchThread extends ServerListLoader {

    UrlListener listener;
    String url;

    public UrlFetchThread(ExoPlayerController player, String url, UrlListener listener)
    {
        this.player = player;
        this.listener = listener;
        this.url = url;
    }

    public void run() {

        while (!this.cancelled) {
            try {
                if (player.isPrepared())
                    sleep(1000);
                else if (this.servers == null)
                    loadServers(normalizePath(url));
                else {

                    // Reads the field once so that the null check and the call use the same
                    // reference even if cancel clears it in between.
                    UrlListener current = listener;
                    if (current != null)
                        current.onUrlLoaded(this.servers);

                   // Ends after one delivery whether or not a listener was still set.
                   break;
                }


            }
            catch (InterruptedException e) {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void cancel() {
        // Cleared before the inherited cancel so a pass already past the loop check skips the
        // callback.
        listener = null;

        super.cancel();
    }

    interface UrlListener
    {
        void onUrlLoaded(ServerRotation urls);
    }


}
