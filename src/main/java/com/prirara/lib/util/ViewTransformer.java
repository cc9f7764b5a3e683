/*
 * Static wrappers that pass translation, scale and rotation straight to the matching View setters;
 * the view must be non-null, translation is in pixels and rotation in degrees.
 */
package com.prirara.lib.util;

import android.view.View;

public final class ViewTransformer {

    private ViewTransformer() {
    }

    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }

    public static void setTranslationY(View view, float y) {
        view.setTranslationY(y);
    }

    public static void setScaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void setScaleY(View view, float scale) {
        view.setScaleY(scale);
    }

    public static void setRotation(View view, float rotation) {
        view.setRotation(rotation);
    }
}
