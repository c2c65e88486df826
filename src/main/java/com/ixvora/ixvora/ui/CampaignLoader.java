/*
 * Loads the share screen's campaign data and hands the view work to the main thread. It polls the
 * "WidgetFileWritten" preference once a second and reads the widget JSON. It picks the campaign
 * whose "campaignID" equals ShareScreen.campaignId, falling back to the widget's default, and
 * copies that campaign's texts, HTML and share settings into fields of the shared ShareScreen. It
 * then reads the user file when its flag is set and passes the stats to the screen. On the normal
 * path it ends by posting ShareButtonsSetupTask to the screen's main looper, which reads the
 * fields filled here, so they must be set before that post.
 */
package com.ixvora.ixvora.ui;

import android.os.Handler;
import android.text.Html;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.util.FileJsonReader;
import com.ixvora.ixvora.campaign.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class CampaignLoader implements Runnable {
    /**
     * Screen whose fields this loader writes; the runnables posted below reach it through this
     * field.
     */
    final ShareScreen screen;

    CampaignLoader(ShareScreen screen) {
        this.screen = screen;
    }

    @Override // java.lang.Runnable
    public void run() {
        JSONObject widgetJson;
        // Counts one-second waits; once it reaches 10 the file is not read, widgetJson stays null
        // and the warning branch below runs.
        int attempt = 0;
        // Waits up to ten seconds for the widget file, then goes on without it
        while (true) {
            widgetJson = null;
            try {
                if (attempt < 10) {
                    // The preference flag is checked first so the file is only read after it has
                    // been marked as written.
                    if (!this.screen.prefStore.getPrefs().getBoolean("WidgetFileWritten", false)) {
                        try {
                            // An interrupted sleep is ignored and still counts as one attempt.
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }
                        attempt++;
                        continue;
                    }
                    FileJsonReader reader = new FileJsonReader(this.screen.context);
                    // The file name is keyed by the bid ID, e.g. bidId 42 reads
                    // "ir_widget_42.txt".
                    widgetJson = reader.readJsonFile("ir_widget_" + ShareScreen.bidId + ".txt");
                }
                boolean campaignNotFound;
                boolean widgetLoaded;
                if (widgetJson != null) {
                    try {
                        this.screen.campaigns = widgetJson.getJSONArray("campaigns");
                    } catch (JSONException e1) {
                        // Without a "campaigns" array the SDK is disabled and the screen is
                        // finished.
                        this.screen.resources.showErrorToast(true);
                        ReferralSdk.sdkDisabled = true;
                        this.screen.finish();
                        Logger.log(Logger.LogLevel.ERROR, "IR-SS", "Error1 = " + e1, 1);
                    }
                    // A campaignId of 0 means none was requested, so only then does the widget's
                    // default apply; e.g. 0 with "default_campaign": 7 makes the loop look for 7.
                    if (ShareScreen.campaignId == 0 && widgetJson.has("default_campaign")) {
                        ShareScreen.campaignId = widgetJson.getInt("default_campaign");
                    }
                    // Stays true unless a campaign with the requested ID is found
                    campaignNotFound = true;
                    // With no campaigns, or an ID still 0, the loop is skipped, campaignNotFound
                    // stays true and StartCampaignRunnable is posted below.
                    if (this.screen.campaigns != null && this.screen.campaigns.length() > 0 && ShareScreen.campaignId != 0) {
                        for (int i = 0; i < this.screen.campaigns.length(); i++) {
                            JSONObject campaign = this.screen.campaigns.getJSONObject(i);
                            // A campaign without "campaignID" makes getInt throw, which the outer
                            // catch logs before leaving the loop.
                            if (ShareScreen.campaignId == campaign.getInt("campaignID")) {
                                this.screen.campaignConfig = campaign;
                                campaignNotFound = false;
                                break;
                            }
                        }
                    }
                    widgetLoaded = true;
                } else {
                    Logger.log(Logger.LogLevel.WARN, "IR-SS", "Some problem occurred. Widget file not written.", 0);
                    // With no widget, campaignNotFound is false and campaignConfig stays null, so
                    // the error path below is taken unless a config was set earlier.
                    campaignNotFound = false;
                    widgetLoaded = false;
                }
                if (campaignNotFound) {
                    // Returning here skips both the user-file step and ShareButtonsSetupTask; the
                    // posted runnable takes over on the main thread.
                    new Handler(this.screen.getMainLooper()).post(new StartCampaignRunnable(this));
                    return;
                }
                if (this.screen.campaignConfig == null) {
                    if (!widgetLoaded) {
                        Logger.log(Logger.LogLevel.WARN, "IR-SS", "No data found to load as CampaignID not matched or not found.", 1);
                    }
                    this.screen.resources.showErrorToast(true);
                    ReferralSdk.sdkDisabled = true;
                    this.screen.finish();
                    return;
                }
                // Each getter throws JSONException on a missing key; the catch below then logs and
                // leaves the loop, so fields after the failing key keep their earlier values.
                this.screen.popupShareText = this.screen.campaignConfig.getString("shareText");
                this.screen.whatsappText = this.screen.campaignConfig.getString("whatsapp");
                this.screen.termsHtml = this.screen.campaignConfig.getString("tnc");
                this.screen.howItWorksHtml = this.screen.campaignConfig.getString("howItWorks");
                // Html.fromHtml turns the mail body's markup into plain text before it is stored.
                this.screen.inviteMail = String.valueOf(Html.fromHtml(this.screen.campaignConfig.getString("inviteMail")));
                this.screen.shareSubject = this.screen.campaignConfig.getString("inviteMailSubj");
                this.screen.shareOptions = this.screen.campaignConfig.getJSONArray("shareBtns");
                this.screen.layoutType = this.screen.campaignConfig.getInt("home_form_type");
                this.screen.shareCustom = this.screen.campaignConfig.getString("share_custom");
                // "share_custom" holds JSON as a string and is parsed separately; an empty object
                // such as "{}" has length 0 and leaves statsVisible untouched.
                this.screen.shareCustomConfig = new JSONObject(this.screen.shareCustom);
                if (this.screen.shareCustomConfig.length() != 0) {
                    this.screen.statsVisible = this.screen.shareCustomConfig.getString("referralStatistics");
                }
                // A layoutType of 0 means "description" is an HTML string; any other value means
                // it is an object holding head text, description text and a banner.
                if (this.screen.layoutType == 0) {
                    this.screen.descriptionHtml = this.screen.campaignConfig.getString("description");
                } else {
                    this.screen.descriptionConfig = this.screen.campaignConfig.getJSONObject("description");
                    this.screen.title = this.screen.descriptionConfig.getString("home_head_text");
                    this.screen.description = this.screen.descriptionConfig.getString("home_desc_text");
                    this.screen.simpleBanner = this.screen.descriptionConfig.getString("home_simple_banner");
                }
                // Leaves the polling loop once every field is filled.
                break;
            } catch (Exception e2) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SS", "Error2 = " + e2, 1);
                // Any failure in the block also ends the loop, so the user-file step still runs.
                break;
            }
        }
        this.screen.userFileWritten = this.screen.prefStore.getPrefs().getBoolean("UserFileWritten", false);
        if (this.screen.userFileWritten) {
            this.screen.firstLoad = false;
            JSONObject userJson = null;
            JSONObject campaignStats = null;
            try {
                FileJsonReader userReader = new FileJsonReader(this.screen.context);
                userJson = userReader.readJsonFile("ir_user_" + ShareScreen.bidId + ".txt");
                this.screen.userStats = userJson.getJSONObject("userStats2");
                // Stats are keyed by the campaign ID as text, e.g. ID 7 reads the key "7".
                campaignStats = this.screen.userStats.getJSONObject(ShareScreen.campaignId + "");
            } catch (JSONException e) {
                // A missing "userStats2" or campaign key posts InitLoaderRunnable to the main
                // thread; campaignStats stays null, so the call below is skipped.
                new Handler(this.screen.getMainLooper()).post(new InitLoaderRunnable(this));
            } catch (Exception e3) {
                // Any other exception disables the SDK and closes the screen.
                Logger.log(Logger.LogLevel.ERROR, "IR-SS", "Error3 = " + e3, 1);
                ReferralSdk.sdkDisabled = true;
                this.screen.finish();
            }
            // Both must be present, since userStats can be set while campaignStats is still null.
            if (this.screen.userStats != null && campaignStats != null) {
                this.screen.onUserDataLoaded(userJson);
            }
        } else {
            // firstLoad marks that no user file exists yet, and ReinitLoaderRunnable is posted for
            // that case.
            this.screen.firstLoad = true;
            new Handler(this.screen.getMainLooper()).post(new ReinitLoaderRunnable(this));
        }
        // Posted last to the same looper, so it runs after any InitLoaderRunnable or
        // ReinitLoaderRunnable posted above.
        new Handler(this.screen.getMainLooper()).post(new ShareButtonsSetupTask(this));
    }
}
