/*
 * Appends UTF-8 lines to files under external storage. The method is synchronized, so lines from
 * concurrent calls through this class don't interleave, and I/O errors are printed rather than
 * thrown.
 */
package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileLogUtil {
	/**
	 * 在外部存储的 relPath 文件末尾追加一行（目录不存在时创建）
	 */
	public static synchronized void writeLog(String relPath, String text) {
		File file = new File(Environment.getExternalStorageDirectory(), relPath);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file, true);
			try {
				out.write((text + "\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
