/*
 * Reads the app's manifest meta-data once, in the constructor, and exposes three values through
 * getters; Logger builds a new instance for every log call. If no context is available or the
 * package lookup fails, the fields keep their defaults: bid 0, bidE null and disableLog null.
 */
package com.ixvora.ixvora.campaign;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ixvora.ixvora.ReferralSdk;

public class ManifestReader
{
    private int bid=0;
    private String bidE=null;
    private String disableLog;

    public ManifestReader(Context context) {
        ApplicationInfo ai;
        Context cX = context;

        try {
            if (cX == null) {
                cX = ReferralSdk.getAppContext();
            }
            if(null != cX) {
                ai = cX.getPackageManager().getApplicationInfo(cX.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest has no meta-data; an empty bundle then leaves
                // the defaults.
                Bundle bundle = ai.metaData != null ? ai.metaData : new Bundle();
                // Bundle.getInt returns 0 for a missing key, so an absent bid reads as 0.
                setBid(bundle.getInt("ixvora_bid"));
                setBidE(bundle.getString("ixvora_bid_e"));

                String disableLog=bundle.getString("ixvora_disable_log");

                // A missing or empty value becomes "no", which Logger treats as logging allowed;
                // only the failure paths leave it null.
                setDisableLog(disableLog == null || disableLog.isEmpty() ? "no" : disableLog);
            }
            else {
                Log.e("IR-MW","Error1 = CONTEXT FAILURE.. while fetching manifest data.");
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("IR-MW","Error2 = "+e);
        }
    }

    public int getBid() {
        return bid;
    }

    private void setBid(int bid) {
        this.bid = bid;
    }

    public String getBidE() {
        return bidE;
    }

    private void setBidE(String bidE) {
        this.bidE = bidE;
    }

    public String getDisableLog() { return disableLog; }

    private void setDisableLog(String disableLog) { this.disableLog = disableLog; }
}
