/* Stand-in for the Google Mobile Ads SDK (legacy API): AdMobAdapter, used only as the key of the
 * network extras bundle in an AdRequest. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
