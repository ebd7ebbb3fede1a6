package com.zaldevo.imooc.logic.service;

/**
 * Work run by an AsyncJob. doInBackground runs on a worker thread; the other two run on the main
 * thread and do nothing unless overridden.
 */
public abstract class CacheTaskCallback {

	public abstract String doInBackground(AsyncJob job);

	public void onPostExecute(String result) {
	}

	public void onProgressUpdate(Integer progress) {
	}
}
