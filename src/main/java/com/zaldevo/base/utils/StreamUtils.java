/*
 * Drains a stream into memory in 4 KB chunks and decodes all of it as one UTF-8 string.
 */
package com.zaldevo.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class StreamUtils {

	/**
	 * 按 UTF-8 读完整个流并关闭它
	 */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// The stream is closed even when a read fails, and the exception still propagates.
			in.close();
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
