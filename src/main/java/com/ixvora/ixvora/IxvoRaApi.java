package com.ixvora.ixvora;

import android.content.Context;

import com.ixvora.ixvora.IRInterfaces.IRCloseButtonCallbackInterface;
import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IRInterfaces.IxvoRaSharingInterface;
import com.ixvora.ixvora.IRInterfaces.ShareBtnViewInterface;
import com.ixvora.ixvora.IRInterfaces.UserDetailsCallback;

/**
 * Public API of the SDK. getInstance hands out the ReferralSdk singleton.
 */
public abstract class IxvoRaApi {

    /**
     * Returns the ReferralSdk from ReferralSdk.getInstance, typed as this API.
     */
    public static IxvoRaApi getInstance(Context context) {
        return ReferralSdk.getInstance(context);
    }

    public abstract void tracking(String event, String orderID, int purchaseValue, String referCode, String uniqueCode);

    public abstract void userDetails(String userFname, String userEmail, String userMobile, int campaignId, String subscriptionID, String customValue);

    public abstract void getSharingDetails(IxvoRaSharingInterface listener, String name, String email, String mobile, int campaignId);

    public abstract void showWelcomeMessage();

    public abstract void inline_btn(int campaignId);

    public abstract void invite(String showRule);

    public abstract void ir_TrackingCallbackListener(IRTrackingCallback callback);

    public abstract void closeButtonListener(IRCloseButtonCallbackInterface callback);

    public abstract void userDetailListener(UserDetailsCallback callback);

    public abstract void trackInvite(String source);

    public abstract void showPopup(String widgetType, int campaignId);

    public abstract void ShareBtnView(ShareBtnViewInterface listener, int campaignId);

    public abstract void getReferrerCode(IRTrackReferrerCode listener);

    public abstract void setLocale(String customLocale);

    public abstract String getReferringParams();
}
