/*
 * A FrameLayout built from a layout file, since it has only the attribute-set constructor. It
 * stores the style and native ad it is given, and its setters only keep those references without
 * changing what the view draws.
 */
package com.tools.tv.remote.samsung;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

// The native ad template of the exit dialog
public class TemplateView extends FrameLayout {

    private NativeTemplateStyle styles;
    private NativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
