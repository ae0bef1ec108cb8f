/*
 * Robolectric tests of the AppExt calls other than ads: ending the app, device id, analytics logs
 * and reports, server-backed lists, WeChat sharing and local asset checks. Results are read from
 * the JavaScript the activity evaluates, from logs and toasts that Robolectric captures, and from
 * the requests the test server records.
 */
package com.evredex.buildhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evredex.buildhouse.minigame.sdk.WXHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;

/** The bridge's calls to the device, analytics, the server and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void backToAppEndsTheApp() throws Exception {
        host.launch();
        SecurityManager previous = System.getSecurityManager();
        // This SecurityManager allows every permission but turns System.exit into a
        // SecurityException carrying the status. The JVM keeps running, the test can check the
        // exit code is 0, and finally restores the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.bridge().backToApp();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void deviceIdSendsTheImei() throws Exception {
        host.launch();
        // Granting READ_PHONE_STATE lets getImei succeed; without it getIMEINumber returns "".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("861234567890123");
        host.bridge().deviceId(5, 6);
        // The IMEI arrives as a quoted string in ext.
        assertTrue(host.waitJs("\"eventId\":5,\"cbId\":6,\"code\":1,\"ext\":\"861234567890123\""));
    }

    @Test
    public void statsAreLoggedAndEventsReported() throws Exception {
        host.start();
        AppExt bridge = host.bridge();
        bridge.statLogin("u1");
        bridge.statCreateRole("role1");
        bridge.statLevelStart("L1");
        bridge.statLevelFinish("L1", 1);
        bridge.statLevelFinish("L2", 0);
        bridge.statEvent("share_click");
        StringBuilder logged = new StringBuilder();
        // The stat calls are checked through log lines under the tag UMGameAgent: a level finish
        // with 1 logs finishLevel, and with 0 it logs failLevel.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMGameAgent")) {
            logged.append(item.msg).append('|');
        }
        assertEquals("signIn u1|signIn role1|playerLevel 1|startLevel L1|finishLevel L1|failLevel L2|event share_click|",
                logged.toString());
        // Of these calls only one server report is expected, the share_click event.
        assertTrue(host.runUntil(() -> AppHost.server().requests("client/report").size() == 1));
        String report = AppHost.server().requests("client/report").get(0);
        // The report carries the openid set during start()'s login.
        assertTrue(report, report.contains("event_name=event&event_params={\"id\":\"share_click\",\"openid\":\"" + WXHelper.s_openId + "\"}"));
    }

    @Test
    public void cashListComesFromTheServer() throws Exception {
        host.start();
        host.bridge().showCashList(7, 8);
        // ext is the server's JSON object passed through as a nested object; its inner "code" is
        // the server's own field.
        assertTrue(host.waitJs("\"eventId\":7,\"cbId\":8,\"code\":1,\"ext\":{\"code\":1,\"data\":[{\"id\":1,\"money\":0.3}"));
        assertTrue(AppHost.server().requests("game/withdraw_show_list").get(0).contains("openid=" + WXHelper.s_openId));
    }

    @Test
    public void cashListBeforeLoginSaysLoginFailed() throws Exception {
        host.launch();
        // launch() alone means no login, so no openid is known.
        host.bridge().showCashList(7, 8);
        // Runs the posted toast so its text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败：请下载或登录微信", ShadowToast.getTextOfLatestToast());
        // Without a login no list request reaches the server.
        assertEquals(0, AppHost.server().requests("game/withdraw_show_list").size());
    }

    @Test
    public void dividendComesFromTheServer() throws Exception {
        host.start();
        host.bridge().getDividend(9, 10);
        assertTrue(host.waitJs("\"eventId\":9,\"cbId\":10,\"code\":1,\"ext\":{\"code\":1,\"data\":{\"today\":12.5"));
    }

    @Test
    public void pushInfoComesFromTheServer() throws Exception {
        host.start();
        host.bridge().getPushInfo(11, 12);
        assertTrue(host.waitJs("\"eventId\":11,\"cbId\":12,\"code\":1,\"ext\":{\"code\":1,\"data\":[{\"title\":\"每日签到\""));
    }

    @Test
    public void sharesGoToWeChat() throws Exception {
        host.launch();
        host.bridge().sendWebPage("https://game.example/invite?u=1", "来玩", "一起建家园");
        host.bridge().shareMiniGame("gh_123", "pages/index?u=1", "来玩", "小游戏", "https://game.example/");
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("WXAPI");
        // The share log lines appear in call order, web page first.
        assertEquals("share webpage https://game.example/invite?u=1 title=来玩 description=一起建家园", shares.get(0).msg);
        assertEquals("share miniprogram gh_123 pages/index?u=1 https://game.example/ title=来玩 description=小游戏", shares.get(1).msg);
    }

    @Test
    public void isLocalFileTellsWhatTheAppHolds() throws Exception {
        host.launch();
        // Both the full asset URL and a relative path are found; the bridge answers with the
        // strings "true" and "false".
        assertEquals("true", host.bridge().isLocalFile(MainActivity.GAME_URL));
        assertEquals("true", host.bridge().isLocalFile("index.html"));
        assertEquals("false", host.bridge().isLocalFile("res/missing.png"));
    }
}
