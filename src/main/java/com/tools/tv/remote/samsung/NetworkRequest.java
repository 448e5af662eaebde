/*
 * An AsyncTask fetches a JSON ad configuration from a URL on a background thread and copies its
 * fields into default SharedPreferences, where MainActivity reads them. Back on the main thread,
 * onPostExecute makes DataHolder initialize ads and reports "yes" or "no" to the listener.
 */
package com.tools.tv.remote.samsung;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequest extends AsyncTask<String, Void, String> {

    static String TAG = "YoyoNetworkRequest";
    /**
     * Starts as "no" and is set by doInBackground; onPostExecute passes this field to the
     * listener.
     */
    String result = "no";
    String myurl;
    private Context context;
    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    OnPostListener onPostListener;

    public NetworkRequest(Context context, String url, OnPostListener onPostListener) {
        this.context = context;
        myurl = url;
        this.onPostListener = onPostListener;

    }

    /**
     * The varargs are ignored; the URL comes from the constructor. Any HTTP response gives "yes",
     * even a non-200 one that stores nothing, and "no" only follows an IO or JSON failure.
     */
    @Override
    protected String doInBackground(String... strings) {
        try {
            URL mUrl = new URL(myurl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl.openConnection();
            int responseCode = httpURLConnection.getResponseCode();


            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                System.out.print(TAG + bufferedReader);

                Log.d(TAG, String.valueOf(bufferedReader));
                StringBuilder stringBuilder = new StringBuilder();

                String tempBuffer = "";
                while ((tempBuffer = bufferedReader.readLine()) != null) {
                    stringBuilder.append(tempBuffer);
                }
                // Lines are joined without separators, which a JSON parser accepts since line
                // breaks are only whitespace.
                JSONObject mJsonObject = new JSONObject(String.valueOf(stringBuilder));

                myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                myEditor = myPreferences.edit();


                // get throws JSONException on a missing key, so one absent field means nothing is
                // saved, because commit comes after all the puts.
                myEditor.putString("BannerAd", String.valueOf(mJsonObject.get("BannerAd")));
                myEditor.putString("InterstitialAd", String.valueOf(mJsonObject.get("InterstitialAd")));
                myEditor.putString("OpenAppAd", String.valueOf(mJsonObject.get("OpenAppAd")));
                myEditor.putString("AdShow", String.valueOf(mJsonObject.get("AdShow")));
                myEditor.putString("NativeAdvanceAd", String.valueOf(mJsonObject.get("NativeAdvanceAd")));
                myEditor.putString("Privacy", String.valueOf(mJsonObject.get("Privacy")));
                // The casts require "click" and "timediff" to be JSON integers.
                myEditor.putInt("ClickThresold",  (Integer) mJsonObject.get("click"));
                myEditor.putInt("TimeThresold",  (Integer) mJsonObject.get("timediff"));
                // commit writes synchronously, so the values are stored before onPostExecute runs
                // initAd.
                myEditor.commit();


                Log.d(TAG, TAG + mJsonObject.get("AdShow"));

            } else {
                Log.d(TAG, String.valueOf(responseCode));

            }
            result = "yes";
            return "yes";
        } catch (IOException | JSONException e) {
            Log.d(TAG, e.toString());
            result = "no";
            return "no";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs whether or not the fetch succeeded, using whatever the preferences hold at that
        // point.
        DataHolder.INSTANCE.initAd();

        if (onPostListener != null) {
            // result holds the same value as s, the return value of doInBackground.
            onPostListener.onPost(result);

        }


    }

    public interface OnPostListener {
        void onPost(String result);
    }


}
