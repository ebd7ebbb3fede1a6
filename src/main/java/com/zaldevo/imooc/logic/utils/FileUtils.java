package com.zaldevo.imooc.logic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.zaldevo.imooc.logic.config.ConfigStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the app: sizes, storage roots and downloaded files.
 */
public class FileUtils {

	/** Bytes as "B", "KB", "MB" or "GB" text with up to two decimals: 1536 gives "1.5KB". */
	public static String formatSize(long bytes) {
		DecimalFormat df = new DecimalFormat("#.##");
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024L * 1024) {
			return df.format(bytes / 1024.0) + "KB";
		} else if (bytes < 1024L * 1024 * 1024) {
			return df.format(bytes / (1024.0 * 1024)) + "MB";
		}
		return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static String formatFileSize(long bytes) {
		return formatSize(bytes);
	}

	/**
	 * Storage roots: [0] the app's own storage (external files dir, or internal files dir when
	 * there is none), [1] a second external volume when present, else the same as [0].
	 */
	public static String[] getStoragePaths(Context context) {
		List<String> paths = new ArrayList<String>();
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir != null) {
					paths.add(dir.getAbsolutePath());
				}
			}
		}
		if (paths.isEmpty()) {
			paths.add(context.getFilesDir().getAbsolutePath());
		}
		if (paths.size() == 1) {
			paths.add(paths.get(0));
		}
		return paths.toArray(new String[paths.size()]);
	}

	/** True when the user picked a storage root other than the default one. */
	public static boolean isCustomStorage(Context context) {
		return !ConfigStore.getStorageDir(context).equals(getStoragePaths(context)[0]);
	}

	public static long getAvailableBytes(String path) {
		try {
			File dir = existingParent(path);
			return new StatFs(dir.getAbsolutePath()).getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getAvailableSize(String path) {
		return getAvailableBytes(path);
	}

	public static long getTotalSize(String path) {
		try {
			File dir = existingParent(path);
			return new StatFs(dir.getAbsolutePath()).getTotalBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	private static File existingParent(String path) {
		File dir = new File(path == null ? Environment.getExternalStorageDirectory().getPath() : path);
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir == null ? new File("/") : dir;
	}

	public static boolean checkFileExists(String path, Context context) {
		return path != null && path.length() > 0 && resolveFile(path, context).exists();
	}

	/** True when the named file exists, as an absolute path or under the download folder. */
	public static boolean isFileDownloaded(String fileName, Context context) {
		return checkFileExists(fileName, context);
	}

	public static boolean isDirectoryValid(String dir, Context context) {
		return dir != null && dir.length() > 0 && resolveFile(dir, context).isDirectory();
	}

	/** A bare file name is taken to be in the download folder; absolute paths stay. */
	public static String resolveFilePath(String fileName) {
		if (fileName == null) {
			return null;
		}
		if (fileName.startsWith("/") || fileName.contains("://")) {
			return fileName;
		}
		return ConfigStore.getDownloadPath(null) + File.separator + fileName;
	}

	private static File resolveFile(String path, Context context) {
		if (path.startsWith("/")) {
			return new File(path);
		}
		return new File(ConfigStore.getDownloadPath(context), path);
	}

	/** Moves a file, creating the target folder; false when it could not be moved. */
	public static boolean renameFile(String oldPath, String newPath) {
		if (oldPath == null || newPath == null || oldPath.equals(newPath)) {
			return false;
		}
		File from = new File(oldPath);
		if (!from.exists()) {
			return false;
		}
		File to = new File(newPath);
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return from.renameTo(to);
	}

	/** Writes the bitmap to path as JPEG; false when there is no bitmap or the write fails. */
	public static boolean saveFile(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
