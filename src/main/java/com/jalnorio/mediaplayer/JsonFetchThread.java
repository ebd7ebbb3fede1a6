/*
 * Fetches a JSON document for the player's source URL through a server list and gives the first
 * successful result to a listener, then the thread ends. Each pass sleeps while the player is
 * prepared, loads the server list when there is none, and otherwise tries the current server. A
 * failed fetch moves to another server or drops the list so it is reloaded.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import org.json.JSONObject;

class JsonFetchThread extends ServerListLoader {

    JsonListener listener;

    public JsonFetchThread(ExoPlayerController player, JsonListener listener)
    {
        this.player = player;
        this.listener = listener;
    }

    public void run() {

        while (!this.cancelled) {
            try {
                if (player.isPrepared())
                    sleep(1000);
                else if (this.servers == null)
                    loadServers(player.getSourceUrl());
                else {
                    JSONObject result = fetchJson(this.servers.buildUrl(normalizePath(player.getSourceUrl())));

                    // Checked after the blocking fetch so a cancel during the request ends the
                    // loop without calling the listener, which cancel sets to null.
                    if (cancelled)
                        break;

                    if (result != null) {
                        servers.unblacklistCurrent();
                        try {
                            listener.onJsonLoaded(result);
                        }
                        catch (Exception e) {
                            Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
                            // An exception thrown by the listener is logged and the fetch is
                            // repeated on the next pass instead of ending the thread.
                            continue;
                        }
                        break;
                    }
                    else {
                        if (!player.isPrepared()) {
                            // With a server selector present and the last server failed, the list
                            // is discarded so the next pass loads it again.
                            if (player.getServerSelector() == null || !this.servers.isLastServer())
                                this.servers.blacklistAndAdvance();
                            else
                                this.servers = null;
                        }

                        sleep(1000);
                    }
                }


            }
            catch (InterruptedException e) {
                Log.d("JalnorioMediaPlayer", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void cancel() {
        listener = null;

        super.cancel();
    }

    interface JsonListener
    {
        void onJsonLoaded(JSONObject json);
    }


}
