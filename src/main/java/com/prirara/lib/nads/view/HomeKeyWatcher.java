/*
 * Calls a listener when the system broadcasts a close-system-dialogs intent whose reason extra is
 * "homekey". start registers the inner receiver on the given context and stop unregisters it. The
 * listener is read when a broadcast arrives, so it can be set before or after start.
 */
package com.prirara.lib.nads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键
 */
public final class HomeKeyWatcher {

    private Context context;
    private IntentFilter filter;
    private HomeKeyReceiver receiver;
    private OnHomePressedListener listener;

    public interface OnHomePressedListener {
        void onHomePressed();
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
        receiver = new HomeKeyReceiver();
        // Only this one action is delivered to the receiver.
        filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    public void start() {
        if (null != receiver) {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered; swallowing that lets this
     * be called repeatedly or before start.
     */
    public void stop() {
        if (null != receiver) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {

            }
        }
    }

    public void setListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    /**
     * 监听Home按键事件
     */
    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                String reason = intent.getStringExtra("reason");
                // Nothing happens without a reason extra or a listener; reasons other than
                // "homekey" are ignored.
                if (reason != null && null != listener) {
                    //当按下了home键
                    if (reason.equals("homekey")) {
                        listener.onHomePressed();
                    }
                }
            }
        }
    }
}
