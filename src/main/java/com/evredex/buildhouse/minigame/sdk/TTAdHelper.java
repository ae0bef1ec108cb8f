/*
 * Serves the game's ads through the TT ad SDK: rewarded videos, interstitial express ads, banners
 * and feed ("stream") ads, reporting outcomes to the JS side through MainActivity.callJsFunc with
 * the caller's event and callback ids. Each public show or preload method first needs
 * MainActivity's TTAdNative loader and returns silently without it. A show plays a cached ad when
 * one is ready; otherwise it starts a load. Rewarded video caches one ad in s_rewardVideoAd, and
 * express ads are cached per ad code in s_mapExpressAd, which load, render and click callbacks
 * keep updating. init must run before getMgr, which throws otherwise.
 */
package com.evredex.buildhouse.minigame.sdk;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evredex.buildhouse.AppExt;
import com.evredex.buildhouse.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so the caches and the reward flag below are shared by all callers and by
 * every SDK callback.
 */
public class TTAdHelper {

    /**
     * Set once by init and never reset, so TTAdSdk.init runs at most once per process; only getMgr
     * checks it, while the show and load paths rely on MainActivity's loader instead.
     */
    private static boolean s_init = false;


    /**
     * Passed to the SDK only through buildConfig, so changing it after init has no effect.
     */
    private static String s_ttadAppId = "YOUR_TTAD_APP_ID";
    private static String s_ttadName = "完美家园";

    /**
     * The rewarded ad fetched ahead by preloadRewardVideo. When it is non-null showRewardVideo
     * plays it at once; when it is null a fresh ad is loaded and played. It is cleared when that
     * cached ad closes and when a preload fails.
     */
    private static  TTRewardVideoAd s_rewardVideoAd;

    /**
     * Code id shared by both rewarded video requests, the preload and the load-and-play path.
     */
    private static String s_adVideoCode = "YOUR_REWARD_VIDEO_CODE_ID";

    /**
     * One flag for whichever rewarded ad is playing. showRewardVideo clears it, onVideoComplete or
     * onRewardVerify set it (onRewardVerify whatever value rewardVerify carries), and onAdClose
     * reads it to pick the JS result and whether to send the extra stat.
     */
    private static boolean isRewardVedioSuccess = false;

    /**
     * Express ads keyed by ad code. Interstitial, banner and stream requests that use the same
     * code share one entry. A null value marks a failed load, and getExpressAd replaces it with a
     * fresh empty entry on the next access.
     */
    public static Map<String, ExpressAd> s_mapExpressAd = new HashMap<>();

    /**
     * Throws instead of returning a manager from an SDK that init has not set up yet.
     */
    public static TTAdManager getMgr() {
        if (!s_init) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }


    //初始化TT sdk
    public static void init(Context ctx) {
        // The guard makes repeated init calls harmless: the config is built and the SDK
        // initialised only on the first call.
        if (!s_init) {
            TTAdSdk.init(ctx, buildConfig(ctx));
            s_init = true;
        }
    }


    //构建TT sdk的配置
    private static TTAdConfig buildConfig(Context ctx) {
        // Called once, from init. The app id and name come from the static fields, and every other
        // option is a fixed value handed straight to the SDK.
        return new TTAdConfig.Builder()
                .appId(s_ttadAppId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(s_ttadName)
                .titleBarTheme(1)//落地页主题
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络情况集合
                .build();
    }

    //	播放广告
    public static void showRewardVideo(int eventId, int cbId, int statId) {
        // With no loader the method returns before any JS callback, so the caller's callback never
        // fires for this request.
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }

        // The stat is sent with statId on every attempt that passes the loader check, and with
        // statId + 100 when a rewarded close reports success; for statId 7 that gives 7 at the
        // start and 107 after a full watch.
        AppExt.fyhdStatVideo(statId);

        // Cleared before choosing a path, so a success left over from an earlier ad cannot leak
        // into this request's result.
        isRewardVedioSuccess = false;
        // Nothing cached yet (first use, or a preload still pending or failed): loadRewardVideo
        // fetches and plays an ad and reports a load failure to JS with false.
        if (s_rewardVideoAd == null) {
            loadRewardVideo(eventId, cbId, statId);
        } else {
            // The listener is replaced on every show so that the eventId, cbId and statId it
            // captures belong to this request rather than an earlier one.
            s_rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("app", "rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("app", "rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("app", "rewardVideoAd close");
                    // JS gets true only if completion or reward verification arrived before the
                    // close; a skip or a video error leaves the flag false.
                    MainActivity.getInstance().callJsFunc(eventId, cbId, isRewardVedioSuccess, "");
                    // Closing consumes the cached ad, so it is dropped and the next one is
                    // requested right away. Until that load succeeds, a request loads its own ad.
                    s_rewardVideoAd = null;
                    preloadRewardVideo();

                    // The bonus stat is sent only after the JS result and the preload request, and
                    // only on success.
                    if (isRewardVedioSuccess) {
                        AppExt.fyhdStatVideo(statId + 100);
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.d("app", "rewardVideoAd complete");
                    // A full watch counts as success even without a reward verification callback.
                    isRewardVedioSuccess = true;
                }

                @Override
                public void onVideoError() {
                    Log.d("app", "rewardVideoAd error");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    Log.d("app", "rewardVideoAd onRewardVerify " + rewardVerify);
                    // Verification also counts as success, so either callback alone is enough for
                    // the close to report true.
                    isRewardVedioSuccess = true;
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("app", "rewardVideoAd skip");
                }
            });
            // No JS callback is made here; the caller hears only from onAdClose.
            MainActivity.getInstance().playVedioAD(s_rewardVideoAd);
        }
    }

    /**
     * Fetches the next rewarded ad without playing it. On success it fills s_rewardVideoAd, so the
     * next showRewardVideo plays at once. No JS callback is made on either outcome.
     */
    private static void preloadRewardVideo() {
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder().setCodeId(s_adVideoCode)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight())
                .setUserID(WXHelper.s_openId)//用户id,必传参数
                .setOrientation(1)//设置竖屏视频
                .build();
        //请求广告
        adNativeLoader.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("app", "onError: " + message);
                // Leaving the cache null sends the next show down the load-and-play path instead
                // of waiting for a retry.
                s_rewardVideoAd = null;
            }

            @Override
            public void onRewardVideoCached() {
                Log.d("app", "rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Only stored here; the interaction listener is attached later, at show time.
                s_rewardVideoAd = ad;
                Log.d("app", "rewardVideoAd loaded");
            }
        });
    }

    /**
     * Load-and-play path used when nothing is cached. A failure reports false to JS right away. A
     * loaded ad gets its listeners and is played directly, without being stored in
     * s_rewardVideoAd.
     */
    private static void loadRewardVideo(int eventId, int cbId, int statId) {
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }

        // Cleared here as well because this path's own close handler reports the flag.
        isRewardVedioSuccess = false;
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder().setCodeId(s_adVideoCode)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight())
                .setUserID(WXHelper.s_openId)//用户id,必传参数
                .setOrientation(1)//设置竖屏视频
                .build();
        //请求广告，加载完成后直接播放
        adNativeLoader.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("app", "onError: " + message);
                // Tells JS the request failed so the caller is not left waiting for a close that
                // will never come.
                MainActivity.getInstance().callJsFunc(eventId, cbId, false, "");
                s_rewardVideoAd = null;
            }

            @Override
            public void onRewardVideoCached() {
                Log.d("app", "rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.d("app", "rewardVideoAd loaded");
                // Same success rules as the cached path: complete or verify sets the flag, and
                // close reports it and requests the next ad.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d("app", "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("app", "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d("app", "rewardVideoAd close");
                        MainActivity.getInstance().callJsFunc(eventId, cbId, isRewardVedioSuccess, "");
                        // Refills the cache after this on-demand ad closes, so the following show
                        // can play without a load delay.
                        preloadRewardVideo();

                        if (isRewardVedioSuccess) {
                            AppExt.fyhdStatVideo(statId + 100);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("app", "rewardVideoAd complete");
                        isRewardVedioSuccess = true;
                    }

                    @Override
                    public void onVideoError() {
                        Log.d("app", "rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.d("app", "rewardVideoAd onRewardVerify " + rewardVerify);
                        isRewardVedioSuccess = true;
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d("app", "rewardVideoAd skip");
                    }
                });
                // Every download callback is empty; the listener is attached but ignores all
                // download progress.
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
                // Playing starts as soon as the load returns, without waiting for
                // onRewardVideoCached.
                MainActivity.getInstance().playVedioAD(ad);
            }
        });
    }

    /**
     * Cache entry for one ad code. ad holds the SDK object and view the rendered banner or stream
     * view. width and height are the size from the entry's first request, and statId is -1 when no
     * stat should be sent on click. isReady marks a showable ad: set on load for interstitials and
     * on render for banners and streams.
     */
    public static class ExpressAd {
        public TTNativeExpressAd ad = null;
        public View view = null;
        public int width = 0;
        public int height = 0;
        public int statId = -1;
        public boolean isReady = false;
    }

    /**
     * Never returns null: a missing or null entry is replaced by a new one. The size is applied
     * only on creation, so an entry first made for 300x100 keeps that size even if a later call
     * passes 320x50.
     */
    private static ExpressAd getExpressAd(String adCode, int width, int height) {
        if (!s_mapExpressAd.containsKey(adCode) || s_mapExpressAd.get(adCode) == null) {
            ExpressAd ad = new ExpressAd();
            ad.width = width;
            ad.height = height;
            s_mapExpressAd.put(adCode, ad);
        }
        return s_mapExpressAd.get(adCode);
    }

    /**
     * A ready cached interstitial is shown at once and JS is told true; otherwise the method loads
     * one and shows it on arrival, with loadInsertAd reporting the outcome.
     */
    public static void showInsertAd(int eventId, int cbId, String adCode, int width, int height) {
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }

        ExpressAd ad = getExpressAd(adCode, width, height);
        // Both a missing SDK ad and one already consumed (isReady false) fall through to a fresh
        // load.
        if (ad == null || ad.ad == null || ad.isReady == false) {
            loadInsertAd(eventId, cbId, adCode, width, height);
            return;
        }

        TTNativeExpressAd expressAd = ad.ad;
        // The callback is bound at show time so that its events go to this request's eventId and
        // cbId.
        bindInsertCallback(expressAd, adCode, eventId, cbId, width, height);
        // Marks the cached ad as used; until onAdDismiss triggers preloadInsertAd and the load
        // succeeds, further calls load on demand.
        ad.isReady = false;
        MainActivity.getInstance().showExpressAd(expressAd);
        // JS may get several true callbacks for one show: this one, then others from onAdShow and
        // onAdClicked.
        MainActivity.getInstance().callJsFunc(eventId, cbId, true, "");
    }

    /**
     * Requests one interstitial and, on success, stores it as ready in the entry for adCode. The
     * width and height only size a newly created cache entry; the request itself uses the stage
     * width with height 0.
     */
    public static void preloadInsertAd(String adCode, int width, int height) {
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adCode)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1~3
                .setExpressViewAcceptedSize(MainActivity.getInstance().getStageWidth(), 0)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight())//这个参数设置即可，不影响模板广告的size
                .build();
        //请求广告
        adNativeLoader.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("app", "onError: " + message);
                // A failed preload resets the entry, so the next show loads on demand with a fresh
                // entry.
                s_mapExpressAd.put(adCode, null);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the entry as it was, ready or not.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, matching the count of 1 requested above.
                TTNativeExpressAd expressAd = ads.get(0);

                ExpressAd ad = getExpressAd(adCode, width, height);
                if (ad != null) {
                    ad.isReady = true;
                    ad.ad = expressAd;
                }
            }
        });
    }

    /**
     * Sends the interstitial's events to JS, shows it once rendered, and preloads the next ad for
     * the same code when it is dismissed.
     */
    private static void bindInsertCallback(TTNativeExpressAd expressAd, String adCode, int eventId, int cbId, int width, int height) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                // Dismissal starts the refill that showInsertAd's next call can use.
                preloadInsertAd(adCode, width, height);
            }

            @Override
            public void onAdClicked(View view, int type) {
                MainActivity.getInstance().callJsFunc(eventId, cbId, true, "");
            }

            @Override
            public void onAdShow(View view, int type) {
                MainActivity.getInstance().callJsFunc(eventId, cbId, true, "");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A render failure reports false even though showInsertAd may already have
                // reported true for this show.
                MainActivity.getInstance().callJsFunc(eventId, cbId, false, "");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The interstitial appears only when its render succeeds, so this listener must be
                // bound before showExpressAd is called.
                expressAd.showInteractionExpressAd(MainActivity.getInstance());
            }
        });
        //可选，下载监听设置
        if (expressAd.getInteractionType() == 4) {  //下载类广告
            expressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }
            });
        }
    }

    /**
     * Loads one interstitial and shows it directly without caching it. An error reports false to
     * JS; an empty result makes no JS callback at all.
     */
    private static void loadInsertAd(int eventId, int cbId, String adCode, int width, int height) {
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adCode)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1~3
                .setExpressViewAcceptedSize(MainActivity.getInstance().getStageWidth(), 0)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight())//这个参数设置即可，不影响模板广告的size
                .build();
        //请求广告
        adNativeLoader.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("app", "onError: " + message);
                MainActivity.getInstance().callJsFunc(eventId, cbId, false, "");
                // Resets any cached entry for this code as well, so a later show starts from a
                // fresh entry.
                s_mapExpressAd.put(adCode, null);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTNativeExpressAd expressAd = ads.get(0);

                // Binding before showExpressAd ensures the render callback that displays the ad is
                // already in place.
                bindInsertCallback(expressAd, adCode, eventId, cbId, width, height);
                MainActivity.getInstance().showExpressAd(expressAd);
            }
        });
    }

    /**
     * Only clears the map; it destroys no SDK ad and removes no view, and later calls recreate
     * entries on demand.
     */
    public static void clearExpressAd() {
        s_mapExpressAd.clear();
    }

    public static void closeExpressAd() {
        MainActivity.getInstance().closeExpressView();
    }

    /**
     * Hides any express view, records statId for the click stat, then shows the cached rendered
     * banner and reports true. If no rendered banner exists yet, it starts a load that displays
     * the banner once rendered and reports false to JS right away.
     */
    public static void showBannerAd(int eventId, int cbId, String adCode, int width, int height, int statId) {
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }

        // Closed before the cache check so that only one express view is shown at a time.
        closeExpressAd();

        ExpressAd ad = getExpressAd(adCode, width, height);
        if (ad != null) {
            // Stored on the shared entry so the click handler can report it later; a failed load
            // replaces the entry and the statId is lost.
            ad.statId = statId;
        }

        // A view alone is not enough; isReady is cleared on click, when the view is also dropped.
        if (ad == null || ad.view == null || ad.isReady == false) {
            // showWhenReady true makes the banner appear as soon as it renders, even though JS was
            // already told false; repeated calls before render each start another load.
            loadBannerAd(adCode, width, height, true);
            MainActivity.getInstance().callJsFunc(eventId, cbId, false, "");
            return;
        }

        MainActivity.getInstance().showExpressAdViewUiThread(ad.view);
        MainActivity.getInstance().callJsFunc(eventId, cbId, true, "");
    }

    /**
     * Requests one banner at the given size, stores the SDK ad on the entry and binds callbacks
     * that cache the rendered view. showWhenReady decides whether that view is also displayed when
     * it renders.
     */
    private static void loadBannerAd(String adCode, int width, int height, boolean showWhenReady) {
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder().setCodeId(adCode)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(width, height) //期望广告模板的宽高,单位dp
                .setImageAcceptedSize(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight())
                .build();
        adNativeLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("app", "onError: " + message);

                // On error the express view is closed and the entry reset to null, dropping any
                // previously cached view or statId.
                closeExpressAd();
                s_mapExpressAd.put(adCode, null);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTNativeExpressAd expressAd = ads.get(0);
                if (expressAd == null) {
                    return;
                }

                ExpressAd ad = getExpressAd(adCode, width, height);
                if (ad != null) {
                    // isReady is left to onRenderSuccess, so a loaded but unrendered banner is not
                    // treated as showable.
                    ad.ad = expressAd;
                }

                bindBannerCallback(expressAd, adCode, width, height, showWhenReady);
                MainActivity.getInstance().showExpressAd(expressAd);
            }
        });
    }

    /**
     * On render the view is added, cached and optionally displayed. On click the banner is torn
     * down, the click stat sent and a hidden replacement loaded.
     */
    private static void bindBannerCallback(TTNativeExpressAd expressAd, String adCode, int width, int height, boolean showWhenReady) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                closeExpressAd();

                //点击后销毁当前广告并重新加载
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExpressAd ad = getExpressAd(adCode, width, height);
                        if (ad != null) {
                            if (ad.view != null) {
                                MainActivity.getInstance().removeExpressView(ad.view, height);
                                ad.view = null;
                            }
                            if (ad.ad != null) {
                                ad.ad.destroy();
                                ad.ad = null;
                            }
                            // statId -1 is the unset default, so no event is sent for banners
                            // shown without a stat id.
                            if (ad.statId != -1) {
                                AppExt.fyhdStatEvent(String.valueOf(ad.statId));
                            }
                            ad.isReady = false;
                        }
                        // showWhenReady false keeps the replacement hidden until the next
                        // showBannerAd displays it.
                        loadBannerAd(adCode, width, height, false);
                    }
                });
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View adView, float w, float h) {
                // Hops to the UI thread because the callback adds and shows views.
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Added with the requested height, not the rendered h reported by the SDK.
                        MainActivity.getInstance().addExpressView(adView, height);

                        ExpressAd ad = getExpressAd(adCode, width, height);
                        if (ad != null) {
                            // From here showBannerAd can display this view immediately.
                            ad.isReady = true;
                            ad.view = adView;
                        }

                        // Only the first load requested by a show displays itself; preloads and
                        // click reloads just cache the view.
                        if (showWhenReady) {
                            MainActivity.getInstance().showExpressAdView(adView);
                        }
                    }
                });
            }
        });

        //可选，下载监听设置
        if (expressAd.getInteractionType() == 4) {  //下载类广告
            expressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }
            });
        }
    }

    /**
     * Works like showBannerAd but loads a feed ad. It uses the same cache, so a banner and a
     * stream sharing an ad code share one entry.
     */
    public static void showStreamAd(int eventId, int cbId, String adCode, int width, int height, int statId) {
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }

        closeExpressAd();

        ExpressAd ad = getExpressAd(adCode, width, height);
        if (ad != null) {
            ad.statId = statId;
        }

        // Without a rendered cached view, JS is told false now and the stream ad shows itself once
        // rendered.
        if (ad == null || ad.view == null || ad.isReady == false) {
            loadStreamAd(adCode, width, height, true);
            MainActivity.getInstance().callJsFunc(eventId, cbId, false, "");
            return;
        }

        MainActivity.getInstance().showExpressAdViewUiThread(ad.view);
        MainActivity.getInstance().callJsFunc(eventId, cbId, true, "");
    }

    /**
     * Requests one feed ad at the given size; the callback bound in bindStreamCallback caches the
     * rendered view and shows it when showWhenReady is true.
     */
    private static void loadStreamAd(String adCode, int width, int height, boolean showWhenReady) {
        TTAdNative adNativeLoader = MainActivity.getInstance().ttAdNative;
        if (adNativeLoader == null) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder().setCodeId(adCode)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(width, height) //期望信息流广告模板的宽高,单位dp
                .setImageAcceptedSize(MainActivity.getInstance().getStageWidth(), MainActivity.getInstance().getStageHeight())
                .build();
        adNativeLoader.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("app", "onError: " + message);

                closeExpressAd();
                // Resets the entry so the next show starts from a fresh entry and a new load.
                s_mapExpressAd.put(adCode, null);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                TTNativeExpressAd expressAd = ads.get(0);
                if (expressAd != null) {
                    ExpressAd ad = getExpressAd(adCode, width, height);
                    if (ad != null) {
                        // Stored so the click handler can destroy it; isReady waits for the
                        // render.
                        ad.ad = expressAd;
                    }

                    bindStreamCallback(expressAd, adCode, width, height, showWhenReady);
                }
                MainActivity.getInstance().showExpressAd(expressAd);
            }
        });
    }

    /**
     * Same render and click handling as bindBannerCallback, except that a click reloads through
     * loadStreamAd.
     */
    private static void bindStreamCallback(TTNativeExpressAd expressAd, String adCode, int width, int height, boolean showWhenReady) {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                closeExpressAd();

                //点击后销毁当前广告并重新加载
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExpressAd ad = getExpressAd(adCode, width, height);
                        if (ad != null) {
                            if (ad.view != null) {
                                MainActivity.getInstance().removeExpressView(ad.view, height);
                                ad.view = null;
                            }
                            if (ad.ad != null) {
                                ad.ad.destroy();
                                ad.ad = null;
                            }
                            if (ad.statId != -1) {
                                // Sends the stat recorded by showStreamAd; -1 means none was
                                // given.
                                AppExt.fyhdStatEvent(String.valueOf(ad.statId));
                            }
                            ad.isReady = false;
                        }
                        // The replacement loads hidden, so the next showStreamAd can show it
                        // immediately.
                        loadStreamAd(adCode, width, height, false);
                    }
                });
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View adView, float w, float h) {
                // View work is moved to the UI thread before the view is added and cached.
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the requested height, as the banner path does.
                        MainActivity.getInstance().addExpressView(adView, height);

                        ExpressAd ad = getExpressAd(adCode, width, height);
                        if (ad != null) {
                            ad.isReady = true;
                            ad.view = adView;
                        }

                        if (showWhenReady) {
                            MainActivity.getInstance().showExpressAdView(adView);
                        }
                    }
                });
            }
        });

        //可选，下载监听设置
        if (expressAd.getInteractionType() == 4) {  //下载类广告
            expressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }
            });
        }
    }

    /**
     * Loads and renders a banner hidden; once rendered, the entry is ready and a later
     * showBannerAd with the same code shows it at once.
     */
    public static void preloadBannerAd(String adCode, int width, int height) {
        loadBannerAd(adCode, width, height, false);
    }

    /**
     * Same as preloadBannerAd but for feed ads, filling the entry that showStreamAd checks.
     */
    public static void preloadStreamAd(String adCode, int width, int height) {
        loadStreamAd(adCode, width, height, false);
    }
}
