package com.zaldevo.imooc.logic.update;

/**
 * What UpdateDownloader asks of the download it shows: stop it, or take the finished file.
 */
public interface DownloadManager {

	void cancel();

	void handleDownloadedFile(String path);
}
