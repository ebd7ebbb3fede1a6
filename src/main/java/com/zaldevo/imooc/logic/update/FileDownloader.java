package com.zaldevo.imooc.logic.update;

/**
 * Download of one file, seen from the side that shows its progress.
 */
public class FileDownloader {

	/** Called on the main thread while a file downloads. */
	public interface DownloadListener {
		/** The file's size in bytes, once known. */
		void setMaxProgress(int size);

		/** current of total bytes are in; str is the same as a percentage. */
		void onProgress(int total, int current, String str);

		/** The whole file is at path. */
		void onDownloadFinished(String path);
	}
}
