/*
 * Robolectric tests of ad flows driven through the AppExt bridge the same way the page calls it.
 * They check the JSON passed to onAppCallback, the report requests the server receives and the
 * views in the ad container. The AppHost rule launches MainActivity; tests that use start() also
 * wait for login and the game page.
 */
package com.evredex.buildhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Reward video, interstitial, banner and stream ads. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * The LinearLayout that MainActivity fills through addExpressView.
     */
    private ViewGroup ads() {
        return host.controller.get().findViewById(R.id.ad_container);
    }

    private void idle() {
        // Runs tasks already posted to the main looper, such as ad callbacks, without waiting for
        // network threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardVideoPaysAndReportsThenPlaysThePreloadedAd() throws Exception {
        host.start();
        host.bridge().rewardVideo(21, 22, 7);
        // code 1 confirms the reward; waitJs polls because the answer comes only after the ad
        // loads.
        assertTrue(host.waitJs("\"eventId\":21,\"cbId\":22,\"code\":1"));
        // One watched video yields two reports, checked below by their ids 7 and 107.
        assertTrue(host.runUntil(() -> AppHost.server().requests("client/report").size() == 2));
        String reports = AppHost.server().requests("client/report").toString();  // sent at once, in either order
        assertTrue(reports, reports.contains("event_name=video&event_params={\"id\":7,"));
        assertTrue(reports, reports.contains("event_name=video&event_params={\"id\":107,"));

        idle();  // the preload after the close
        host.bridge().rewardVideo(23, 24, 7);
        // a preloaded ad plays at once, with no load to wait for
        assertTrue(host.lastJs().contains("\"eventId\":23,\"cbId\":24,\"code\":1"));
        // asked again before that close's preload arrives: the spent ad is not played again
        host.bridge().rewardVideo(25, 26, 7);
        // Here the answer needs a fresh load, so it is awaited instead of read at once.
        assertTrue(host.waitJs("\"eventId\":25,\"cbId\":26,\"code\":1"));
    }

    @Test
    public void insertAdIsShownAndAnEmptyIdFails() throws Exception {
        // launch() is enough: the interstitial does not need a login.
        host.launch();
        host.bridge().insertAd(31, 32, "insert_code", 300, 200);
        assertTrue(host.waitJs("\"eventId\":31,\"cbId\":32,\"code\":1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // An empty ad code id answers with code 0.
        host.bridge().insertAd(33, 34, "", 300, 200);
        assertTrue(host.waitJs("\"eventId\":33,\"cbId\":34,\"code\":0"));
    }

    @Test
    public void bannerAppearsOnceRenderedAndCloses() throws Exception {
        host.launch();
        host.bridge().bannerAd(41, 42, "banner_code", 300, 100);
        // Nothing is preloaded, so the call answers at once with code 0, and the banner shows only
        // after it renders.
        assertTrue(host.lastJs().contains("\"eventId\":41,\"cbId\":42,\"code\":0"));
        idle();
        assertEquals(1, ads().getChildCount());
        assertEquals(View.VISIBLE, ads().getChildAt(0).getVisibility());

        host.bridge().closeBannerAd();
        // Closing hides the banner but keeps it in the container.
        assertEquals(View.GONE, ads().getChildAt(0).getVisibility());
    }

    @Test
    public void preloadedBannerShowsAtOnceAndAClickReportsAndReplacesIt() throws Exception {
        host.start();
        host.bridge().preloadBannerAd("banner_code", 300, 100);
        idle();
        View banner = ads().getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        // The extra argument 5 is the id that later appears in the click report.
        host.bridge().bannerAd(43, 44, "banner_code", 300, 100, 5);
        assertTrue(host.lastJs().contains("\"eventId\":43,\"cbId\":44,\"code\":1"));
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        assertTrue(host.runUntil(() -> AppHost.server().requests("client/report").size() == 1));
        String report = AppHost.server().requests("client/report").get(0);
        assertTrue(report, report.contains("event_name=event&event_params={\"id\":\"5\","));
        // After the click the container still holds one child: a new, hidden banner replacing the
        // clicked one.
        assertEquals(1, ads().getChildCount());
        assertTrue(ads().getChildAt(0) != banner);
        assertEquals(View.GONE, ads().getChildAt(0).getVisibility());
    }

    @Test
    public void streamAdAppearsOncePreloadedAndCloses() throws Exception {
        host.launch();
        host.bridge().streamAd(51, 52, "stream_code", 300, 250);
        // Code 0 again, because this stream ad was not preloaded.
        assertTrue(host.lastJs().contains("\"eventId\":51,\"cbId\":52,\"code\":0"));
        idle();
        host.bridge().closeStreamAd();
        host.bridge().preloadStreamAd("stream_code2", 300, 250);
        idle();
        host.bridge().streamAd(53, 54, "stream_code2", 300, 250, -1);
        assertTrue(host.lastJs().contains("\"eventId\":53,\"cbId\":54,\"code\":1"));
        // The closed first ad stays hidden at index 0, and the preloaded one at index 1 is shown.
        assertEquals(View.GONE, ads().getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, ads().getChildAt(1).getVisibility());
    }
}
