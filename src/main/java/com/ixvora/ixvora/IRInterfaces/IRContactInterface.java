package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

//Interface For Contact Book Details
public interface IRContactInterface {
    /**
     * Receives the phone book as one JSON object.
     */
    void submitResponse(JSONObject contacts);
}
