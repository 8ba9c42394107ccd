package com.pelsatra.ruicher.util;

import com.pelsatra.ruicher.config.RuicherConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** Size in bytes, 0 when missing. */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** Whole file as text, "" when it cannot be read. */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.exists()) return "";
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] b = new byte[(int) file.length()];
			int n = 0;
			while (n < b.length) {
				int r = in.read(b, n, b.length - n);
				if (r < 0) break;
				n += r;
			}
			return new String(b, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Appends one line to the app log file (LogUtils.logfileName). */
	public static void appendLogText2File(String text) {
		try {
			write(new File(LogUtils.logfileName), StringUtil.getCurrentDate() + " " + text + LogUtils.LS, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes text to fileName in the app's folder (RuicherConfig.FILE_ROOT), replacing it. */
	public static void exportLogText2File(String text, String fileName) throws IOException {
		write(new File(RuicherConfig.FILE_ROOT, fileName), text, false);
	}

	private static void write(File file, String text, boolean append) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file, append)) {
			out.write(text.getBytes());
		}
	}
}
