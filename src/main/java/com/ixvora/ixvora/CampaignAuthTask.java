/*
 * Resolves which campaign a login applies to, checks that auto-login is on and that the needed
 * user identifier is present, then decides whether cached user data can be reused or must be
 * fetched again. It polls the WidgetFileWritten preference, reads the brand's widget JSON, and
 * sets owner.campaignId, owner.campaignConfig and owner.loginType. It then compares the mobile
 * number or email with the one saved in prefs. If the identity changed, it deletes the cached user
 * file and sets owner.hitApi. Finally it saves the user details to prefs and either starts a
 * UserDataRequest or reports through owner.dispatchResult. On the request path this code
 * dispatches no result itself.
 */
package com.ixvora.ixvora;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.PrefsStore;
import com.ixvora.ixvora.network.UserDataRequest;
import com.ixvora.ixvora.util.FileJsonReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampaignAuthTask implements Runnable {
    final String subscriptionId;
    final PrefsStore prefs;
    /**
     * Filled in place with Authentication, Error and ErrorType keys, then passed to
     * owner.dispatchResult on each path that reports a result.
     */
    final JSONObject response;
    final String customValues;
    final ReferralSdk owner;

    CampaignAuthTask(ReferralSdk owner, PrefsStore prefs, JSONObject response, String subscriptionId, String customValues) {
        this.owner = owner;
        this.prefs = prefs;
        this.response = response;
        this.subscriptionId = subscriptionId;
        this.customValues = customValues;
    }

    @Override
    public void run() {

        JSONObject widgetJson = null;

        try {
            // Wait up to ten seconds for the widget file to be written
            for (int pollCount = 0; pollCount < 10; pollCount++) {
                // The flag is reread from prefs on each pass. If it never turns true in ten
                // passes, widgetJson stays null and the code falls through to the error branch.
                if (prefs.getPrefs().getBoolean("WidgetFileWritten", false)) {
                    // The file name comes from the brand id, so brandId 42 reads
                    // "ir_widget_42.txt".
                    widgetJson = new FileJsonReader(owner.context).readJsonFile("ir_widget_" + owner.brandId + ".txt");
                    break;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interruption is only logged. The loop still moves on to its next
                        // poll.
                        Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error7 = " + e, 1);
                    }
                }
            }

            // This only chooses the error text below. Only a null owner.campaignConfig, or a widget
            // file that can't be read, stops the flow.
            boolean campaignInactive = false;
            if (widgetJson != null) {
                // If "campaigns" is missing, this throws JSONException, which the outer catch
                // turns into a null dispatch.
                JSONArray campaigns = widgetJson.getJSONArray("campaigns");

                // A campaign id of 0 means none was chosen. The widget's default_campaign is
                // written back to owner, so later steps and the user-data request use it.
                if (owner.campaignId == 0) {
                    owner.campaignId = widgetJson.getInt("default_campaign");
                }
                boolean campaignFound = false;
                // An empty campaign list, or a default that is also 0, marks the campaign inactive
                // without searching.
                if (campaigns.length() > 0 && owner.campaignId != 0) {
                    for (int i = 0; i < campaigns.length(); i++) {
                        JSONObject campaignObj = campaigns.getJSONObject(i);
                        // The first entry whose campaignID matches wins, and its whole object
                        // becomes the campaign config.
                        if (owner.campaignId == campaignObj.getInt("campaignID")) {
                            campaignFound = true;
                            owner.campaignConfig = campaignObj;
                            break;
                        }
                    }
                    if (!campaignFound) {
                        campaignInactive = true;
                    }
                } else {
                    campaignInactive = true;
                }
            } else {
                Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Some problem occurred. Widget file not written.", 1);
            }

            if (owner.campaignConfig == null) {
                response.put("Authentication", "fail");
                if (campaignInactive) {
                    response.put("Error", "Campaign is Inactive.");
                } else {
                    response.put("Error", "Campaign data not found");
                }
                // ErrorType "3" covers both a missing campaign and an inactive one. Only the Error
                // text tells them apart.
                response.put("ErrorType", "3");
                owner.dispatchResult(response);
                return;
            }

            // A missing auto_login key counts as enabled. Only the exact string "0" disables it.
            String autoLogin = owner.campaignConfig.has("auto_login") ? owner.campaignConfig.getString("auto_login") : "1";
            boolean isAutoLoginEnable = !autoLogin.equals("0");
            if (!isAutoLoginEnable) {
                Logger.log(Logger.LogLevel.WARN, "IR-AC", "AutoLogin is disabled for this campaign from IR web panel. Please enable auto-login first from panel to setup user details for this campaign.", 1);
                response.put("Authentication", "fail");
                response.put("Error", "Invalid authentication");
                response.put("ErrorType", "4");
                owner.dispatchResult(response);
                return;
            }

            // Without a login_type key, owner.loginType keeps whatever value it already had.
            if (owner.campaignConfig.has("login_type")) {
                owner.loginType = owner.campaignConfig.getInt("login_type");
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error8 = " + e, 1);
            // Any exception during campaign resolution reports null rather than the partly filled
            // response.
            owner.dispatchResult(null);
            return;
        }

        // Login type 2 keys the user by mobile number. Every other type keys the user by email.
        if (owner.loginType == 2) {// if its mobile login
            if (!TextUtils.isEmpty(owner.mobile)) {
                String prevMobileNo = prefs.getPrefs().getString("mobile", "");
                // A number that differs from the one saved in prefs means a different user. The
                // cached user file is deleted and the flag cleared, so stale data can't be reused.
                if (prevMobileNo.equals("") || !prevMobileNo.equals(owner.mobile)) {
                    owner.context.deleteFile("ir_user_" + owner.brandId + ".txt");
                    prefs.putBoolean("UserFileWritten", false);
                    owner.hitApi = true;
                } else {
                    owner.hitApi = false;
                }
            } else {
                // A missing identifier ends the task with ErrorType "7" before any user details
                // are saved to prefs.
                owner.hitApi = false;
                try {
                    response.put("Authentication", "fail");
                    response.put("Error", "Parameter missing");
                    response.put("ErrorType", "7");
                } catch (JSONException e) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error15 = " + e, 1);
                }
                owner.dispatchResult(response);

                return;
            }
        } else {
            if (!TextUtils.isEmpty(owner.email)) {
                String prev = prefs.getPrefs().getString("email", "");
                if (prev.equals("") || !prev.equals(owner.email)) {
                    owner.context.deleteFile("ir_user_" + owner.brandId + ".txt");
                    prefs.putBoolean("UserFileWritten", false);
                    owner.hitApi = true;
                } else {
                    owner.hitApi = false;
                }
            } else {
                owner.hitApi = false;
                try {
                    response.put("Authentication", "fail");
                    response.put("Error", "Parameter missing");
                    response.put("ErrorType", "7");
                } catch (JSONException e) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error16 = " + e, 1);
                }
                owner.dispatchResult(response);
                return;
            }
        }

        // An unchanged identity still needs a usable cache, so this block can switch hitApi back
        // on.
        if (!owner.hitApi && owner.campaignId != 0) {
            boolean isUserFileWritten = prefs.getPrefs().getBoolean("UserFileWritten", false);
            if (isUserFileWritten) {
                JSONObject userJson = new FileJsonReader(owner.context).readJsonFile("ir_user_" + owner.brandId + ".txt");
                try {
                    JSONObject userStats = null;
                    // Missing file contents or no userStats2 key throw nothing, so hitApi stays
                    // false.
                    if (userJson != null && userJson.has("userStats2")) {
                        userStats = userJson.getJSONObject("userStats2");
                    }

                    if (userStats != null && userStats.has("" + owner.campaignId)) {
                        // The result is discarded. This call matters only because it throws when
                        // the campaign's entry is not a JSON object, which sends control to the
                        // catch and forces a refetch.
                        userStats.getJSONObject("" + owner.campaignId);
                    }

                    owner.hitApi = false;
                } catch (Exception e) {
                    owner.hitApi = true;
                }
            } else {
                owner.hitApi = true;
            }
        }
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "Final, CampaignID found is " + owner.campaignId, 1);
        // The identity is saved before any request, so the next run compares against these values.
        prefs.putString("email", owner.email);
        prefs.putString("fname", owner.name);
        prefs.putString("mobile", owner.mobile);
        prefs.putString("subscriptionID", subscriptionId);
        prefs.putBoolean("autoLogin", true);
        prefs.putString("customValues", customValues);

        if (owner.hitApi && owner.campaignId != 0) {
            Bundle b = new Bundle();
            b.putString("email", owner.email);
            b.putString("mobile", owner.mobile);
            b.putString("fname", owner.name);
            b.putString("subscriptionID", subscriptionId);
            b.putInt("campaignID", owner.campaignId);
            b.putString("customValue", customValues);
            // The flag is cleared before the request starts, so a concurrent or later run reads no
            // usable cache until the flag is set again.
            prefs.putBoolean("UserFileWritten", false);
            new UserDataRequest(owner.context, b, null).start();
        } else {
            // Without a request, success depends only on the cached-file flag. If the flag is
            // false, the result is ErrorType "2".
            boolean isUserFileWritten = prefs.getPrefs().getBoolean("UserFileWritten", false);
            if (isUserFileWritten) {
                try {
                    response.put("Authentication", "success");
                    response.put("hitApi", owner.hitApi);
                } catch (JSONException e) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error17 = " + e, 1);
                }
            } else {
                try {
                    response.put("Authentication", "fail");
                    response.put("Error", "Data not found");
                    response.put("ErrorType", "2");
                } catch (JSONException e) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error18 = " + e, 1);
                }
            }
            owner.dispatchResult(response);
        }
    }
}
