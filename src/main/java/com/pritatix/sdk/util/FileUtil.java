/*
 * Keeps SDK data as whole UTF-8 files in one external-storage directory, with every path resolved
 * through dataFile. A save replaces the previous content rather than appending, and a missing file
 * reads as an empty string.
 */
package com.pritatix.sdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SDK 数据文件，保存在外部存储的 vendorSdk/data 目录下
 */
public class FileUtil {
	private static final String DATA_DIR = "vendorSdk/data";

	/**
	 * 保存（覆盖）数据文件
	 */
	public static void savePritatixData(String data, String fileName) throws IOException {
		File file = dataFile(fileName);
		// If the directory still does not exist afterwards, opening the stream throws
		// FileNotFoundException, which reaches the caller as an IOException.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * 读取数据文件，文件不存在时返回空字符串
	 */
	public static String loadPritatixData(String fileName) throws IOException {
		File file = dataFile(fileName);
		if (!file.exists()) {
			return "";
		}
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are decoded only after the whole file is read, so a multi-byte character split
			// across two 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void deletePritatixFile(String fileName) {
		dataFile(fileName).delete();
	}

	private static File dataFile(String fileName) {
		return new File(new File(Environment.getExternalStorageDirectory(), DATA_DIR), fileName);
	}
}
