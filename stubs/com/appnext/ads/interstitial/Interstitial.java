/* Stand-in for the Appnext SDK 2.4.x: Interstitial. Only its presence is probed, by name, with
 * Class.forName. */
package com.appnext.ads.interstitial;

public class Interstitial {
}
