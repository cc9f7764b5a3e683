/* Stand-in for the Google Mobile Ads SDK (legacy API): NativeAd, here only the holder of the
 * image type of native ad assets. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    public static abstract class Image {

        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
