package com.tools.tv.remote.samsung;

import android.util.Log;

public class Utils {

    // Records an analytics event; this build logs it
    public static void sendEvent(String event) {
        Log.i("Event", event);
    }
}
