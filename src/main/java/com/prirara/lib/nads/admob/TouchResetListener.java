/*
 * Consumes every touch on the root layout except an ACTION_DOWN arriving while touched is set,
 * which it clears and lets through.
 */
package com.prirara.lib.nads.admob;

import android.view.MotionEvent;
import android.view.View;

class TouchResetListener implements View.OnTouchListener {

    final AdNativeInterstitial owner;

    TouchResetListener(AdNativeInterstitial owner){
        this.owner=owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.owner.touched) {
            this.owner.touched = false;
            return false;
        } else {
            // Moves, ups and downs without a prior media, icon or button touch all end here.
            return true;
        }
    }
}
