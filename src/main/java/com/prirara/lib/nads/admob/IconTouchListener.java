/*
 * Sets the owner's touched flag on any touch of the icon and returns false, leaving the event
 * unconsumed.
 */
package com.prirara.lib.nads.admob;

import android.view.MotionEvent;
import android.view.View;

class IconTouchListener implements View.OnTouchListener{
    final AdNativeInterstitial owner;

    IconTouchListener(AdNativeInterstitial owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.owner.touched = true;
        return false;
    }
}
