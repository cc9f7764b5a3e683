/* Stand-in for the Google Mobile Ads SDK (legacy API): AdActivity. Only its presence is probed,
 * by name, with Class.forName. */
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
