// Replacement for the app update library's download listener (see DownloadManager).
package com.azhon.appupdate.listener;

import java.io.File;

public interface OnDownloadListener {
    void start(int downloadId);
    void downloading(int downloadId, int max, int progress);
    void done(int downloadId, File apk);
    void cancel(int downloadId);
    void error(int downloadId, Exception e);
}
