// Replacement for the app update library (com.azhon.appupdate), whose API is not published; see
// DownloadManager. 0: the update button, 1: the cancel button.
package com.azhon.appupdate.listener;

public interface OnButtonClickListener {
    void onButtonClick(int id);
}
