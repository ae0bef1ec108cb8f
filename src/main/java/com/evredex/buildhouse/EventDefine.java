/*
 * Numeric event ids; DOWNLOAD_PROGRESS is the eventId for download progress callbacks to
 * JavaScript.
 */
package com.evredex.buildhouse;

public class EventDefine {
    /* event define */
    public static int FOCUS_CHANGE = 100;
    public static int DOWNLOAD_PKG = 101;
    public static int DOWNLOAD_PROGRESS = 102;
}
