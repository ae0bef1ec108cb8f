/*
 * Runs the game as a local web page in a WebView and connects it to native services. onCreate sets
 * up the layout and registers an AppExt object under the JavaScript name "AppExt". It then creates
 * the ad loader, initialises WeChat and requests the config. Results go back to the page through
 * callJsFunc, which wraps them as JSON and calls the page's onAppCallback on the UI thread.
 * s_instance holds the most recently created activity so static helpers can reach it. Most methods
 * post their work with runOnUiThread, so JavaScript bridge calls and worker threads can call them.
 */
package com.evredex.buildhouse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evredex.buildhouse.minigame.sdk.TTAdHelper;
import com.evredex.buildhouse.minigame.sdk.WXHelper;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {
    public static final String GAME_URL = "file:///android_asset/index.html";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Set in onCreate and never cleared. Static code such as WXHelper.prefs reaches the activity
     * only through it, so that code must not run before onCreate.
     */
    private static MainActivity s_instance;

    public TTAdNative ttAdNative;

    private WebView m_webView;
    private View m_loadingText;
    private View m_loginBtn;
    private LinearLayout m_adContainer;
    private AppExt.APPHandler m_handler;

    public static MainActivity getInstance() {
        return s_instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before WXHelper.init further down, because init reads SharedPreferences through
        // getInstance().
        s_instance = this;
        setContentView(R.layout.activity_main);
        m_loadingText = findViewById(R.id.loading_text);
        m_adContainer = findViewById(R.id.ad_container);
        m_loginBtn = findViewById(R.id.login_btn);
        m_loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button first blocks a second tap while a login is under way;
                // WXEntryActivity calls showLoginBtn if authorisation is refused.
                m_loginBtn.setVisibility(View.GONE);
                WXHelper.wxLogin();
            }
        });

        m_webView = findViewById(R.id.game_web_view);
        WebSettings settings = m_webView.getSettings();
        // The page needs JavaScript for the bridge and for onAppCallback; DOM storage turns on the
        // page's localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // an external browser.
        m_webView.setWebViewClient(new WebViewClient());
        m_webView.addJavascriptInterface(new AppExt(this), "AppExt");

        // The handler is created before getConfig, so network results posted to it have somewhere
        // to go.
        m_handler = new AppExt.APPHandler();
        ttAdNative = TTAdHelper.getMgr().createAdNative(this);
        WXHelper.init(this);
        AppExt.getConfig();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // cbId -1 marks an event the page did not ask for, so no pending JS callback is matched.
        callJsFunc(EventDefine.FOCUS_CHANGE, -1, hasFocus, "");
    }

    public AppExt.APPHandler getAppHandler() {
        return m_handler;
    }

    // 把结果交给游戏的js: onAppCallback({eventId, cbId, code, ext})
    public void callJsFunc(int eventId, int cbId, boolean code, String ext) {
        // Example from the tests: callJsFunc(21, 22, true, ...) evaluates
        // onAppCallback({"eventId":21,"cbId":22,"code":1,...}); true becomes 1 and false becomes
        // 0.
        evaluateJs(AppExt.genJsonStr(eventId, cbId, code, ext));
    }

    /**
     * This overload lets ext be structured data, which then appears in the JSON as a nested object
     * rather than a quoted string.
     */
    public void callJsFunc(int eventId, int cbId, boolean code, Object ext) {
        evaluateJs(AppExt.genJsonStr(eventId, cbId, code, ext));
    }

    private void evaluateJs(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript must be called on the UI thread; the result callback is null,
                // so the value the page returns is ignored.
                m_webView.evaluateJavascript("onAppCallback(" + json + ")", null);
            }
        });
    }

    /**
     * Returns "" when the IMEI is unavailable or READ_PHONE_STATE is not granted, so callers
     * always get a string.
     */
    public String getIMEINumber() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // url为游戏页面内的资源路径，检测apk的assets中是否存在
    public boolean checkLocalResourceExist(String url) {
        String path = url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
        // Opening the asset is the existence test: AssetManager.open throws IOException for a
        // missing path, and try-with-resources closes the stream at once.
        try (InputStream in = getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void startGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_loginBtn.setVisibility(View.GONE);
                m_webView.loadUrl(GAME_URL);
            }
        });
    }

    public void onGameReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swaps the loading text for the game view once the page reports it is ready.
                m_loadingText.setVisibility(View.GONE);
                m_webView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showLoginBtn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_loginBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    public void playVedioAD(final TTRewardVideoAd ad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a reward video needs an Activity context and the UI thread.
                ad.showRewardVideoAd(MainActivity.this);
            }
        });
    }

    public int getStageWidth() {
        // These are the whole display's pixel sizes, not the WebView's.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getStageHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public void showExpressAd(TTNativeExpressAd ad) {
        ad.render();
    }

    // 广告容器中的广告view全部隐藏
    public void closeExpressView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views are only hidden, not removed, so the child count stays the same and
                // showExpressAdView can reveal them again.
                for (int i = 0; i < m_adContainer.getChildCount(); i++) {
                    m_adContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }
        });
    }

    public void showExpressAdView(View view) {
        // Touches the view directly, so it must run on the UI thread; other threads use
        // showExpressAdViewUiThread.
        view.setVisibility(View.VISIBLE);
    }

    public void showExpressAdViewUiThread(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showExpressAdView(view);
            }
        });
    }

    // 加入广告容器，先隐藏，显示时调用showExpressAdView
    public void addExpressView(View view, int height) {
        // Added hidden, so a preloaded ad takes its place in the container without appearing; the
        // width fills the container and the height is in pixels.
        view.setVisibility(View.GONE);
        m_adContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void removeExpressView(View view, int height) {
        m_adContainer.removeView(view);
    }
}
