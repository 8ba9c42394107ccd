package com.pelsatra.ruicher.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileSetting {
	/** Saves the bitmap as JPEG at path and returns the file. */
	public static File saveBitmapFile(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
		return file;
	}
}
