/*
 * Looks up a user's details by email or mobile on a worker thread, caches what the server returns
 * and ends by handing a status object to UserDataRequest.deliver. Inputs come from the request
 * extras, the account id and key from ManifestReader, and an optional android_id from PrefsStore.
 * On success it stores the user's email, name, mobile and per-campaign referral count in
 * preferences, may share the data once through the SDK's sharing manager and writes the raw
 * response to a per-account file. On rejection it clears those cached fields. The result carries
 * Authentication plus, on failure, Error and ErrorType codes.
 */
package com.ixvora.ixvora.network;

import android.net.Uri;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.util.ReferrerHelper;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

class UserDataRunnable implements Runnable {
    final UserDataRequest request;

    UserDataRunnable(UserDataRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // Created fresh on each run, so deliver never receives null from here.
        request.result = new JSONObject();
        String email = request.extras.getString("email");
        String fname = request.extras.getString("fname");
        String mobile = request.extras.getString("mobile");
        // subscriptionID and customValue default to empty strings, while email, fname and mobile
        // stay null when they are absent.
        String subscriptionID = request.extras.getString("subscriptionID", "");
        String customValue = request.extras.getString("customValue", "");
        // getInt yields 0 when campaignID is absent, which keeps the parameter out of the URL and
        // makes the stats lookup use the key "0".
        int campaignId = request.extras.getInt("campaignID");
        ManifestReader reader = new ManifestReader(request.context);
        int bid = reader.getBid();
        String bidKey = reader.getBidE();
        PrefsStore prefs = new PrefsStore(request.context);
        String android_ID = prefs.getPrefs().getString("android_id", null);
        // With no id, no key, or neither email nor mobile, an empty result with no Authentication
        // key is delivered and no request is made.
        if (bid == 0 || bidKey == null || (email == null && mobile == null)) {
            request.deliver(request.result);
            return;
        }
        try {
            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .authority("www.service-host.example")
                    .path("campaign/mobile_app/userDetails")
                    .appendQueryParameter("bid", bid + "")
                    .appendQueryParameter("bid_e", bidKey)
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("mobile", mobile)
                    .appendQueryParameter("fname", fname)
                    .appendQueryParameter("customValue", customValue)
                    .appendQueryParameter("subscriptionID", subscriptionID);
            // A value of zero means no campaign, so the parameter is left out.
            if (campaignId != 0) builder.appendQueryParameter("campaignID", campaignId + "");
            if (android_ID != null) builder.appendQueryParameter("android_id", android_ID);
            java.net.URL url = new java.net.URL(builder.build().toString());
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            java.io.InputStream in = conn.getInputStream();
            java.io.Reader readerStream = new java.io.InputStreamReader(in, "UTF-8");
            StringBuilder builderResponse = new StringBuilder();
            char[] charBuffer = new char[256];
            int charRead;
            while ((charRead = readerStream.read(charBuffer)) != -1)
                builderResponse.append(charBuffer, 0, charRead);
            readerStream.close();
            conn.disconnect();
            String response = builderResponse.toString();
            JSONObject jsonResult = new JSONObject(response);
            Logger.log(Logger.LogLevel.INFO, "IR-UDA", "GetUDAPI", 1);
            int userID = 0;
            // userID stays 0 when the key is absent, and that 0 is pushed into the SDK before
            // Authentication is checked.
            if (jsonResult.has("userID")) userID = jsonResult.getInt("userID");
            ReferralSdk.getInstance(this.request.context).setUserId(userID);
            // An empty {} response goes to the "Data not found" branch with ErrorType 2.
            if (jsonResult.length() > 0) {
                // getString throws when Authentication is missing; that goes to the outer catch
                // and yields ErrorType 4 without hitApi.
                String authentication = jsonResult.getString("Authentication");
                Logger.log(Logger.LogLevel.INFO, "IR-UDA", "Authentication for UserData is " + authentication, 1);
                // A "success" answer still counts as a failure when userID is 0.
                if (!authentication.equals("success") || userID == 0) {
                    // Clears the cached identity and referral stats so that values from an earlier
                    // user do not remain.
                    prefs.remove("email");
                    prefs.remove("fname");
                    prefs.remove("mobile");
                    prefs.remove("referral_stats");
                    try {
                        request.result.put("Authentication", "fail");
                        // hitApi is set only on paths where the server's JSON was parsed; the
                        // outer catch leaves it out.
                        request.result.put("hitApi", "true");
                        request.result.put("Error", "Invalid authentication");
                        request.result.put("ErrorType", "4");
                    } catch (JSONException e) {
                        Logger.log(Logger.LogLevel.ERROR, "IR-UDA", "Error = " + e, 0);
                    }
                } else {
                    String userEmail = null;
                    String userfname = null;
                    String usermobile = null;
                    // Each field is cached only when it is present; an absent field keeps whatever
                    // was stored before.
                    if (jsonResult.has("email")) {
                        userEmail = jsonResult.getString("email");
                        prefs.putString("email", userEmail);
                    }
                    if (jsonResult.has("fname")) {
                        userfname = jsonResult.getString("fname");
                        prefs.putString("fname", userfname);
                    }
                    if (jsonResult.has("mobile")) {
                        usermobile = jsonResult.getString("mobile");
                        prefs.putString("mobile", usermobile);
                    }
                    try {
                        JSONObject userStats = null;
                        JSONObject campaignStats = null;
                        // Stats are nested under the campaign id as a string: for campaignId 7 the
                        // code reads userStats2["7"]["referral_stats"].
                        if (jsonResult.has("userStats2"))
                            userStats = jsonResult.getJSONObject("userStats2");
                        if (userStats != null && userStats.has(campaignId + ""))
                            campaignStats = userStats.getJSONObject(campaignId + "");
                        if (campaignStats != null && campaignStats.has("referral_stats")) {
                            String referralCount = campaignStats.getString("referral_stats");
                            // Merges into the stored JSON map so that counts for other campaigns
                            // survive, e.g. stored {"3":"5"} plus campaign 7 with "2" becomes
                            // {"3":"5","7":"2"}.
                            String sharedStats = prefs.getPrefs().getString("referral_stats", null);
                            JSONObject stats = new JSONObject();
                            if (sharedStats != null) {
                                stats = new JSONObject(sharedStats);
                            }
                            stats.put(String.valueOf(campaignId), referralCount);
                            prefs.putString("referral_stats", stats.toString());
                        }
                    } catch (Exception e) {
                        Logger.log(Logger.LogLevel.ERROR, "IR-UDA", "Error = " + e, 0);
                    }
                    // ShareData is a one-shot flag: it is cleared after one share, so later
                    // lookups share nothing until it is set again.
                    if (prefs.getPrefs().getBoolean("ShareData", false)) {
                        // The instance is obtained before the static sharingManager field is used.
                        ReferralSdk.getInstance(this.request.context);
                        ReferralSdk.sharingManager.shareUserData(jsonResult, campaignId, request.campaign);
                        prefs.putBoolean("ShareData", false);
                    }
                    // There is one file per account id, holding the full response text; for
                    // example, bid 42 gives ir_user_42.txt.
                    String fileNameLogin = "ir_user_" + bid + ".txt";
                    ReferrerHelper reh = new ReferrerHelper(request.context);
                    reh.writeFileAndMark(String.valueOf(jsonResult), fileNameLogin, "IR-UDA", "UserFileWritten", prefs.getPrefs());
                    try {
                        request.result.put("Authentication", "success");
                        request.result.put("hitApi", "true");
                    } catch (JSONException e) {
                        Logger.log(Logger.LogLevel.ERROR, "IR-UDA", "Error = " + e, 0);
                    }
                }
            } else {
                try {
                    request.result.put("Authentication", "fail");
                    request.result.put("hitApi", "true");
                    request.result.put("Error", "Data not found");
                    request.result.put("ErrorType", "2");
                } catch (JSONException e) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-UDA", "Error = " + e, 0);
                }
            }
        } catch (Exception e) {
            // Any network, parse or runtime failure above ends here as ErrorType 4 without hitApi,
            // and any keys already put on result stay.
            try {
                request.result.put("Authentication", "fail");
                request.result.put("Error", "Invalid authentication");
                request.result.put("ErrorType", "4");
            } catch (JSONException e2) {
                Logger.log(Logger.LogLevel.ERROR, "IR-UDA", "Error = " + e2, 0);
            }
        }
        // Every path except the early return reaches this single deliver call.
        request.deliver(request.result);
    }
}
