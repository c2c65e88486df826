/*
 * Carries one user-details lookup. start runs UserDataRunnable on a new thread, which fills result
 * and then calls deliver. deliver settles the response and posts ResultDeliveryRunnable to the
 * main looper, where ReferralSdk.notifyUserDetails receives it.
 */
package com.ixvora.ixvora.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.campaign.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataRequest {

    JSONObject result;
    /**
     * Read by ResultDeliveryRunnable after deliver sets it.
     */
    JSONObject response;
    Bundle extras;
    JSONObject campaign;
    Context context;

    public UserDataRequest(Context context, Bundle extras, JSONObject campaign) {
        super();
        this.context = context;
        this.extras = extras;
        this.campaign = campaign;
    }

    public void start() {
        Thread t = new Thread(new UserDataRunnable(this));
        t.start();
    }

    // a missing result is reported as an authentication failure
    final void deliver(JSONObject result) {
        response = new JSONObject();
        if (result == null) {
            try {
                response.put("Authentication", "fail");
                response.put("Error", "Invalid authentication");
                response.put("ErrorType", "4");
            } catch (JSONException e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-UDA", "Error = " + e, 0);
            }
        } else {
            // UserDataRunnable passes its own non-null result object, so its success or failure
            // keys pass through unchanged.
            response = result;
        }
        // When initialized is true the response is stored but never posted, so no notification
        // runs.
        if (!ReferralSdk.initialized) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new ResultDeliveryRunnable(this));
        }
    }
}
