/*
 * Starts gallery pick, camera capture and square crop activities for a result; the caller's
 * onActivityResult matches the request codes and reads the image. Camera output goes to tempFile
 * and crop output to uritempFile, both fixed files under FILE_ROOT that each new call overwrites.
 */
package com.pelsatra.ruicher.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelsatra.ruicher.config.RuicherConfig;

import java.io.File;

/**
 * Request codes: 10 gallery, 11 camera (image in tempFile), 12 crop (image in uritempFile).
 */
public class PhotoUtil {
	public static File tempFile = new File(RuicherConfig.FILE_ROOT, "photo_temp.jpg");
	public static Uri uritempFile = Uri.fromFile(new File(RuicherConfig.FILE_ROOT, "photo_crop.jpg"));

	public static void gallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 10);
	}

	public static void camera(Activity activity) {
		// The camera app writes into tempFile, so its folder must exist before launching.
		tempFile.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		activity.startActivityForResult(intent, 11);
	}

	public static void crop(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect with a 300x300 output gives a square image; return-data also asks for it
		// inline, besides the file at uritempFile.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, 12);
	}
}
