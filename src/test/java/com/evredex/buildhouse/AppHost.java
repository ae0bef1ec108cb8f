package com.evredex.buildhouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;


import com.evredex.buildhouse.minigame.sdk.TTAdHelper;
import com.evredex.buildhouse.minigame.sdk.WXHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Does the host's part under Robolectric: the stand-in server, the launcher, Android's activity starts. */
public class AppHost extends ExternalResource {
    /**
     * Shared by every test in the JVM, created on first use and never closed.
     */
    private static GameServer s_server;

    /** Intents the app started for other apps (installer, another app's launcher). */
    public final List<Intent> otherStarts = new ArrayList<>();
    public ActivityController<MainActivity> controller;

    /** One server for the JVM: AppExt reads its address once. */
    public static GameServer server() {
        if (s_server == null) {
            try {
                s_server = new GameServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Set before the first launch, because AppExt reads the address only once.
            System.setProperty("buildhouse.server", s_server.address());
        }
        return s_server;
    }

    /** Starts MainActivity as the launcher does; the statics of an earlier run are cleared first. */
    public MainActivity launch() {
        // Requests from earlier tests are dropped so counts in this test start at zero.
        server().requests.clear();
        // WXHelper keeps its statics across activities, and a leftover openid would skip WeChat
        // authorization.
        WXHelper.s_openId = null;
        WXHelper.s_loginCode = "";
        TTAdHelper.clearExpressAd();
        // setup runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the app and runs it until the user is logged in and the game page is open. */
    public MainActivity start() throws Exception {
        MainActivity activity = launch();
        // Loading GAME_URL only happens in startGame, so it marks the end of login.
        if (!runUntil(() -> MainActivity.GAME_URL.equals(loadedUrl()))) {
            throw new AssertionError("game page not opened; server got " + server().requests);
        }
        return activity;
    }

    /** What the app still has in flight finishes in this test, not in the next one. */
    @Override
    protected void after() {
        // Waits until 300 ms pass with no new server request. Arrays let the lambda update its
        // captured values. If the 10 s limit in runUntil passes, this gives up quietly.
        long[] quietSince = {System.currentTimeMillis()};
        int[] seen = {server().requests.size()};
        try {
            runUntil(() -> {
                if (server().requests.size() != seen[0]) {
                    seen[0] = server().requests.size();
                    quietSince[0] = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - quietSince[0] > 300;
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the app until the last JavaScript it sent holds the given text. */
    public boolean waitJs(String part) throws Exception {
        // lastJs holds only the latest script, so a later evaluation hides an earlier match.
        return runUntil(() -> lastJs() != null && lastJs().contains(part));
    }

    /** Runs the main looper, and the app's own activities it starts, until done or 10 s pass. */
    public boolean runUntil(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Wall-clock deadline. Background threads keep running during the 10 ms sleeps between
        // polls.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Activities of this package, such as WXEntryActivity, are really created so their
            // onCreate runs. Other starts, including intents with no component, are only recorded.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    Robolectric.buildActivity(type, next).setup();
                } else {
                    otherStarts.add(next);
                }
            }
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    public String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    public String lastJs() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** The bridge object the game calls, as MainActivity added it. */
    public AppExt bridge() {
        return (AppExt) shadowOf(webView()).getJavascriptInterface("AppExt");
    }

    public WebView webView() {
        return controller.get().findViewById(R.id.game_web_view);
    }
}
