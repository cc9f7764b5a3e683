/*
 * Sets the owner's touched flag on any touch of the button area and returns false, leaving the
 * event unconsumed.
 */
package com.prirara.lib.nads.admob;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {

    final AdNativeInterstitial owner;

    ButtonTouchListener(AdNativeInterstitial owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.owner.touched = true;
        return false;
    }
}
