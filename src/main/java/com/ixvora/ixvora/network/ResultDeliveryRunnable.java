/*
 * Hands the stored response of a UserDataRequest to ReferralSdk.notifyUserDetails;
 * UserDataRequest.deliver posts it to the main looper.
 */
package com.ixvora.ixvora.network;

import com.ixvora.ixvora.ReferralSdk;

class ResultDeliveryRunnable implements Runnable {
    final UserDataRequest request;

    ResultDeliveryRunnable(UserDataRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        ReferralSdk.notifyUserDetails(request.response);
    }
}
