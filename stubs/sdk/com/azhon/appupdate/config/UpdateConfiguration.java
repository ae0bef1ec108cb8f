// Replacement for the app update library's settings (see DownloadManager).
package com.azhon.appupdate.config;

import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;

public class UpdateConfiguration {
    /**
     * Kept but never read: this stub shows no notification, while the library's id names its
     * download notification.
     */
    private int notifyId;
    private boolean forcedUpgrade;
    private OnButtonClickListener buttonClickListener;
    private OnDownloadListener onDownloadListener;

    public UpdateConfiguration setNotifyId(int notifyId) { this.notifyId = notifyId; return this; }
    public UpdateConfiguration setForcedUpgrade(boolean forced) { forcedUpgrade = forced; return this; }
    public UpdateConfiguration setButtonClickListener(OnButtonClickListener l) { buttonClickListener = l; return this; }
    public UpdateConfiguration setOnDownloadListener(OnDownloadListener l) { onDownloadListener = l; return this; }

    public boolean isForcedUpgrade() { return forcedUpgrade; }
    public OnButtonClickListener getButtonClickListener() { return buttonClickListener; }
    public OnDownloadListener getOnDownloadListener() { return onDownloadListener; }
}
