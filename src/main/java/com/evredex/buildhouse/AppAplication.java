/*
 * Application subclass that initialises the ad helper once when the app process starts.
 */
package com.evredex.buildhouse;

import android.app.Application;

import com.evredex.buildhouse.minigame.sdk.TTAdHelper;

public class AppAplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TTAdHelper.init(this);
    }
}
