/*
 * Runs on the main thread after ReferralTracker.sendResponse posts it, wrapping one response with
 * the tracker's current eventName and passing it to the SDK's tracking callback; JSON or callback
 * failures are only logged.
 */
package com.ixvora.ixvora.campaign;

import com.ixvora.ixvora.ReferralSdk;

import org.json.JSONObject;

class ResponseDispatcher implements Runnable {

    final JSONObject response;
    final ReferralTracker tracker;

    ResponseDispatcher(ReferralTracker tracker, JSONObject response) {
      this.tracker=tracker;
      this.response=response;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.put("eventName", tracker.eventName);
            jsonResponse.put("response", response);
            ReferralSdk.notifyTrackingCallback(jsonResponse);
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-ET", "Error4 = " + e,1);
        }
    }
}
