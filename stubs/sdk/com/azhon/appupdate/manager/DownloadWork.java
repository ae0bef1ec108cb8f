// Replacement for the app update library's download order (see DownloadManager).
package com.azhon.appupdate.manager;

import com.azhon.appupdate.config.UpdateConfiguration;

public class DownloadWork {
    public int id;
    public int smallIcon;
    public String apkDescription;
    public String apkName;
    public String apkUrl;
    public int apkVersionCode;
    public boolean self;
    public String appName;
    public UpdateConfiguration configuration;
    public String downloadPath;
}
