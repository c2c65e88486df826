/*
 * Callback contract that delivers user details to implementers as one JSONObject.
 */
package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

public interface UserDetailsCallback {
    void userDetails(JSONObject details);
}
