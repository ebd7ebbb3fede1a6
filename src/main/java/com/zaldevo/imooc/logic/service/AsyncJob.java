package com.zaldevo.imooc.logic.service;

import android.os.AsyncTask;

/**
 * AsyncTask that hands its three steps to a CacheTaskCallback. The Integer parameters passed to
 * execute are not used by the callback.
 */
public class AsyncJob extends AsyncTask<Integer, Integer, String> {

	private final CacheTaskCallback callback;

	public AsyncJob(CacheTaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return callback.doInBackground(this);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values != null && values.length > 0) {
			callback.onProgressUpdate(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onPostExecute(result);
	}

	/** Public entry for the callback, which cannot reach AsyncTask's protected publishProgress. */
	public void publishProgress(int progress) {
		super.publishProgress(new Integer[] { progress });
	}
}
