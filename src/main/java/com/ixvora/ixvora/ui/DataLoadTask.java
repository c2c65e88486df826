/*
 * Runs off the main thread to prepare a share screen. It waits for the widget JSON file to be
 * flagged as written, picks the campaign to show, and copies that campaign's texts and
 * share-button list onto the screen. It then reads the cached user data or asks a loader to fetch
 * it. Shared state lives on ShareOptionsView: its static bidId and campaignId, and instance fields
 * such as campaigns, selectedCampaign and enabledAppIds, which this task fills in. All UI work is
 * posted to the main looper: LoaderInitTask or LoaderStartTask when user data must be fetched, and
 * NotifyUserDataTask last, which builds the share view.
 */
package com.ixvora.ixvora.ui;

import android.os.Handler;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.util.FileJsonReader;
import com.ixvora.ixvora.campaign.Logger;

/**
 * Handles basic loading and processing of data in background thread
 */
class DataLoadTask implements Runnable {

    /**
     * Screen whose preferences, context and fields this task reads and writes; the tasks it posts
     * reach the screen through this field.
     */
    final ShareOptionsView screen;

    DataLoadTask(ShareOptionsView screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        JSONObject widgetObject = null;
        JSONObject userObject = null;

        JSONObject campaignStats = null;

        String fileName;

        /*
         * reading Widget-Data File
         */
        try {
            // Polls the WidgetFileWritten flag up to 10 times with a one-second sleep between
            // checks, so it gives up after about ten seconds and leaves widgetObject null; an
            // interrupt only cuts one sleep short.
            for (int i = 0; i < 10; i++) {
                if (!screen.prefsStore.getPrefs().getBoolean("WidgetFileWritten", false)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {}
                    continue;
                }

                fileName = "ir_widget_" + ShareOptionsView.bidId + ".txt";
                widgetObject = new FileJsonReader(screen.context).readJsonFile(fileName);
                break;
            }
            // campaignNotFound stays true until the default campaign is matched; widgetRead is
            // false only when no widget file could be read.
            boolean campaignNotFound = true, widgetRead = true;

            if (widgetObject != null) {
                try {
                    screen.campaigns = widgetObject.getJSONArray("campaigns");
                } catch (JSONException e1) {
                    screen.resourceHelper.showErrorToast(true);
                }

                // A campaign id of 0 means none was chosen, so the widget's default_campaign
                // replaces it: 0 with default_campaign 42 becomes 42, which the loop below then
                // looks for in each campaignID.
                if (ShareOptionsView.campaignId == 0 && widgetObject.has("default_campaign")) {
                    ShareOptionsView.campaignId = widgetObject.getInt("default_campaign");
                }

                if (screen.campaigns != null && screen.campaigns.length() > 0 && ShareOptionsView.campaignId != 0) {
                    for (int i = 0; i < screen.campaigns.length(); i++) {
                        JSONObject campaignObj = screen.campaigns.getJSONObject(i);
                        if (ShareOptionsView.campaignId == campaignObj.getInt("campaignID")) {
                            screen.selectedCampaign = campaignObj;
                            campaignNotFound = false;
                            break;
                        }
                    }
                }
            } else {
                Logger.log(Logger.LogLevel.ERROR, "IR-SBVC", "Some problem occurred. Widget file not written.", 1);
                campaignNotFound = false;
                widgetRead = false;
            }

            // Only a matched campaign supplies the share texts. Every other case shows an error
            // toast, finishes the screen and returns before user data is touched, and the log line
            // it writes depends on whether the widget file was read.
            if (screen.selectedCampaign != null && !campaignNotFound) {
                screen.shareText = screen.selectedCampaign.getString("shareText");
                screen.whatsappText = screen.selectedCampaign.getString("whatsapp");
                // inviteMail holds HTML; it is converted by Html.fromHtml and flattened to a
                // String, which keeps the text and drops the styling.
                screen.inviteMailText = String.valueOf(Html.fromHtml(screen.selectedCampaign.getString("inviteMail")));
                screen.shareSubject = screen.selectedCampaign.getString("inviteMailSubj");
                screen.shareButtons = screen.selectedCampaign.getJSONArray("shareBtns");
            } else {
                if (!widgetRead)
                    Logger.log(Logger.LogLevel.WARN, "IR-SBVC", "CampaignID not matched or not found.", 1);
                else if (campaignNotFound)
                    Logger.log(Logger.LogLevel.WARN, "IR-SBVC", "Campaign is InActive.", 1);

                screen.resourceHelper.showErrorToast(true);
                screen.finish();
                return;
            }
        } catch (Exception e) {
            // A missing key while copying the campaign fields lands here; the task only logs it
            // and still goes on to the user-data step and the final notify.
            Logger.log(Logger.LogLevel.ERROR, "IR-SBVC", "Error1 = " + e, 1);
        }


        /*
         * reading User-Data File
         */
        screen.userFileWritten = screen.prefsStore.getPrefs().getBoolean("UserFileWritten", false);

        // User stats are keyed by the campaign id as a string, so campaignId 42 reads
        // userStats2["42"]; applyUserData runs only when both lookups succeed.
        if (screen.userFileWritten) {
            try {
                fileName = "ir_user_" + ShareOptionsView.bidId + ".txt";
                userObject = new FileJsonReader(screen.context).readJsonFile(fileName);
                screen.userStats = userObject.getJSONObject("userStats2");
                campaignStats = screen.userStats.getJSONObject("" + ShareOptionsView.campaignId);
            } catch (JSONException e) {
                // A JSON lookup failure in the cached file falls back to initLoader on the main
                // thread, which reuses loader 0 if it exists and otherwise creates it through the
                // screen's callbacks.
                new Handler(screen.getMainLooper()).post(new LoaderInitTask(this));
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SBVC", "Error2 = " + e, 1);
                // Any other failure, such as a null object read from the file, disables the SDK
                // instead of refetching.
                ReferralSdk.sdkDisabled = true;
            }

            if (screen.userStats != null && campaignStats != null)
                screen.applyUserData(userObject);
        } else {
            try {
                // With no cached user file, the loader is started and forced to load so that the
                // data is fetched now.
                new Handler(screen.getMainLooper()).post(new LoaderStartTask(this));
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SBVC", "Error3 = " + e, 1);
            }
        }

        // Share-button ids become enabledAppIds; an entry that getString cannot read is logged and
        // skipped without stopping the rest.
        if (screen.shareButtons != null) {
            for (int i = 0; i < screen.shareButtons.length(); i++) {
                try {
                    screen.enabledAppIds.add(screen.shareButtons.getString(i));
                } catch (JSONException e) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-SBVC", "Error4 = " + e, 1);
                }
            }
        }

        // Posted last, so the share view is built on the main thread after enabledAppIds is
        // filled.
        new Handler(screen.context.getMainLooper()).post(new NotifyUserDataTask(this));
    }
}
