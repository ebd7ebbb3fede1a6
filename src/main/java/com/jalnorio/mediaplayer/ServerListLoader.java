/*
 * Background thread base that gets a rotation of stream servers. It either takes the player's
 * urlResolver or fetches a JSON server list through the player's server selector, moving to
 * another server after each failure. Each fetch and each retry loop stops early once the player is
 * prepared or cancel has been called. cancel also interrupts the thread, so a pending sleep ends.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerListLoader extends Thread {
	ServerRotation servers;
	ExoPlayerController player;
	public static final int CONNECT_TIMEOUT_MS = 1000;
	public static final int RETRY_DELAY_MS = 1000;
	volatile boolean cancelled = false;
	
	/**
	 * Drops empty and "." parts and lets ".." remove the previous part, so "/a/./b/../c" gives
	 * "a/c"; a ".." with nothing left to remove throws NoSuchElementException.
	 */
	public static String normalizePath(String path) {
		String [] components = path.split("/");
		LinkedList<String> list = new LinkedList<String>();
		for (String comp : components) {
			if (comp.isEmpty() || comp.equals(".")) {
				continue;
			}
			if (comp.equals("..")) {
				list.pop();
			}
			else {
				list.push(comp);
			}
		}
		String res;
		if (list.size() == 0) {
			res = "";
		}
		else {
			// push adds at the head, so the array is in reverse order and is joined from its last
			// element back to the first.
			String [] arr = list.toArray(new String[] {});
			res = arr[arr.length-1];
			for (int i = arr.length-2; i >=0; i--) {
				res += "/" + arr[i];
			}
		}
		return res;
	}

	JSONObject fetchJson(String url) {
		HttpURLConnection c = null;
		InputStream is = null;
		// Every failure gives null: a prepared player or cancellation, a non-200 reply, a body
		// over 1 MiB, reading for more than 2000 ms, or an IO or JSON error.
		if (player.isPrepared() || cancelled) {
			return null;
		}
		
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(CONNECT_TIMEOUT_MS);
			c.setReadTimeout(CONNECT_TIMEOUT_MS);
			
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			
			if (player.isPrepared() || cancelled) {
				return null;
			}
			
			is = c.getInputStream();
			if (player.isPrepared() || cancelled) {
				return null;
			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			long t0 = System.currentTimeMillis();
			for (;;) {
				byte [] buf = new byte[1024];
				int rlen = is.read(buf);
				if (rlen == -1) {
					break;
				}
				os.write(buf, 0, rlen);
				
				if (player.isPrepared() || cancelled) {
					return null;
				}

				if (os.size() > 1024*1024) {
					return null;
				}
				
				if (System.currentTimeMillis() - t0 > 2000) {
					Log.d("JalnorioMediaPlayer", "LoadTimeout:" + url);
					return null;
				}

			}
			return new JSONObject(os.toString());
		} catch (IOException e) {
			Log.d("JalnorioMediaPlayer", "IOException:" + url);
		}
		catch (JSONException ex2) {
			Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex2));
		}
		finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
			if (c != null) c.disconnect();
		}
		return null;
	}

	void loadServers(String path) throws InterruptedException {
		while (servers == null) {
			if (player.urlResolver != null) {
				servers = player.urlResolver;
				break;
			}

			// Each failed attempt moves the selector to its next server, then waits RETRY_DELAY_MS
			// before trying again.
			String fullUrl = player.getServerSelector().buildUrl(normalizePath(path));
			JSONObject s = fetchJson(fullUrl);
			
			if (player.isPrepared() || cancelled) {
				break;
			}
			
			if (s == null) {
				player.getServerSelector().nextServer();
			}
			else {
				try {
					JSONArray serverArray = s.getJSONArray("servers");
					String [] urls = new String[serverArray.length()];
					for (int i = 0; i < serverArray.length(); i++) {
						urls[i] = "http://stream." + serverArray.getString(i) + "/";
					}
					servers = new ServerRotation(player, urls);
					break;
				} catch (JSONException ex) {
					Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
					player.getServerSelector().nextServer();
				}
				
			}
			
			if (player.isPrepared() || cancelled) {
				break;
			}
			Thread.sleep(RETRY_DELAY_MS);
		}
	}	

	public void cancel() {
		cancelled = true;
		interrupt();
	}
	
	@Override
	public void finalize() {
		// Garbage collection of the loader cancels it as well.
		cancel();
		try {
			super.finalize();
		} catch (Throwable e) {
		}		
	}
}
