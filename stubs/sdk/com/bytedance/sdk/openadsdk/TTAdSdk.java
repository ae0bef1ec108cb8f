// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): an ad service that can't be had here.
// Only what TTAdHelper and MainActivity call; ads are plain solid-colour views, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager s_manager;

    public static void init(Context context, TTAdConfig config) {
        s_manager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return s_manager;
    }
}
