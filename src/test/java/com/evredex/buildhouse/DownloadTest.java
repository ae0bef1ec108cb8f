/*
 * Robolectric tests of update checks, APK downloads and installed-app queries made through AppExt.
 * The server's version field decides whether an update dialog appears; the app's own version code
 * is 1000. resetVersion puts the server back to 1000 after each test. Downloads are checked
 * through the installer intent or the saved file, which must be 64 KiB, and through event 102
 * progress messages whose ext reads "<downloadId>_<percent>".
 */
package com.evredex.buildhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.evredex.buildhouse.appUpdate.AppUpdateUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's own update, downloads and installed apps. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public final AppHost host = new AppHost();

    @After
    public void resetVersion() {
        AppHost.server().version = 1000;
    }

    private AlertDialog updateDialog(int serverVersion) throws Exception {
        // Launches with the server offering serverVersion, then waits for the dialog, whose
        // message must name that version.
        AppHost.server().version = serverVersion;
        host.launch();
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 " + serverVersion, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void optionalUpdateCancelledGoesOnToLogin() throws Exception {
        // 1001 gives a dialog whose cancel button is visible, so the update can be skipped.
        AlertDialog dialog = updateDialog(1001);
        View cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Cancelling lets startup continue until the game page loads.
        assertTrue(host.runUntil(() -> MainActivity.GAME_URL.equals(host.loadedUrl())));
    }

    @Test
    public void forcedUpdateDownloadsAndOpensTheInstaller() throws Exception {
        AlertDialog dialog = updateDialog(2000);
        // With 2000 the cancel button is hidden, so the update cannot be skipped.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The installer intent targets another package, so runUntil collects it in otherStarts.
        assertTrue(host.runUntil(() -> !host.otherStarts.isEmpty()));
        Intent installer = host.otherStarts.get(0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(64 * 1024, new File(installer.getData().getPath()).length());
        assertTrue(host.lastJs().contains("\"eventId\":102,\"cbId\":-1,\"code\":1,\"ext\":\""
                + AppUpdateUtils.getInstance().getDownloadId() + "_100\""));
        // No user info request is made: the forced update stops startup before login.
        assertEquals(0, AppHost.server().requests("game/userinfo").size());
    }

    @Test
    public void downloadApkReportsProgressAndSavesTheFile() throws Exception {
        host.launch();
        host.bridge().downloadApk(61, 62, AppHost.server().address() + "files/other.apk", "com.other.game", "Other");
        // The bridge answers at once with the download id, before any progress arrives.
        Matcher answer = Pattern.compile("\"eventId\":61,\"cbId\":62,\"code\":1,\"ext\":\"(\\d+)\"").matcher(host.lastJs());
        assertTrue(host.lastJs(), answer.find());
        String id = answer.group(1);
        // Completion is reported as event 102 with cbId -1 and ext "<id>_100".
        assertTrue(host.waitJs("\"eventId\":102,\"cbId\":-1,\"code\":1,\"ext\":\"" + id + "_100\""));
        // The file keeps its name from the URL and is saved under AppUpdate in external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "AppUpdate/other.apk");
        assertEquals(64 * 1024, saved.length());
    }

    @Test
    public void failedDownloadSendsCodeZero() throws Exception {
        host.launch();
        host.bridge().downloadApk(63, 64, AppHost.server().address() + "files/missing.bin", "com.other.game", "Other");
        // A download that cannot be fetched still sends event 102, now with code 0.
        assertTrue(host.waitJs("\"eventId\":102,\"cbId\":-1,\"code\":0,\"ext\":\""));
    }

    @Test
    public void versionCodeIsTheManifests() throws Exception {
        host.launch();
        assertEquals("1000", host.bridge().getVersionCode());
    }

    @Test
    public void installedAppsAreFoundAndRun() throws Exception {
        host.launch();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        // These calls give the package a MAIN/LAUNCHER activity, so it counts as installed and can
        // be launched.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        ComponentName main = new ComponentName("com.other.game", "com.other.game.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);

        host.bridge().isApkInstalled(71, 72, "com.other.game");
        assertTrue(host.waitJs("\"eventId\":71,\"cbId\":72,\"code\":1"));
        host.bridge().isApkInstalled(73, 74, "com.unknown.game");
        assertTrue(host.waitJs("\"eventId\":73,\"cbId\":74,\"code\":0"));

        host.bridge().runApk("com.unknown.game");
        host.bridge().runApk("com.other.game");
        // A condition that is always true runs exactly one pass, collecting the activities started
        // so far.
        host.runUntil(() -> true);
        // The unknown package starts nothing; only the other game's launcher activity is started.
        assertEquals(1, host.otherStarts.size());
        assertEquals(main, host.otherStarts.get(0).getComponent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
