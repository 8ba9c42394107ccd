/*
 * Lazily created singleton that enqueues downloads with the system DownloadManager and looks up
 * their status later. startDownloading returns the id that queryDownloadStatusById filters on, and
 * both fetch the service from the application each call.
 */
package com.pelsatra.ruicher.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.pelsatra.ruicher.config.RuicherApplication;

/**
 * Downloads through the system DownloadManager into the app's external Download folder;
 * DownloadFinishReceiver installs the result.
 */
public class DownloadHelper {
	private static DownloadHelper instance;

	public static synchronized DownloadHelper getInstance() {
		if (instance == null) {
			instance = new DownloadHelper();
		}
		return instance;
	}

	private DownloadManager manager() {
		return (DownloadManager) RuicherApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/** Returns the download id. */
	public long startDownloading(String url, String mimeType, String fileName) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimeType);
		// The notification stays visible after the download completes, not only while it runs.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(RuicherApplication.getInstance(), Environment.DIRECTORY_DOWNLOADS, fileName);
		return manager().enqueue(request);
	}

	/** DownloadManager.STATUS_* of the download, -1 when unknown. */
	public int queryDownloadStatusById(long id) {
		// Stays -1 when the query yields no cursor or no row for the id, for example when the
		// download was removed.
		int status = -1;
		Cursor cursor = manager().query(new DownloadManager.Query().setFilterById(id));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
			cursor.close();
		}
		LogUtils.e("DownloadHelper", "download " + id + " status = " + status);
		return status;
	}
}
