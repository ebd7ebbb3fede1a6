package com.zaldevo.imooc.logic.utils;

import com.zaldevo.base.log.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a crash log to the server's log endpoint. Blocking: call it off the main thread.
 */
public class LogUploader {

	/** POSTs title and content as a UTF-8 form; returns the HTTP status, or -1 on error. */
	public static int upload(String content, String title) {
		HttpURLConnection conn = null;
		try {
			String body = "title=" + URLEncoder.encode(String.valueOf(title), "UTF-8") + "&content="
					+ URLEncoder.encode(String.valueOf(content), "UTF-8");
			conn = (HttpURLConnection) new URL(AppConfig2.getInstance().logUploadUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			Logger.debug("LogUploader", "log upload status " + code);
			return code;
		} catch (Exception e) {
			Logger.error("LogUploader", "log upload failed: " + e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
