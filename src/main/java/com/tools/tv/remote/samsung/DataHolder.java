/*
 * Keeps one shared set of screen state and paces interstitial ads from it. initAd resets the
 * pacing, and showInterstitialAd counts each call and rereads its switch, thresholds and ad unit
 * from the default SharedPreferences every time, so changed settings take effect at once. Without
 * an earlier initAd, lastAdTime is 0, so the time gap is already met.
 */
package com.tools.tv.remote.samsung;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;

// What the screens share: the TV's socket, what the TV sent, and the pacing of interstitial ads
public class DataHolder {

    public static final DataHolder INSTANCE = new DataHolder();

    private final ArrayList<HashMap<String, String>> appData = new ArrayList<>();
    private WebSocketClient socket;
    private String message;
    private int clicks;
    private long lastAdTime;

    public WebSocketClient getSocket() {
        return socket;
    }

    public void setSocket(WebSocketClient socket) {
        this.socket = socket;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Appends rather than replaces, so each call adds one more record and repeated records are
     * kept.
     */
    public void setAppData(HashMap<String, String> data) {
        appData.add(data);
    }

    // Starts the pacing anew once the settings are fetched
    public void initAd() {
        clicks = 0;
        lastAdTime = System.currentTimeMillis();
    }

    // Shows an interstitial every ClickThresold navigations, at most once every TimeThresold seconds
    public void showInterstitialAd(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long now = System.currentTimeMillis();
        // The order of the checks matters. clicks only grows while AdShow contains yes, and a call
        // stopped by the time gap still keeps its count. With ClickThresold 3 and TimeThresold 0,
        // calls one and two return here, and call three shows an ad and resets the count.
        if (!prefs.getString("AdShow", "no").contains("yes") || ++clicks < prefs.getInt("ClickThresold", 1)
                || now - lastAdTime < prefs.getInt("TimeThresold", 0) * 1000L) {
            return;
        }
        clicks = 0;
        lastAdTime = now;
        InterstitialAd.load(context, prefs.getString("InterstitialAd", ""), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The cast needs the context passed in to be an Activity.
                        ad.show((Activity) context);
                    }
                });
    }
}
