/*
 * Holds an activity, a page and a listener so that TaskManager.showInterstitialNow can run later
 * as a Runnable, such as after being posted to a handler from another thread.
 */
package com.prirara.lib.task.config;

import android.app.Activity;

import com.prirara.lib.task.TaskViewListener;

class InterstitialRunnable implements Runnable {

	final TaskManager manager;
	final Activity activity;
	final String page;
	final TaskViewListener listener;

	InterstitialRunnable(final TaskManager manager, final Activity activity, 
	final String page, TaskViewListener listener) {
		this.manager = manager;
		this.activity = activity;
		this.page = page;
		this.listener = listener;
	}

	@Override
	public void run() {
		manager.showInterstitialNow(activity, page, listener);
	}
	
}
