package com.tools.tv.remote.samsung;

// The look of a TemplateView; the default one
public class NativeTemplateStyle {

    public static class Builder {

        public NativeTemplateStyle build() {
            // Each call gives a new style with no settings.
            return new NativeTemplateStyle();
        }
    }
}
