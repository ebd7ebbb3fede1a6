/*
 * Uploads one local file as a multipart/form-data request on a background thread, reporting
 * percentage progress and a result text. doInBackground forwards its varargs to upload,
 * onProgressUpdate forwards to updateProgress and onPostExecute forwards to onResult. The last two
 * are empty hooks for subclasses, and upload can be overridden too.
 */
package com.jalnorio.app.misc;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadTask extends AsyncTask<String, Integer, String> {

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {
		return upload(params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	@Override
	protected void onPostExecute(String result) {
		onResult(result);
	}

	protected void onResult(String result) {
	}

	protected void updateProgress(Integer... values) {
		
	}

	/**
	 * params must hold at least three entries: the file path, the target URL, and a loginType
	 * value appended unencoded as the only query parameter. The result stays at the failure text
	 * unless every step up to reading the first response line succeeds.
	 */
	protected String upload(String... params) {
		String resultStr = "上传失败";
		String path = params[0];
		String url = params[1];
		String loginType = params[2];
		HttpURLConnection connection = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		try {
			connection = (HttpURLConnection) new URL(url
					+ "?loginType=" + loginType).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(6000);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			String BOUNDARY = "******"; // 定义数据分隔线
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			dos = new DataOutputStream(
					connection.getOutputStream());
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			// The part is named "file", and its filename is the text after the last slash, so
			// /sdcard/a/b.mp4 gives b.mp4.
			dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ path.substring(path.lastIndexOf("/") + 1) + "\"" + "\r\n");
			dos.writeBytes("\r\n");
			fis = new FileInputStream(path);
			int currentSize = 0;
			long fileSize = fis.available();
			Log.d("文件大小", String.valueOf(fileSize));
			byte[] buffer = new byte[80 * 1024];
			int count;
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
				currentSize += count;
				// Progress is the percent of bytes sent, so 40960 of 81920 gives 50. An empty file
				// never enters the loop, so no progress is published for it.
				publishProgress((int) ((float) currentSize / fileSize * 100));
			}
			fis.close();
			dos.writeBytes("\r\n");
			dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			dos.flush();
			InputStream is = connection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			br.readLine();
			dos.close();
			is.close();
			resultStr = "上传成功";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception ignored) { }
			}
			if (dos != null) {
				try { dos.close(); } catch (Exception ignored) { }
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return resultStr;
	}
}
