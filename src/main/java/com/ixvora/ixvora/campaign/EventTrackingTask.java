/*
 * Runs on a worker thread started by ReferralTracker.track and decides whether one conversion
 * event may be reported, then hands it to ConversionTracker. It reads the stored referrer and
 * install flags through the tracker's PrefsStore and records pending-event state back on the
 * tracker when no referral data exists. Rejections are built as a JSON object and sent through
 * tracker.sendResponse, which delivers them on the main thread. Checks run in a fixed order:
 * referral data, event name, install eligibility, order id, then network details.
 */
package com.ixvora.ixvora.campaign;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixvora.ixvora.network.ConversionTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one call's arguments; a new task is built for each track() call, so tasks share state only
 * through the tracker.
 */
class EventTrackingTask implements Runnable {

    final String referCode;
    final String uniqueCode;
    final String eventName;
    final String orderId;
    final int purchaseValue;
    final ReferralTracker tracker;

    EventTrackingTask(ReferralTracker tracker, String referCode, String uniqueCode, String eventName, String orderId, int purchaseValue) {
        this.tracker = tracker;
        this.referCode = referCode;
        this.uniqueCode = uniqueCode;
        this.eventName = eventName;
        this.orderId = orderId;
        this.purchaseValue = purchaseValue;
    }

    @Override
    public void run() {
        try {
            String referrer = tracker.prefs.getPrefs().getString("referrer", null);
            // Without a stored referrer, a refer code or a unique code is needed to track
            if (null == referrer && (referCode == null || referCode.isEmpty() || referCode.equals("null")) && (uniqueCode == null || uniqueCode.isEmpty() || uniqueCode.equals("null"))) {
                try {
                    Logger.log(Logger.LogLevel.WARN, "IR-ET", "Required referrer to track events..!",1);
                    // Records the event so ReferralTracker.checkTrackingStatus can replay it,
                    // though that method replays only when the pending event is install. No
                    // response is sent on this path.
                    tracker.trackingPending = true;
                    tracker.pendingEvent = eventName;
                } catch (Exception e) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Error2 = " + e,0);
                }
                return;
            }
            JSONObject apiResponse = new JSONObject();
            JSONObject conversionDetails = new JSONObject();
            try {
                // An empty or null event name fails with ErrorType 7 before any install check
                // runs.
                if (TextUtils.isEmpty(eventName)) {
                    try {
                        conversionDetails.put("conversion", "fail");
                        conversionDetails.put("Error", "Parameter missing, orderID or eventName cannot be empty or null");
                        conversionDetails.put("ErrorType", "7");
                        apiResponse.put("Authentication", "fail");
                        apiResponse.put("conversion_details", conversionDetails);
                    } catch (JSONException je) {
                        Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Tracking Response = Authentication : " + "Invalid" + " \nError : " + "Parameter missing, orderID or eventName cannot be empty or null",1);

                    }
                    tracker.sendResponse(apiResponse);
                    return;
                }
                Logger.log(Logger.LogLevel.INFO, "IR-ET", "Going to check event --->  " + eventName,1);

                if (eventName.equals("install")) {
                    // Once install_tracked is stored as true, every later install call fails here
                    // with ErrorType 9.
                    if (tracker.prefs.getPrefs().getBoolean("install_tracked", false)) {
                        try {
                            conversionDetails.put("conversion", "fail");
                            conversionDetails.put("Error", eventName + " already tracked or not eligible");
                            conversionDetails.put("ErrorType", "9");
                            apiResponse.put("Authentication", "fail");
                            apiResponse.put("conversion_details", conversionDetails);
                        } catch (JSONException je) {
                            Logger.log(Logger.LogLevel.INFO, "IR-ET", "IR Tracking Response = Authentication : Success" + " \nConversion : Failed" + " \nError : " + eventName + " already tracked on this device.",1);
                        }
                        tracker.sendResponse(apiResponse);
                        return;
                    }

                    // isAppUpdated can block this worker thread for about 20 seconds while it
                    // polls preferences; a true result means an upgrade rather than a fresh
                    // install, so it fails with ErrorType 9.
                    if (tracker.isAppUpdated()) {
                        try {
                            conversionDetails.put("conversion", "fail");
                            conversionDetails.put("Error", eventName + " already tracked or not eligible");
                            conversionDetails.put("ErrorType", "9");
                            apiResponse.put("Authentication", "fail");
                            apiResponse.put("conversion_details", conversionDetails);
                        } catch (JSONException je) {
                            Logger.log(Logger.LogLevel.ERROR, "IR-ET", "IR Tracking Response = Authentication : Success" + " \nConversion : Failed" + " \nError : " + "not a new install only app updated.",1);
                        }
                        tracker.sendResponse(apiResponse);
                        return;
                    }
                    // Installs stop silently after more than two recorded launches: app_launches 3
                    // returns here with no response sent, while 0, 1 or 2 carry on.
                    int launchCount = tracker.prefs.getPrefs().getInt("app_launches", 0);
                    Logger.log(Logger.LogLevel.INFO, "IR-ET", "app_launch count for install tracking :: " + launchCount,1);
                    if (launchCount > 2) {
                        return;
                    }
                }
                // Every event except install needs a non-empty order id; the text "null" is not
                // empty and passes this check.
                if (!eventName.equals("install") && TextUtils.isEmpty(orderId)) {
                    try {
                        conversionDetails.put("conversion", "fail");
                        conversionDetails.put("Error", eventName + " already tracked or not eligible");
                        conversionDetails.put("ErrorType", "9");
                        apiResponse.put("Authentication", "fail");
                        apiResponse.put("conversion_details", conversionDetails);
                    } catch (JSONException je) {
                        Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Tracking Response = Authentication : " + "Invalid" + " \nConversion : Failed" + " \nError : " + "Parameter missing, orderID or eventName cannot be empty or null.",1);
                    }
                    tracker.sendResponse(apiResponse);
                    return;
                }
                // These keys are what ConversionTracker receives; referCode and unique_code may be
                // null or the text "null" when a stored referrer let the call through.
                Bundle conversionBundle = new Bundle();
                conversionBundle.putString("event", eventName);
                conversionBundle.putString("orderID", orderId);
                conversionBundle.putInt("purchaseValue", purchaseValue);
                conversionBundle.putString("referCode", referCode);
                conversionBundle.putString("unique_code", uniqueCode);

                try {
                    // Network details are optional: a failure here is logged and the event is
                    // still tracked without them, and NetworkUtils fills empty strings when
                    // nothing is known.
                    Bundle network = NetworkUtils.getNetworkBundle(tracker.context);
                    conversionBundle.putString("networkType", network.getString("networkType"));
                    conversionBundle.putString("networkSSID", network.getString("wifi_ssid"));
                } catch (Exception e) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Error1 = " + e,1);
                }
                // Reporting from here on is left to ConversionTracker; this task sends responses
                // only for the rejections above.
                new ConversionTracker(conversionBundle, tracker.context).startTracking();
            } catch (Exception e) {
                // Any unexpected exception ends the task with only a log line, so the caller
                // receives no response.
                Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Error3 = " + e,0);
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Error3 = " + e,0);
        }
    }

}
