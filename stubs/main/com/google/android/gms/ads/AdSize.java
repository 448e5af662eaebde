// Stand-in for Google Mobile Ads (not served by Maven Central): the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    /**
     * Ignores width, which the SDK sizes the banner from.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
