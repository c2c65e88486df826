package com.ixvora.ixvora;

/**
 * Puts the SDK's static session flags back to their starting values.
 */
class SdkInitializer {

    /**
     * Only these static flags change. sdkReady becomes true while initialized goes back to false.
     */
    static void init() {
        ReferralSdk.canOpenShareScreen = true;
        ReferralSdk.userDetailsUpdating = false;
        ReferralSdk.sdkReady = true;
        ReferralSdk.warnStats = true;
        ReferralSdk.sdkDisabled = false;
        ReferralSdk.isResultLoaded = false;
        ReferralSdk.inviteTrackingFinished = false;
        ReferralSdk.initialized = false;
    }
}
