package com.evredex.buildhouse;

import android.app.Application;

public class AppAplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
