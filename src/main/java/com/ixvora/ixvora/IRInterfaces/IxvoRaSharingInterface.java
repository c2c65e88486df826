/*
 * Callback contract that hands share data to implementers as one JSONObject.
 */
package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

public interface IxvoRaSharingInterface {

    void getShareData(JSONObject jsonObject);
}
