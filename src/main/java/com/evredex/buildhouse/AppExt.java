/*
 * Bridges a web-based game to native Android code. The JavascriptInterface methods pass ad,
 * analytics, sharing, download and server requests to helper classes, and results go back to
 * JavaScript through MainActivity.callJsFunc, tagged with the caller's eventId and cbId. Server
 * calls go through NetworkUtil.httpPost with a numeric tag. APPHandler later gets a Message whose
 * what is that tag and hands the reply to the private onGet callbacks. Login state is shared
 * through WXHelper static fields, chiefly s_openId, which gates cash listing and server stat
 * reports. Config and user-info requests post themselves again after three seconds while the
 * server answers with a non-success code.
 */
package com.evredex.buildhouse;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.azhon.appupdate.utils.ApkUtil;
import com.evredex.buildhouse.appUpdate.AppUpdateUtils;
import com.evredex.buildhouse.minigame.sdk.NetworkUtil;
import com.evredex.buildhouse.minigame.sdk.TTAdHelper;
import com.evredex.buildhouse.minigame.sdk.WXHelper;
import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AppExt {
    /**
     * Base URL for every server request below, read from the buildhouse.server system property
     * when it is set and otherwise the default shown. Request paths are appended directly, so the
     * value must end with a slash.
     */
    private static String m_fyhdAddress = System.getProperty("buildhouse.server", "https://api.gamestudio.example/"); // 服务器域名

    private Context context;
    private static String TAG = "APP_EXT";

    public AppExt(Context context) {
        this.context = context;
    }

    /* 返回原生界面 */
    @JavascriptInterface
    public void backToApp() {
        // Ends the whole process rather than finishing an activity, so activity lifecycle
        // callbacks such as onDestroy are not guaranteed to run.
        System.exit(0);
    }

    /* 激励视频
        eventId:事件id，回复JS使用
        cbId：回调id，回复JS使用
        statId:统计id
    */
    @JavascriptInterface
    public void rewardVideo(final int eventId, final int cbId, final int statId) {
        TTAdHelper.showRewardVideo(eventId, cbId, statId);
    }
    /* 插屏广告 */
    @JavascriptInterface
    public void insertAd(final int eventId, final int cbId, final String adId, final int iWidth, final int iHeight) {
        TTAdHelper.showInsertAd(eventId, cbId, adId, iWidth, iHeight);
    }
    @JavascriptInterface
    public void closeInsertAd() {
    }

    /* Banner广告  width,height广告比例参数*/
    @JavascriptInterface
    public void bannerAd(final int eventId, final int cbId, final String adId, final int iWidth, final int iHeight, final int statId) {
        TTAdHelper.showBannerAd(eventId, cbId, adId, iWidth, iHeight, statId);
    }
    @JavascriptInterface
    public void bannerAd(final int eventId, final int cbId, final String adId, final int iWidth, final int iHeight) {
        // Overload without a statistics id, which passes -1 in its place; the streamAd overload
        // below uses the same convention.
        TTAdHelper.showBannerAd(eventId, cbId, adId, iWidth, iHeight, -1);
    }
    @JavascriptInterface
    public void preloadBannerAd(final String adId, final int iWidth, final int iHeight) {
        TTAdHelper.preloadBannerAd(adId, iWidth, iHeight);
    }
    @JavascriptInterface
    public void preloadStreamAd(final String adId, final int iWidth, final int iHeight) {
        TTAdHelper.preloadStreamAd(adId, iWidth, iHeight);
    }
    @JavascriptInterface
    public void closeBannerAd() {
        // Same TTAdHelper call as closeStreamAd, so the two close methods are not told apart here.
        TTAdHelper.closeExpressAd();
    }

    /* 信息流广告  width,height广告比例参数*/
    @JavascriptInterface
    public void streamAd(final int eventId, final int cbId, final String adId, final int iWidth, final int iHeight, final int statId) {
        TTAdHelper.showStreamAd(eventId, cbId, adId, iWidth, iHeight, statId);
    }
    @JavascriptInterface
    public void streamAd(final int eventId, final int cbId, final String adId, final int iWidth, final int iHeight) {
        TTAdHelper.showStreamAd(eventId, cbId, adId, iWidth, iHeight, -1);
    }
    @JavascriptInterface
    public void closeStreamAd() {
        TTAdHelper.closeExpressAd();
    }


    /* 获取手机imei */
    @JavascriptInterface
    public void deviceId(int evntId,int cbId) {
        // The success flag sent to JavaScript is whether the IMEI is non-empty, and the value
        // itself is still sent when it is empty or null.
        String imei = MainActivity.getInstance().getIMEINumber();
        MainActivity.getInstance().callJsFunc(evntId, cbId
                , !TextUtils.isEmpty(imei), imei);
        Log.d("app", "imei : " + imei);
    }

    @JavascriptInterface
    public void statLogin(String userId) {
        UMGameAgent.onProfileSignIn(userId);
    }

    @JavascriptInterface
    public void statCreateRole(String role) {
        // Creating a role signs the profile in under the role string and sets the player level to
        // 1.
        UMGameAgent.onProfileSignIn(role);
        UMGameAgent.setPlayerLevel(1);
    }

    @JavascriptInterface
    public void statLevelStart(String levelName) {
        UMGameAgent.startLevel(levelName);
    }

    @JavascriptInterface
    public void statLevelFinish(String levelName, int result) {
        // Only result 1 counts as finished; any other value, including 0 or a negative number, is
        // reported as a failed level.
        if (result == 1) {
            UMGameAgent.finishLevel(levelName);
        } else {
            UMGameAgent.failLevel(levelName);
        }
    }

    @JavascriptInterface
    public void statEvent(String eventId) {
        UMGameAgent.onEvent(MainActivity.getInstance().getApplicationContext(), eventId);
        // Each event goes both to Umeng and to the game server; the server report is skipped with
        // no error while no openId is known.
        fyhdStatEvent(eventId);
    }

    // 获取可提现列表
    @JavascriptInterface
    public void showCashList(final int eventId, final int cbId) {
        // Without a WeChat openId no request is sent, so the JavaScript callback for this eventId
        // and cbId never fires and the user sees only a toast.
        if(WXHelper.s_openId == null) {
            MainActivity.getInstance().showToast("登录失败：请下载或登录微信");
        } else {
            APPHandler handle = MainActivity.getInstance().getAppHandler();
            // If getAppHandler returns null, the request is dropped with no callback. Tag 100
            // sends the reply to APPHandler case 100, and time is Unix time in seconds.
            if(null != handle)
                NetworkUtil.httpPost(handle,
                        String.format(m_fyhdAddress+"game/withdraw_show_list?openid=%s&game_identify=%s&time=%d",
                                WXHelper.s_openId, "YOUR_WX_APP_ID", System.currentTimeMillis()/1000),
                        100, eventId, cbId);
        }
    }
    // 咨询收益详情
    @JavascriptInterface
    public void getDividend(final int eventId, final int cbId) {
        APPHandler handle = MainActivity.getInstance().getAppHandler();
        // Tag 101 sends the reply to onGetDividend; unlike showCashList, this request needs no
        // openId.
        if(null != handle)
            NetworkUtil.httpPost(handle,
                    String.format(m_fyhdAddress+"game/dividend?game_identify=%s&time=%d",
                            "YOUR_WX_APP_ID", System.currentTimeMillis() / 1000),
                        101, eventId, cbId);
    }
    // 获取更多收益 获取推送列表
    @JavascriptInterface
    public void getPushInfo(final int eventId, final int cbId) {
        APPHandler handle = MainActivity.getInstance().getAppHandler();
        // Tag 102 sends the reply to onGetPushInfo; a null handler drops the request silently.
        if(null != handle)
            NetworkUtil.httpPost(handle,
                    String.format(m_fyhdAddress+"game/push?game_identify=%s&time=%d",
                            "YOUR_WX_APP_ID", System.currentTimeMillis() / 1000),
                        102, eventId, cbId);
    }
    // 分享web页面
    @JavascriptInterface
    public void sendWebPage(String url, String title, String des) {
        WXHelper.sendWebPage(url, title, des);
    }
    // 分享小游戏
    @JavascriptInterface
    public void shareMiniGame(String gameId, String param, String title,
                              String des, String url) {
        WXHelper.shareMiniGame(gameId, param, title, des, url);
    }
    // 下载apk
    @JavascriptInterface
    public void downloadApk(int eventId, int cbId, String apkUrl,
                            String packageName, String apkName) {
        // JavaScript gets success when updateId >= 0, with the id as ext text: id 4 gives code 1
        // and ext "4", and a negative id gives code 0.
        int updateId = AppUpdateUtils.getInstance().download(1,
                apkUrl, packageName, "", 0, false, false, apkName);
        String ext = String.valueOf(updateId);
        MainActivity.getInstance().callJsFunc(eventId, cbId, updateId >= 0, ext);
    }
    // 获取应用本地版本号
    @JavascriptInterface
    public String getVersionCode() {
        // Returned synchronously as a decimal string, so version code 1000 becomes "1000".
        int version = ApkUtil.getVersionCode(MainActivity.getInstance());
        return String.valueOf(version);
    }
    // 检测要下载的应用是否已安装
    @JavascriptInterface
    public void isApkInstalled(int eventId, int cbId, String packageName) {
        boolean result = AppUpdateUtils.getInstance().isAppInstalled(packageName);
        MainActivity.getInstance().callJsFunc(eventId, cbId, result, "");
    }
    // 运行下载的包
    @JavascriptInterface
    public void runApk(String packageName) {
        AppUpdateUtils.getInstance().runApp(packageName);
    }
    // 请求本地是否存在对应资源
    @JavascriptInterface
    public String isLocalFile(String url) {
        boolean result = MainActivity.getInstance().checkLocalResourceExist(url);
        // Returns a String rather than a boolean, so JavaScript receives the literal text "true"
        // or "false".
        return result ? "true" : "false";
    }

    // js游戏已准备好，可以开始游戏
    @JavascriptInterface
    public void onGameReady()
    {
        MainActivity.getInstance().onGameReady();
    }

    /**
     * Builds the reply object that JavaScript callbacks receive. For example, (5, 7, true, "ok")
     * gives eventId 5, cbId 7, code 1 and ext "ok". Returns null if put throws.
     */
    public static String genJsonStr(int eventId, int cbId, boolean code, String ext) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("eventId", eventId);
            jsonObj.put("cbId", cbId);
            jsonObj.put("code", code ? 1 : 0);
            jsonObj.put("ext", ext);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * With a JSONObject as ext, the value is nested as an object instead of a quoted string; a
     * String ext gives the same result as the overload above.
     */
    public static String genJsonStr(int eventId, int cbId, boolean code, Object ext) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("eventId", eventId);
            jsonObj.put("cbId", cbId);
            jsonObj.put("code", code ? 1 : 0);
            jsonObj.put("ext", ext);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requests the remote config with tag 1. eventId and cbId are -1 because no JavaScript caller
     * waits for the result. APPHandler posts this method again after three seconds while the reply
     * code is not 1.
     */
    public static void getConfig() {
        APPHandler handle = MainActivity.getInstance().getAppHandler();
        if(null != handle)
            NetworkUtil.httpPost(handle,
                    String.format(m_fyhdAddress+"game/config?game_identify=%s&channel_identify=%s&ad_identify=%s&time=%d",
                            "YOUR_WX_APP_ID", "APK", "csj", System.currentTimeMillis()/1000),
                    1, -1, -1);
    }

    private static void onGetConfig(int version, String apkUrl, int isForceUpdate, String strNote) {
        // Passes version, apk_url, is_force_update and version_note from the config reply to
        // AppUpdateUtils.checkUpdate, with an empty fifth argument.
        AppUpdateUtils.getInstance().checkUpdate(version, apkUrl, isForceUpdate, strNote, "");
    }

    public static void getUserInfo() {
        APPHandler handle = MainActivity.getInstance().getAppHandler();
        if (null != handle) {
            // A missing openId is sent as an empty parameter instead of the text "null" that
            // String.format would produce. s_loginCode and s_channel are used as they are.
            String fopenId = WXHelper.s_openId == null ? "" : WXHelper.s_openId;
            String fstrChannel = WXHelper.s_channel;

            // Tag 2 routes the reply to APPHandler case 2; unlike the other requests, this URL has
            // no time parameter.
            NetworkUtil.httpPost(handle,
                    String.format(m_fyhdAddress+"game/userinfo?game_identify=%s&code=%s&openid=%s&channel_identify=%s",
                            "YOUR_WX_APP_ID", WXHelper.s_loginCode, fopenId, fstrChannel),
                    2, -1, -1);
        }
    }

    /**
     * Runs on server code 1. It stores the identity in WXHelper and saves the openId before
     * starting the game, so later cash requests and stat reports pass their openId checks.
     */
    public static void onGetUserInfo(String openid, String photo, String nickName) {
        WXHelper.s_openId = openid;
        WXHelper.s_photo = photo;
        WXHelper.s_nickName = nickName;
        WXHelper.saveLocalOpenId();
        MainActivity.getInstance().startGame();
    }

    /**
     * The three onGet callbacks pass the whole server JSON as ext and treat server code 1 as
     * success. The parse-error path calls them with code 0 and an empty string.
     */
    private static void onGetCashList(int eventId, int cbId, int code, Object jsonData) {
        MainActivity.getInstance().callJsFunc(eventId, cbId, code == 1, jsonData);
    }
    private static void onGetDividend(int eventId, int cbId, int code, Object jsonData) {
        MainActivity.getInstance().callJsFunc(eventId, cbId, code == 1, jsonData);
    }
    private static void onGetPushInfo(int eventId, int cbId, int code, Object jsonData) {
        MainActivity.getInstance().callJsFunc(eventId, cbId, code == 1, jsonData);
    }
    public static void onDownloadProgress(int id, boolean success, int percent) {
        // Progress reaches JavaScript as event DOWNLOAD_PROGRESS with cbId -1 and ext
        // "id_percent", so id 3 at 45 percent gives "3_45".
        MainActivity.getInstance().callJsFunc(
                EventDefine.DOWNLOAD_PROGRESS, -1, success, "" + id + "_" + percent);
    }

    // 统计相关
    public static void fyhdStatVideo(int videoId) {
        // Video stats need an openId; without one nothing is sent.
        if (WXHelper.s_openId == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", videoId);
            obj.put("openid", WXHelper.s_openId);
            // The JSON text, with keys id and openid, becomes the event_params value of the report
            // URL.
            fyhdStat("video", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void fyhdStatEvent(String eventId) {
        if (WXHelper.s_openId == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", eventId);
            obj.put("openid", WXHelper.s_openId);
            fyhdStat("event", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Tag 1001 has no case in APPHandler, so the server's reply is ignored. The time here is in
     * milliseconds, and the JSON parameter is inserted into the URL exactly as built.
     */
    private static void fyhdStat(String eventName, String jsonParam) {
        APPHandler handle = MainActivity.getInstance().getAppHandler();
        if (null != handle) {
            NetworkUtil.httpPost(handle,
                    String.format(m_fyhdAddress+"client/report?game_identify=%s&time=%d&event_name=%s&event_params=%s",
                            "YOUR_WX_APP_ID", System.currentTimeMillis(), eventName, jsonParam),
                    1001, -1, -1);
        }
    }

    /**
     * Runs on the looper of the thread that created it. Each message carries the request tag in
     * what and a Bundle with the response text under "result"; for tags 100 to 102 the Bundle also
     * holds the JavaScript ids.
     */
    public static class APPHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int tag = msg.what;
            Bundle data = msg.getData();
            String strData;
            JSONObject json;
            switch (tag) {
                // Tags 100 to 102 follow one pattern: parse the body, then pass its code and full
                // JSON to JavaScript. On a parse error they still answer with code 0 and an empty
                // ext, so the JS callback still fires.
                case 100:
                    try {
                        strData = data.getString("result");
                        json = new JSONObject(strData);
                        int code = json.getInt("code");
                        int eventId = data.getInt("eventId");
                        int cbId = data.getInt("cbId");
                        AppExt.onGetCashList(eventId, cbId, code, json);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        AppExt.onGetCashList(data.getInt("eventId"), data.getInt("cbId"), 0, "");
                    }
                    break;
                case 101:
                    try {
                        strData = data.getString("result");
                        json = new JSONObject(strData);
                        int code = json.getInt("code");
                        int eventId = data.getInt("eventId");
                        int cbId = data.getInt("cbId");
                        AppExt.onGetDividend(eventId, cbId, code, json);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        AppExt.onGetDividend(data.getInt("eventId"), data.getInt("cbId"), 0, "");
                    }
                    break;
                case 102:
                    try {
                        strData = data.getString("result");
                        json = new JSONObject(strData);
                        int code = json.getInt("code");
                        int eventId = data.getInt("eventId");
                        int cbId = data.getInt("cbId");
                        AppExt.onGetPushInfo(eventId, cbId, code, json);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        AppExt.onGetPushInfo(data.getInt("eventId"), data.getInt("cbId"), 0, "");
                    }
                    break;
                case 1:
                    try {
                        strData = data.getString("result");
                        json = new JSONObject(strData);
                        int code = json.getInt("code");
                        // Only code 1 carries a data object; watch is stored in WXHelper before
                        // the update check runs.
                        if(code == 1) {
                            JSONObject data1 = json.getJSONObject("data");
                            int v = data1.getInt("version");
                            String apkUrl = data1.getString("apk_url");
                            int ifu = data1.getInt("is_force_update");
                            String strNote = data1.getString("version_note");
                            WXHelper.s_watch = data1.getInt("watch");
                            AppExt.onGetConfig(v, apkUrl, ifu, strNote);
                        } else {
                            postDelayed(AppExt::getConfig, 3000);  // 未收到数据 稍后重试
                        }
                    } catch(JSONException e) {
                        // A malformed config reply is only logged, and unlike a non-1 code it does
                        // not schedule another attempt.
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case 2:
                    try {
                        strData = data.getString("result");
                        json = new JSONObject(strData);
                        int code = json.getInt("code");
                        if(code == 1) {
                            JSONObject data2 = json.getJSONObject("data");
                            String openid = data2.getString("openid");
                            String photo = data2.getString("photo");
                            String nickName = data2.getString("nickname");
                            AppExt.onGetUserInfo(openid, photo, nickName);
                        } else  if(code == 40029) {
                            MainActivity.getInstance().showLoginBtn();
                        } else {
                            postDelayed(AppExt::getUserInfo, 3000);
                        }
                    } catch (JSONException e) {
                        // As with config, a parse failure is only logged and stops the retry loop.
                        Log.e(TAG, e.getMessage());
                    }
                    break;
            }
        }
    }
}
