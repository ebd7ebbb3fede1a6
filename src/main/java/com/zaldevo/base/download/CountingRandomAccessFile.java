/*
 * RandomAccessFile that keeps a running total of the bytes passed through the three-argument
 * write, adding each count only after the parent write returns.
 */
package com.zaldevo.base.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 此方法便于down计数，重写RandomAccessFile类
 */
public class CountingRandomAccessFile extends RandomAccessFile {

	private int bytesWritten = 0;

	public CountingRandomAccessFile(File file, String mode)
			throws FileNotFoundException {
		super(file, mode);

	}

	@Override
	public void write(byte[] buffer, int offset, int count)
			throws IOException {
		super.write(buffer, offset, count);
		// Added after super.write, so a write that throws is not counted.
		this.bytesWritten += count;
	}

	public static interface WriteListener {
		public void onBytesWritten(int t);
	}
}
