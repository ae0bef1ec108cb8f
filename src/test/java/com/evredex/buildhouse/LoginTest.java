/*
 * Drives MainActivity under Robolectric through an AppHost rule, with the game's server played by
 * the local GameServer from AppHost.server(). Assertions read that server's request log by path
 * prefix and read the static sign-in state in WXHelper. A first start must fetch the config, trade
 * a WeChat code for an openid and store it. A stored openid must skip WeChat. A refused code must
 * show the login button, and clicking it must sign in again. The remaining tests check that the
 * game page appears once the game reports ready and that a lost window focus reaches the page as
 * JavaScript.
 */
package com.evredex.buildhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.evredex.buildhouse.minigame.sdk.WXHelper;
import com.evredex.buildhouse.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Start, login and the game page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * JUnit builds a new AppHost for every test method through this rule.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void startLogsInThroughWeChatAndOpensTheGame() throws Exception {
        MainActivity activity = host.start();
        assertEquals(1, AppHost.server().requests("game/config").size());
        List<String> userInfo = AppHost.server().requests("game/userinfo");
        assertEquals(1, userInfo.size());
        // On a first sign-in the openid parameter is empty, so the server has to go by the
        // one-time code alone.
        assertTrue(userInfo.get(0).contains("code=" + WXHelper.s_loginCode + "&openid=&"));
        // GameServer makes the openid from "o" plus the hex hash of the code, so any openid it
        // issued starts with o.
        assertTrue(WXHelper.s_openId.startsWith("o"));
        // The openid has to be saved under wx_login so that the next start can skip WeChat, as the
        // next test relies on.
        assertEquals(WXHelper.s_openId, activity.getSharedPreferences("wx_login", Context.MODE_PRIVATE).getString("openid", null));
    }

    @Test
    public void returningUserIsFetchedByOpenIdWithoutWeChat() throws Exception {
        // A stored openid makes this start a returning user.
        RuntimeEnvironment.getApplication().getSharedPreferences("wx_login", Context.MODE_PRIVATE)
                .edit().putString("openid", "oReturning").commit();
        host.start();
        List<String> userInfo = AppHost.server().requests("game/userinfo");
        assertEquals(1, userInfo.size());
        assertTrue(userInfo.get(0).contains("code=&openid=oReturning&"));
        // IWXAPI answers a login by starting WXEntryActivity, so no started activity means WeChat
        // was never asked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedLoginShowsTheButtonAndItLogsInAgain() throws Exception {
        MainActivity activity = host.start();
        View loginBtn = activity.findViewById(R.id.login_btn);
        // Without an openid the next request falls back to the code already spent at start, which
        // GameServer refuses.
        WXHelper.s_openId = null;
        AppExt.getUserInfo();  // the used code again: 40029
        assertTrue(host.runUntil(() -> loginBtn.getVisibility() == View.VISIBLE));

        loginBtn.performClick();
        assertTrue(host.runUntil(() -> WXHelper.s_openId != null));
        // Three requests: the one at start, the refused one and the one after the click, which
        // carries a fresh code.
        assertEquals(3, AppHost.server().requests("game/userinfo").size());
        assertEquals(View.GONE, loginBtn.getVisibility());
    }

    @Test
    public void refusedWeChatReplyShowsTheButton() {
        MainActivity activity = host.launch();
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = -4;  // the user denied the login
        // The reply goes straight to the handler because IWXAPI here always answers a login with
        // errCode 0.
        new WXEntryActivity().onResp(refused);
        // Runs the main looper's queued tasks so that any posted change to the view lands before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_btn).getVisibility());
    }

    @Test
    public void gameReadyShowsThePage() throws Exception {
        host.start();
        // The page has to stay hidden until the game reports that it is ready.
        assertEquals(View.INVISIBLE, host.webView().getVisibility());
        host.bridge().onGameReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.webView().getVisibility());
    }

    @Test
    public void focusChangeIsSentToTheGame() throws Exception {
        host.launch();
        host.controller.windowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The JSON is compared as an exact string, so field order and spacing both matter.
        assertEquals("onAppCallback({\"eventId\":100,\"cbId\":-1,\"code\":0,\"ext\":\"\"})", host.lastJs());
    }
}
