/*
 * Handles the download-finished broadcast: it reads the download id from the intent, asks
 * DownloadManager whether that download succeeded, and if so passes the fixed ruicher.apk path in
 * the app's external downloads directory to the installer.
 */
package com.pelsatra.ruicher.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.util.DownloadHelper;
import com.pelsatra.ruicher.util.InstallUtil;

import java.io.File;

/**
 * 监听下载完成广播
 */
public class DownloadFinishReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取下载的文件id
        long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // 自动安装apk
        File saveFile = new File(
                RuicherApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "ruicher.apk"
        );
        DownloadHelper.getInstance().queryDownloadStatusById(downLoadId);
        // Stops without installing when the id is -1, the service or cursor is missing, no row
        // matches, or the status is not successful.
        if (!isDownloadSuccessful(context, downLoadId)) {
            return;
        }
        // The path comes from the fixed file name, not from the download record.
        String apkPath = saveFile.getPath();
        InstallUtil.install(RuicherApplication.getInstance(), apkPath);

    }

    private boolean isDownloadSuccessful(Context context, long downloadId) {
        if (downloadId == -1) {
            return false;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return false;
        }
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // getColumnIndex gives -1 for a missing column, so the index check keeps getInt from
            // reading an invalid column.
            return statusIndex >= 0 && cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            // Closing here releases the cursor on every path after the null check, including the
            // early false return.
            cursor.close();
        }
    }
}
