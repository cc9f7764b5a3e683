/*
 * Static bridge between the game's script layer and native Android services: ad display through
 * SDKAgent, Adjust and GameAnalytics event tracking, opening links and mail, and an exit prompt.
 * init must run first, because every method that uses sActivity dereferences it. Banner,
 * interstitial, offer-task and exit calls are posted to the UI thread. Reward delivery runs on the
 * GL thread and reaches the script as a dispatched 'add_hint' custom event.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.prirara.lib.ExitListener;
import com.prirara.lib.SDKAgent;
import com.prirara.lib.TaskActiveListener;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.util.Locale;

public class ClientAndroid{

	/**
	 * Set by init and null until then, so any method here that uses it before init throws a
	 * NullPointerException.
	 */
	public static AppActivity sActivity;
	
	public static void init(AppActivity activity) {
		sActivity = activity;
		// Registers the SDK reward callback on each init call. Each reward the SDK reports is
		// forwarded to the script as a hint grant of rewardCount.
		SDKAgent.setTaskActivedListener(new TaskActiveListener() {
			@Override
            public void onReward(Context context, int rewardCount) {
				STComm.debugLog("reward~~~~~~~~~~~~~~~~~~~~~");
				vedioRewardByHint(rewardCount);//激活激励回调
            }
		});

	}
	
	public static void urlView(String str) {
		Uri uriUrl = Uri.parse(str);
		Intent intent = new Intent("android.intent.action.VIEW", uriUrl);
		sActivity.startActivity(intent);
	}
	
	public static void mailTo(String str) {
		Uri uriUrl = Uri.parse(str);
		Intent intent = new Intent("android.intent.action.SENDTO", uriUrl);
		// The subject carries the device model, the Android release and the app version. For
		// example, model M, release 13 and version 1.2 give "Mahjong Classic feedback(M,13,1.2,)",
		// and the trailing comma comes from the empty last field.
		String mailInfo = "Mahjong Classic feedback(" + android.os.Build.MODEL +  "," + android.os.Build.VERSION.RELEASE + "," + getAppVersionName(sActivity) + "," + ")";
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailInfo);
		// Wrapped in a chooser so the user picks a mail app to send with.
		sActivity.startActivity(Intent.createChooser(intent, "Send Email"));
	}
	
	/**
	 * Returns "" when the version name is null or empty, and also when the lookup throws, after
	 * logging the exception. Callers can therefore concatenate the result without a null check.
	 */
	public static String getAppVersionName(Context context) {
	    String versionName = "";
	    try {
	        PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
	        }
	    } catch (Exception e) {
	        Log.e("VersionInfo", "Exception", e);
	    }
	    return versionName;
	}
	
	
	public static void showTaskList() {
		STComm.debugLog("showTaskList~~~~~~~~~~~~~~~~~~~~~");
		SDKAgent.showOffer(0,"offer");
	}
	
	public static void showTaskFollow() {
		STComm.debugLog("showTaskFollow~~~~~~~~~~~~~~~~~~~~~");
		sActivity.runOnUiThread(new Runnable() {
			@Override
            public void run() {
				SDKAgent.showOfferTask(0,"oneTask","popwindow");
			}
		});
	}
	
    /**
     * Maps popup codes 1 to 5 to fixed window event names. Any other value, including 0 or a
     * negative, is recorded as "unKnow".
     */
    public static void statisticalWindowEvent(int n){
    	if(n == 1){
    		SDKAgent.statisticalWindowEvent("Pre_ShowWindow");
    	}else if(n == 2){
    		SDKAgent.statisticalWindowEvent("Pre_ClickVideo");
    	}else if(n == 3){
    		SDKAgent.statisticalWindowEvent("Pre_ClickOffer");
    	}else if(n == 4){
    		SDKAgent.statisticalWindowEvent("Pre_ClickClose");
    	}else if(n == 5){
    		SDKAgent.statisticalWindowEvent("Pre_ShowWindow_NoTask");
    	}else{
    		SDKAgent.statisticalWindowEvent("unKnow");
    	}
    	
    	
    }
	
	public static boolean hasOffer(int offerIndex, boolean firstInit) {
		STComm.debugLog("hasOffer~~~~~~~~~~~~~~~~~~~~~");
		return SDKAgent.hasOffer(offerIndex,firstInit);
	}
	
	public static int hasVideoOrTask() {
		return SDKAgent.hasVideoOrTask("main");
	}	
	
	public static boolean getCheckCtrl(){
		// The SDK is queried twice, so the logged value and the returned value come from separate
		// calls.
		ClientAndroid.showDebugInfo("this is rate getcheckctrl" + "   " + SDKAgent.getCheckCtrl());
		return SDKAgent.getCheckCtrl();
	}
	
	//展示插屏
	public static void showGameAdsPrepare(){
	}
	public static void showGameAds(){
		sActivity.runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 SDKAgent.showInterstitial("main");
			 }
			});
		
	}
	
	//展示激励视频
	public static void showVedioAd(){
		// Checks availability first, so a missing video is skipped silently and nothing is
		// reported back to the script.
		if(SDKAgent.hasVideo("main")){
			SDKAgent.showVideo("main");
		}
	}
	
	public static boolean isVideoReady() {
		return SDKAgent.hasVideo("main");
	}
	
	//激励奖励金币
	public static void vedioRewardByHint(final int hintCount)
	{
		// Posted to the GL thread so that evalString runs on the thread that drives the cocos2d-x
		// JavaScript engine.
		sActivity.runOnGLThread(new Runnable(){
			 @Override
			 public void run() { 
				 
				 STComm.debugLog("=====>" + "video reward" + hintCount);
				 // Locale.US keeps %d in ASCII digits. For example, hintCount 3 yields
				 // cc.eventManager.dispatchCustomEvent('add_hint', {a:3}).
				 String str = String.format(Locale.US, "cc.eventManager.dispatchCustomEvent('add_hint', {a:%d})", hintCount);
				 STComm.debugLog("=====>" + str);
				 Cocos2dxJavascriptJavaBridge.evalString(str);
			 }
			});
	}
	
	//banner
	public static void showBanner(){
		sActivity.runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 SDKAgent.showBanner(sActivity);
			 }
			});
	}

    public static boolean getNativeLoaded() {
        boolean isLoaded = SDKAgent.hasNative("main");
        STComm.debugLog("javashowNativeAd, isLoaded:" + isLoaded);
        return isLoaded;
    }
	public static void showNativeAd(final int x, final int y, final int width, final int height) {
        STComm.debugLog("javashowNativeAd, onEnter");
        // The ad is shown only when one is loaded for "main". Unlike the banner calls, this runs
        // on the caller's thread.
        if (SDKAgent.hasNative("main")) {
            STComm.debugLog("javashowNativeAd, suc");
            SDKAgent.showNative(sActivity, x, y, width, height,"main");
        }
    }
	public static void hideNativeAd() {
        SDKAgent.hideNative(sActivity);
    }
	public static void hideBanner(){
		sActivity.runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 SDKAgent.hideBanner(sActivity);
			 }
			});
	}
	
	//for adjust event
	public static void adjustEvent(String str){
		AdjustEvent aEvent = new AdjustEvent(str);
		Adjust.trackEvent(aEvent);
		STComm.debugLog("adjustEvent, str=" + str);
	}
	
	///////////////////debug//////////////////////////////
	public static void showDebugInfo(final String str){
		STComm.debugLog("=====>" + str);
	}
	
	//exit game
	public static void showExitGameBoard(){
		sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onExit shuts down the SDK and then kills the process, so no later game code
                // runs. onNo leaves the game running.
                SDKAgent.showExit(sActivity, new ExitListener() {
                    @Override
                    public void onExit() {
                        SDKAgent.exit(sActivity);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    @Override
                    public void onNo() {
                    }
                });
            }
        });
	}
	
	//统计事件
	//事件类型
	public static void GA_ProgressionEvent(String status, String progression01, String progression02){
		// "start" ignores progression02. An unrecognised status string records nothing.
		if("start".equals(status)){
			GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, progression01);
		}else if("complete".equals(status)){
			GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete, progression01, progression02);
		}else if("fail".equals(status)){
			GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Fail, progression01, progression02);
		}
	}
	/**
	 * Passes the event id unchanged. CocosAdListener builds colon-separated ids such as
	 * "Ads:video:click".
	 */
	public static void GA_DesignEvent(String eventId){
		GameAnalytics.addDesignEventWithEventId(eventId);
	}
	
	
}
