// Stand-in for the analytics SDK (com.umeng.analytics.game): its service can't be had here, so each
// call writes the event to the log under the tag "UMGameAgent".
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    public static void onProfileSignIn(String userId) { Log.i(TAG, "signIn " + userId); }
    public static void setPlayerLevel(int level) { Log.i(TAG, "playerLevel " + level); }
    public static void startLevel(String level) { Log.i(TAG, "startLevel " + level); }
    public static void finishLevel(String level) { Log.i(TAG, "finishLevel " + level); }
    public static void failLevel(String level) { Log.i(TAG, "failLevel " + level); }
    public static void onEvent(Context context, String eventId) { Log.i(TAG, "event " + eventId); }
}
