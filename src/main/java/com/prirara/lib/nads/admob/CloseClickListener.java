/*
 * Closes the ad at once when the close button is clicked, calling closeAd without any delay check.
 */
package com.prirara.lib.nads.admob;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final AdNativeInterstitial owner;

    CloseClickListener(AdNativeInterstitial owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v){
        owner.closeAd();
    }
}
