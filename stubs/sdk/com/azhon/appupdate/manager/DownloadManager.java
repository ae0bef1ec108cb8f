// Replacement for the app update library (com.azhon.appupdate): the API that AppUpdateUtils calls
// (DownloadWork, download ids, listeners that take the id) is not published. A self-update first
// asks in a dialog; the download runs over HTTP off the main thread into downloadPath/apkName and
// reports to the listener on the main thread; a finished self-update opens the installer.
package com.azhon.appupdate.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private static DownloadManager s_instance;

    private Context context;
    private int lastId = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance(Context context) {
        DownloadManager manager = getInstance();
        manager.context = context;
        return manager;
    }

    public static DownloadManager getInstance() {
        if (s_instance == null) {
            s_instance = new DownloadManager();
        }
        return s_instance;
    }

    public synchronized int getDownLoadId() {
        return ++lastId;
    }

    public int getNotifyId() {
        return 1011;
    }

    /**
     * Progress reaches only the listener, and no notification is posted, unlike the library, which
     * by default shows the download in a notification.
     */
    public void download(DownloadWork work) {
        if (!work.self) {
            new Thread(() -> fetch(work)).start();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(work.apkDescription)
                .setCancelable(false)
                .setPositiveButton("更新", (d, which) -> {
                    work.configuration.getButtonClickListener().onButtonClick(0);
                    new Thread(() -> fetch(work)).start();
                });
        if (!work.configuration.isForcedUpgrade()) {
            builder.setNegativeButton("取消", (d, which) -> work.configuration.getButtonClickListener().onButtonClick(1));
        }
        builder.show();
    }

    private void fetch(DownloadWork work) {
        OnDownloadListener listener = work.configuration.getOnDownloadListener();
        mainHandler.post(() -> listener.start(work.id));
        File apk = new File(work.downloadPath, work.apkName);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(work.apkUrl).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + work.apkUrl);
            }
            long length = conn.getContentLengthLong();
            apk.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    if (percent != last) {
                        last = percent;
                        mainHandler.post(() -> listener.downloading(work.id, 100, percent));
                    }
                }
            }
            if (length <= 0) {
                mainHandler.post(() -> listener.downloading(work.id, 100, 100));
            }
            mainHandler.post(() -> {
                listener.done(work.id, apk);
                if (work.self) {
                    install(apk);
                }
            });
        } catch (IOException e) {
            mainHandler.post(() -> listener.error(work.id, e));
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
