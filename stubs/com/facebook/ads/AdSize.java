/* Stand-in for the Facebook Audience Network SDK 5.x: AdSize, the banner sizes (height in dp;
 * width -1 fills the parent). */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    private AdSize(int width, int height) {
    }
}
