package com.tools.tv.remote.samsung;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// The launcher: fetches the app's settings, then opens the home screen whatever the result
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NetworkRequest(this, getString(R.string.settings_url), new NetworkRequest.OnPostListener() {
            @Override
            public void onPost(String result) {
                // Runs on success and failure alike; the result is not read.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing removes the splash, so Back from home does not return to it.
                finish();
            }
        }).execute();
    }
}
