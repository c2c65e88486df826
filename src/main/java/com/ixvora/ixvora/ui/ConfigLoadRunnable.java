/*
 * Loads the campaign configuration for CampaignLogin from a widget JSON file and copies its fields
 * onto the login object. It polls a shared-preference flag until the file is ready, reads the
 * file, and picks the campaign whose campaignID matches login.campaignId or the file's default. It
 * then fills in the text, display mode and hide flags. Because it sleeps between polls it must run
 * off the main thread, and it reaches the UI only by posting OpenCampaignTask or
 * SetupClickListenersTask to the main looper.
 */
package com.ixvora.ixvora.ui;

import android.os.Handler;

import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.util.FileJsonReader;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfigLoadRunnable implements Runnable {

    final CampaignLogin login;

    ConfigLoadRunnable(CampaignLogin campaignLogin) {
        this.login = campaignLogin;
    }

    @Override
    public void run() {
        try {
            JSONObject widgetJson = null;

            // Wait up to ten seconds for the widget file to be written.
            for (int i = 0; i < 10; i++) {
                boolean widgetFileWritten = login.prefs.getPrefs().getBoolean(
                        "WidgetFileWritten", false);
                if (widgetFileWritten) {
                    // The file name is built from bidId; for example, bidId 42 reads
                    // ir_widget_42.txt.
                    widgetJson = new FileJsonReader(login).readJsonFile("ir_widget_"
                            + login.bidId + ".txt");
                    break;
                } else {
                    // An interrupt is only logged and the loop goes on to the next poll, so the
                    // wait still ends after ten tries.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.log(Logger.LogLevel.ERROR, "IR-CL",
                                "Error1 = " + e, 0);
                    }
                }
            }

            // This flag stays false when the file never appeared, so that case skips
            // OpenCampaignTask and falls through to the null config check below.
            boolean campaignNotFound = false;
            if (widgetJson != null) {
                JSONArray campaigns = widgetJson.getJSONArray("campaigns");
                // A campaign ID of 0 means the default campaign is wanted.
                if (login.campaignId == 0) {
                    login.campaignId = widgetJson.getInt("default_campaign");
                }

                // The campaign counts as missing until a match is found. With an empty campaigns
                // array, or a campaign ID that is still 0 after the default lookup, no search runs
                // and the flag stays true.
                campaignNotFound = true;
                if (campaigns.length() > 0 && login.campaignId != 0) {
                    for (int i = 0; i < campaigns.length(); i++) {
                        JSONObject campaign = campaigns.getJSONObject(i);
                        int currentCampaignId = campaign.getInt("campaignID");
                        if (login.campaignId == currentCampaignId) {
                            login.config = campaign;
                            campaignNotFound = false;
                            break;
                        }
                    }
                }
            } else {
                Logger.log(Logger.LogLevel.WARN, "IR-CL",
                        "Some problem occurred. Widget file not written.",
                        0);
            }

            if (campaignNotFound) {
                // When no campaign matches, OpenCampaignTask is posted and the method returns, so
                // SetupClickListenersTask is not posted.
                new Handler(login.getMainLooper()).post(new OpenCampaignTask(this));
                return;
            }

            // Config is still null here when, for example, the widget file never appeared. In that
            // case the user sees an error toast and the screen closes.
            if (login.config == null) {
                login.resources.showErrorToast(true);
                login.finish();
                return;
            }

            // A missing key in any of these getString or getInt calls throws JSONException, which
            // jumps to the catch and leaves every later field unset.
            login.termsHtml = login.config.getString("tnc");
            login.howItWorksHtml = login.config.getString("howItWorks");
            login.validationType = login.config.getInt("login_type");
            login.displayMode = login.config.getInt("login_form_type");

            // Mode 0 reads boxDesc as an HTML string. Any other mode reads it as an object holding
            // head_text, desc_text and simple_banner.
            if(login.displayMode == 0) {
                login.htmlContent = login.config.getString("boxDesc");
            } else {
                login.boxDescription = login.config.getJSONObject("boxDesc");
                login.title = login.boxDescription.getString("head_text");
                login.subtitle = login.boxDescription.getString("desc_text");
                login.imageName = login.boxDescription.getString("simple_banner");
            }

            if(login.config.has("hide_name")) {
                login.nameHidden = login.config.getInt("hide_name");
            } else {
                login.nameHidden = 0;
            }

            if(login.config.has("hide_email")) {
                login.emailHidden = login.config.getInt("hide_email");
            } else {
                login.emailHidden = 0;
            }

            // Without hide_mobile, the mobile field is shown only when validationType is 2, the
            // type whose input listeners validate a phone number; every other type hides it.
            if(login.config.has("hide_mobile")) {
                login.mobileHidden = login.config.getInt("hide_mobile");
            } else {
                if(login.validationType == 2) {
                    login.mobileHidden = 0;
                } else {
                    login.mobileHidden = 1;
                }
            }

        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-CL",
                    "Error2 = " + e, 1);
        }
        // This is reached after success and after a caught exception, so click listeners are set
        // up even when parsing failed partway.
        new Handler(login.getMainLooper()).post(new SetupClickListenersTask(this));
    }
}
