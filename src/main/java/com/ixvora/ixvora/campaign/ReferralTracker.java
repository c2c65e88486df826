/*
 * Entry point for event tracking: track() starts one worker thread per call running
 * EventTrackingTask, which reads this object's context and preferences and calls back into
 * sendResponse and isAppUpdated. The task may set trackingPending and pendingEvent, which
 * checkTrackingStatus later reads to replay a deferred install. Responses are posted to the main
 * looper and wrapped with eventName by ResponseDispatcher.
 */
package com.ixvora.ixvora.campaign;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.ixvora.ixvora.IxvoRaApi;

import org.json.JSONObject;

public class ReferralTracker {

    Context context;
    PrefsStore prefs;
    boolean trackingPending = false;
    String pendingEvent = null;
    /**
     * Overwritten by each track() call and read when a response is dispatched, so overlapping
     * calls report the most recent event name.
     */
    String eventName;

    public ReferralTracker(Context applicationContext) {

        context = applicationContext;
        prefs = new PrefsStore(applicationContext);
    }


    public void track(String event, String orderId, int purchaseValue, String referralCode, String uniqueCode) {

        eventName = event;
        Thread thread = new Thread(new EventTrackingTask(
                this,
                referralCode,
                uniqueCode,
                event,
                orderId,
                purchaseValue));
        thread.start();
    }


    final void sendResponse(JSONObject jSONObject) {
        try {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new ResponseDispatcher(this, jSONObject));
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Error5 = " + e,1);
        }
    }

    /**
     * Compares the installed versionCode with VER_CODE (default 1): installed 5 against stored 1
     * starts polling IsUpdated once a second for up to 20 tries. Finding it true returns true;
     * running out of tries stores 5 so later calls skip polling.
     */
    final boolean isAppUpdated() {
        PrefsStore preferences = new PrefsStore(context);
        boolean appUpdated = false;
        // Stays 1 if the package lookup fails, which is never greater than the default VER_CODE.
        int versionCode = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Error6 = " + e,1);
        }
        if (versionCode > preferences.getPrefs().getInt("VER_CODE", 1)) {
            int tryCount = 0;
            while (tryCount < 20) {
                Logger.log(Logger.LogLevel.INFO, "IR-ET", "Checking for app update to track UPDATE event >> " + tryCount,2);
                if (preferences.getPrefs().getBoolean("IsUpdated", false)) {
                    appUpdated = true;
                    break;
                }
                try {
                    Thread.sleep(1000);
                    tryCount++;
                } catch (InterruptedException e) {
                    // An interrupted sleep does not count as a try, so the loop keeps going.
                    Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Error7 = " + e,1);
                }
            }
            if (tryCount == 20) {
                preferences.putInt("VER_CODE", versionCode);
            }
        }

        return appUpdated;
    }

    public void checkTrackingStatus() {
        Logger.log(Logger.LogLevel.INFO, "IR-ET", "Checking for Tracking Status..",0);
        try {
            if (trackingPending && pendingEvent != null && pendingEvent.equalsIgnoreCase("install")) {
                Logger.log(Logger.LogLevel.INFO, "IR-ET", "INSTALL tracking called by the User.",0);
                IxvoRaApi.getInstance(context).tracking("install", "null",0,null,null);
                trackingPending = false;
                pendingEvent = null;

            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Error8 = " + e,1);
        }
        Logger.log(Logger.LogLevel.INFO, "IR-ET", "Checking for Tracking Status completed.",0);
    }
}
