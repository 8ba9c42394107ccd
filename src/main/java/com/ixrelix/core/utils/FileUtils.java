/*
 * Static helpers that check, create and delete paths through java.io.File, holding no state.
 */
package com.ixrelix.core.utils;

import java.io.File;

public class FileUtils {

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** Creates the directory and its parents. */
	public static File creatSDDir(String dirPath) {
		File dir = new File(dirPath);
		dir.mkdirs();
		return dir;
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Only plain files are deleted; a directory or missing path returns false without trying.
		return file.isFile() && file.delete();
	}

	/** Deletes the directory with everything in it. */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		// Children go first because File.delete fails on a non-empty directory; their own results
		// are ignored, so any failure shows only here.
		return dir.delete();
	}
}
