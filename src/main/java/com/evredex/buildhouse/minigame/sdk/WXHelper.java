/*
 * Static wrapper around the WeChat Open SDK for login and sharing. init must run before the other
 * methods: it creates and registers the IWXAPI client and loads the openid saved by an earlier
 * login. It reads preferences through MainActivity.getInstance(), so the activity must exist
 * first. wxLogin skips authorisation when an openid is known; otherwise it asks WeChat for an auth
 * code, which arrives in WXEntryActivity. The public static fields hold login state that other
 * classes read and write.
 */
package com.evredex.buildhouse.minigame.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.evredex.buildhouse.AppExt;
import com.evredex.buildhouse.MainActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXHelper {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String PREFS = "wx_login";
    private static final String KEY_OPENID = "openid";

    public static IWXAPI s_api;
    public static String s_openId;
    public static String s_photo;
    public static String s_nickName;
    public static String s_channel = "APK";
    /**
     * Empty until WXEntryActivity stores the code from a successful authorisation.
     */
    public static String s_loginCode = "";
    public static int s_watch;

    // 注册微信，读取上次登录保存的openid
    public static void init(Context context) {
        s_api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        s_api.registerApp(APP_ID);
        // Null when nothing was saved, which makes wxLogin request authorisation.
        s_openId = prefs().getString(KEY_OPENID, null);
    }

    private static SharedPreferences prefs() {
        return MainActivity.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLocalOpenId() {
        // apply writes in the background; putString with a null s_openId removes the stored key
        // instead of saving a value.
        prefs().edit().putString(KEY_OPENID, s_openId).apply();
    }

    // 已有openid直接获取用户信息，否则请求微信授权，结果在WXEntryActivity
    public static void wxLogin() {
        // An empty openid counts as not logged in, the same as null.
        if (s_openId != null && !s_openId.isEmpty()) {
            AppExt.getUserInfo();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The state value is sent back unchanged with the authorisation response.
        req.scope = "snsapi_userinfo";
        req.state = "buildhouse_login";
        s_api.sendReq(req);
    }

    public static void sendWebPage(String url, String title, String des) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        send(msg, title, des, "webpage");
    }

    public static void shareMiniGame(String gameId, String param, String title, String des, String url) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = url;   // 低版本微信打开的网页
        miniProgram.userName = gameId;  // 小游戏原始id
        miniProgram.path = param;       // 启动参数
        // Opens the released build of the mini game, not a test or preview build.
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        send(new WXMediaMessage(miniProgram), title, des, "miniProgram");
    }

    private static void send(WXMediaMessage msg, String title, String des, String type) {
        msg.title = title;
        msg.description = des;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Makes each transaction unique, for example "webpage" followed by the current time in
        // milliseconds.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Shares to a chat session rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        s_api.sendReq(req);
    }
}
