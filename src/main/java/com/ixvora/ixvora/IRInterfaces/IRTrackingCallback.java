/*
 * Callback contract that passes one JSONObject to ir_trackingCallbackForEventName.
 */
package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

public interface IRTrackingCallback {
    void ir_trackingCallbackForEventName(JSONObject object);
}
