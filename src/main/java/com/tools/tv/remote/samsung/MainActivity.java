/*
 * Home screen that reads the ad settings NetworkRequest saved in default SharedPreferences and
 * routes menu taps to the other screens. When "AdShow" contains "yes", an adaptive banner is added
 * to the banner container; otherwise the container is hidden. The remote and Wi-Fi items start
 * RemoteListActivity or DiscoveryDialog and then ask DataHolder for an interstitial. Privacy,
 * share and rating send intents to other apps. Back opens an exit dialog, which may carry a native
 * ad, and confirming it ends the whole process.
 */
package com.tools.tv.remote.samsung;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;

public class MainActivity extends AppCompatActivity {
    private Context context;
    private LinearLayout remote, wifiremote, privacy, Share, Rating;
    private SharedPreferences myPreferences;
    private String SNativeAdvanceAd, SAdShow, SPrivacy, SBannerAd;
    AdView mBannerAdView, mAdView;
    AdView adViewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        Utils.sendEvent("Main");


        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Each value defaults to "unknown" when no settings have been saved yet; "unknown" does
        // not contain "yes", so no ads are shown in that case.
        SAdShow = myPreferences.getString("AdShow", "unknown");
        SNativeAdvanceAd = myPreferences.getString("NativeAdvanceAd", "unknown");
        SBannerAd = myPreferences.getString("BannerAd", "unknown");
        SPrivacy = myPreferences.getString("Privacy", "unknown");

        LinearLayout adContainer = findViewById(R.id.adViewMainBannerContainer);

        // contains rather than equals, so any stored value that includes "yes" turns ads on.
        if (SAdShow.contains("yes")) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(SBannerAd);
            adContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            // Unit id and size are both set before loadAd, as the Mobile Ads library requires.
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        } else
            adContainer.setVisibility(View.GONE);


        remote = findViewById(R.id.remote);
        remote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, RemoteListActivity.class);
                // The extra "remote" is set to the string "1", not an integer.
                intent.putExtra("remote", "1");
                startActivity(intent);
                // The interstitial request comes after the next activity has been started.
                DataHolder.INSTANCE.showInterstitialAd(context);
            }
        });


        wifiremote = findViewById(R.id.wifi_remote);
        wifiremote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, DiscoveryDialog.class);
                startActivity(intent);
                DataHolder.INSTANCE.showInterstitialAd(context);
            }
        });

        privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // SPrivacy comes from preferences and may still be "unknown". If no app can open
                // the address, the exception is caught and a message is shown instead.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SPrivacy));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, R.string.no_page, Toast.LENGTH_LONG).show();
                }


            }
        });


        Share = findViewById(R.id.share);
        Share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The store link is built from the package name, so it points to whichever build
                // is running.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);


            }
        });


        Rating = findViewById(R.id.rating);
        Rating.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                startActivity(browserIntent);

            }
        });

    }

    /**
     * Converts the screen width from pixels to dp for an anchored adaptive banner. For example,
     * 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * super is never called, so back never closes this screen directly; only the dialog's confirm
     * button ends the app.
     */
    @Override
    public void onBackPressed() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_demo);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mview = layoutInflater.inflate(R.layout.dialog_demo, null);
        // Replaces the first content view with an inflated copy kept in mview, so the buttons and
        // ad template can be found in it.
        dialog.setContentView(mview);

        // The native ad loads asynchronously; the listener fills the template inside the dialog,
        // which is usually already on screen by then.
        if (SAdShow.contains("yes")) {
            AdLoader adLoader = new AdLoader.Builder(this, SNativeAdvanceAd)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {


                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                            TemplateView templateView = mview.findViewById(R.id.bannerdialog_template);
                            templateView.setStyles(styles);
                            templateView.setNativeAd(nativeAd);

                        }
                    }).build();

            adLoader.loadAd(new AdRequest.Builder().build());

        } else {

            TemplateView template = mview.findViewById(R.id.bannerdialog_template);
            template.setVisibility(View.GONE);
        }

        Button yes = mview.findViewById(R.id.dialog_ok);

        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                // finishAffinity closes the activities of this task, then System.exit ends the
                // process.
                finishAffinity();
                System.exit(0);

            }
        });

        Button no = mview.findViewById(R.id.dialog_cancel);

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.setTitle("exit");
        dialog.show();
        Window window = dialog.getWindow();
        // Called after show() so the dialog spans the full screen width.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


    }
}
