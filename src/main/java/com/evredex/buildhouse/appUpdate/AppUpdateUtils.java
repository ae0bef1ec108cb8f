/*
 * Compares the installed version code with a supplied one, and either calls WXHelper.wxLogin or
 * starts a download of the newer APK through the azhon DownloadManager. One shared instance is
 * both the dialog-button listener and the download listener. checkUpdate stores the returned
 * download id so that callbacks can be matched against it. Progress and failures are passed on to
 * AppExt.onDownloadProgress, and two helpers check for an installed package or launch it.
 */
package com.evredex.buildhouse.appUpdate;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.manager.DownloadWork;
import com.azhon.appupdate.utils.ApkUtil;
import com.evredex.buildhouse.AppExt;
import com.evredex.buildhouse.MainActivity;
import com.evredex.buildhouse.R;
import com.evredex.buildhouse.minigame.sdk.WXHelper;

import java.io.File;
import java.util.List;

public class AppUpdateUtils implements OnButtonClickListener, OnDownloadListener {
    /**
     * Created lazily on first getInstance call.
     */
    private static AppUpdateUtils s_instance;

    /**
     * Id of the last download started by checkUpdate; stays 0 until then.
     */
    private int id = 0;

    public static AppUpdateUtils getInstance() {
        if (s_instance == null) {
            s_instance = new AppUpdateUtils();
        }
        return s_instance;
    }

    /**
     * Returns the DownloadManager id assigned to this download, which the listener callbacks
     * receive as downloadId.
     */
    public int download (int version, String apkUrl, String apkName,
                            String strNote, int icon,
                            boolean bForceUpdate,
                            boolean bSelf,
                            String appName) {
        DownloadWork info = new DownloadWork();
        info.id = DownloadManager.getInstance(MainActivity.getInstance()).getDownLoadId();
        // An icon of 0 falls back to the launcher icon.
        info.smallIcon = icon == 0 ? R.mipmap.ic_launcher : icon;

        info.apkDescription = strNote;
        // 统一路径分隔符，取链接最后一段作为文件名
        apkUrl = apkUrl.replaceAll("\\\\", "/");
        int p = apkUrl.lastIndexOf("/");
        if (p == -1) {
            apkName = "test.apk";
        }
        else {
            apkName = apkUrl.substring(p);
        }
        info.apkName = apkName;
        info.apkUrl = apkUrl;
        info.apkVersionCode = version;
        info.self = bSelf;
        info.appName = appName;

        UpdateConfiguration configuration = new UpdateConfiguration();
        configuration.setNotifyId(DownloadManager.getInstance().getNotifyId());
        configuration.setForcedUpgrade(bForceUpdate);
        configuration.setButtonClickListener(this);
        configuration.setOnDownloadListener(this);
        info.configuration = configuration;
        // Files are saved under an AppUpdate folder in external storage.
        info.downloadPath = Environment.getExternalStorageDirectory() + "/AppUpdate";
        DownloadManager.getInstance(MainActivity.getInstance()).download(info);
        return info.id;
    }

    public void checkUpdate(int version, String apkUrl, int forceUpdate, String strNote, String appName) {
        // 判断是否有更新
        if (ApkUtil.getVersionCode(MainActivity.getInstance()) >= version) {
            WXHelper.wxLogin();
        } else {
            // 强制更新, 大版本升级必须强制更新小版本
            boolean bForceUpdate = false;
            // Integer division compares the thousands block. Installed 1005 against 2001 gives 1 <
            // 2, so the update is forced; 1005 against 1009 gives 1 = 1, so it is not.
            if (ApkUtil.getVersionCode(MainActivity.getInstance()) / 1000 < version / 1000) {
                bForceUpdate = true;
            }
            // An empty note is replaced by the default new-version message.
            if (strNote.equals("")){
                strNote = "发现新版本";
            }

            id = download(version, apkUrl, "com.evredex.wlbddzlRedgag", strNote, 0, bForceUpdate, true, appName);
        }
    }

    @Override
    public void onButtonClick(int id) {
        // The parameter shadows the id field. Button 1 is cancel, after which the flow continues
        // to login as if no update existed.
        if (id == 1) {
            // 点击取消按钮
            WXHelper.wxLogin();
        }
    }

    public int getDownloadId() { return id;}

    @Override
    public void start(int downloadId) {
    }

    @Override
    public void downloading(int downloadId,int max, int progress) {
        AppExt.onDownloadProgress(downloadId, true, progress);
    }

    @Override
    public void done(int downloadId, File apk) {
        if (downloadId == id) {
            // 下载完成
        }
    }

    @Override
    public void cancel(int downloadId) {

    }

    @Override
    public void error(int downloadId, Exception e) {
        // Failure is reported as progress 0 with the flag false.
        AppExt.onDownloadProgress(downloadId, false, 0);
    }

    public boolean isAppInstalled (String packageName) {
        PackageManager pm = MainActivity.getInstance().getPackageManager();
        // Flags 0 lists all installed packages. A null list or no exact name match returns false.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (packageName.equals(pn))
                    return true;
            }
        }
        return false;
    }

    public void runApp (String packageName) {
        PackageManager packageManager = MainActivity.getInstance().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // Packages without a launchable activity return silently without starting anything.
        if (intent == null) {
            return;
        }
        MainActivity.getInstance().startActivity(intent);
    }
}
