/*
 * Loads a referral campaign's screen and share texts for one user and hands the result to the
 * sharing listener on the main thread. fetchCampaign creates a fresh response object; if the
 * network check fails it delivers an error at once, and otherwise FetchTask runs on a new thread,
 * waits for the stored widget file, picks the campaign and starts a user-data request. The fetched
 * user comes back through shareUserData, which runs parseResponse. parseResponse fills the
 * response from the campaign and the user's stats, substitutes placeholders through
 * replacePlaceholders, and calls deliver. deliver stores the final object in result and posts
 * DeliverTask, which passes it to the listener; the instance fields carry texts and user details
 * between these steps.
 */
package com.ixvora.ixvora.campaign;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.network.UserDataRequest;
import com.ixvora.ixvora.util.FileJsonReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignLoader {
    ReferralSdk callback;
    String pendingTitle, pendingText;
    Context context;
    /**
     * result is the object DeliverTask hands over; response is created by fetchCampaign and filled
     * by parseResponse before deliver copies it into result.
     */
    JSONObject result, response;
    JSONObject campaignExtras;
    static JSONObject campaignCache;
    private JSONObject loginBoxDesc;
    private JSONObject homeDescription;
    int requestCount;
    /**
     * These fields are set by parseResponse and replacePlaceholders and are not cleared between
     * fetches, so a key missing from a later campaign leaves the value read in an earlier one.
     */
    private String shareDescription, shareText, inviteMailSubject, inviteMail, whatsappText, referralLink, uniqueCode, customerEmail,
            customerName, howItWorks, termsAndConditions, referralCode, loginBoxText;

    /**
     * context is used for the network check, preferences, the widget file and the main looper;
     * callback supplies the sharingCallback that receives the result.
     */
    public CampaignLoader(Context context, ReferralSdk callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetchCampaign(String name, String email, String mobile, int campaignId) {

        // Each fetch starts with a new response, so parseResponse must run after this call: it
        // writes into whichever object the latest fetch created.
        this.response = new JSONObject();
        NetworkUtils networkUtils = NetworkUtils.init(this.context);
        if (!networkUtils.isNetworkConnected()) {
            try {
                this.response.put("Authentication", "fail");
                this.response.put("Error", "No internet connection");
                // ErrorType "8" marks the no-connection case; the other failures built in this
                // class use "3" (campaign not found) and "2" (null result).
                this.response.put("ErrorType", "8");
            } catch (Exception exp) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error6 = " + exp, 1);
            }
            this.deliver(this.response);
        } else {
            // FetchTask may sleep for up to about ten seconds, so it runs off the calling thread.
            Thread thread = new Thread(new FetchTask(this, campaignId, mobile, email, name));
            thread.start();
        }
    }

    /**
     * Works in three stages: campaign texts into fields, user details and the stats for campaignId
     * into response, then placeholder substitution and per-channel share texts, ending in one
     * deliver call. A null campaignData delivers the ErrorType 3 failure and returns early; a null
     * userData still yields the campaign texts, with placeholders filled from whatever the fields
     * already hold.
     */
    public void parseResponse(JSONObject userData, int campaignId, JSONObject campaignData) {

        // A type of 0 means boxDesc or description is a plain string; any other value means an
        // object with heading, text and banner keys.
        int loginType = 0;
        int homeType = 0;

        JSONObject loginScreen = new JSONObject();
        JSONObject shareScreen = new JSONObject();
        String title = "";
        String desc = "";
        String banner = "";

        if (campaignData != null) {
            try {
                // Success is recorded before any key is read, so it stays even if a read below
                // throws.
                this.response.put("Authentication", "success");

                if (campaignData.has("login_form_type")) {
                    loginType = campaignData.getInt("login_form_type");
                }

                if (campaignData.has("home_form_type")) {
                    homeType = campaignData.getInt("home_form_type");
                }

                // boxDesc and description are read without a has check, so a missing key throws,
                // and the catch skips every later read in this block.
                if (loginType == 0) {
                    loginBoxText = campaignData.getString("boxDesc");
                } else {
                    loginBoxDesc = campaignData.getJSONObject("boxDesc");
                }

                if (homeType == 0) {
                    shareDescription = campaignData.getString("description");
                } else {
                    homeDescription = campaignData.getJSONObject("description");
                }

                if (campaignData.has("shareText")) {
                    shareText = campaignData.getString("shareText");
                }
                if (campaignData.has("inviteMailSubj")) {
                    inviteMailSubject = campaignData.getString("inviteMailSubj");
                }
                if (campaignData.has("inviteMail")) {
                    inviteMail = campaignData.getString("inviteMail");
                }
                if (campaignData.has("whatsapp")) {
                    whatsappText = campaignData.getString("whatsapp");
                }

                if (campaignData.has("howItWorks")) {
                    this.howItWorks = campaignData.getString("howItWorks");
                }
                if (campaignData.has("tnc")) {
                    termsAndConditions = campaignData.getString("tnc");
                }

            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error7 = " + e, 1);
            }
        } else {
            try {
                this.response.put("Authentication", "fail");
                this.response.put("Error", "Campaign data not found");
                this.response.put("ErrorType", "3");
                this.deliver(this.response);
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error13 = " + e, 1);
            }
            return;
        }


        if (userData != null) {
            try {
                if (userData.has("fname")) {
                    this.customerName = userData.getString("fname");
                    // The response uses its own key names: fname becomes CustomerName and email
                    // becomes Email, while referral_code keeps its name.
                    this.response.put("CustomerName", customerName);
                }
                if (userData.has("email")) {
                    this.customerEmail = userData.getString("email");
                    this.response.put("Email", customerEmail);
                }
                if (userData.has("referral_code")) {
                    this.referralCode = userData.getString("referral_code");
                    this.response.put("referral_code", referralCode);
                }
                JSONObject userStatsData = null;
                if (userData.has("userStats2")) {
                    userStatsData = userData.getJSONObject("userStats2");
                }
                // userStats2 is keyed by the campaign id as a string. For example, campaign 5 reads
                // the entry "5".
                if (userStatsData != null && userStatsData.has("" + campaignId)) {

                    JSONObject currentStats = userStatsData.getJSONObject("" + campaignId);


                    if (currentStats != null) {
                        if (currentStats.has("referral_link")) {
                            referralLink = currentStats.getString("referral_link");
                            this.response.put("referral_link", referralLink);
                        }
                        if (currentStats.has("unique_code")) {
                            uniqueCode = currentStats.getString("unique_code");
                            this.response.put("unique_code", uniqueCode);
                        }
                        try {
                            // The three counts are copied as strings under the same names; a count
                            // absent from the stats entry is simply left out of the stats object.
                            if (currentStats.has("stats")) {
                                JSONObject statsData = currentStats.getJSONObject("stats");
                                JSONObject statsDetails = new JSONObject();
                                if (statsData.has("totalInvites")) {
                                    statsDetails.put("totalInvites", statsData.getString("totalInvites"));
                                }
                                if (statsData.has("totalClicks")) {
                                    statsDetails.put("totalClicks", statsData.getString("totalClicks"));
                                }
                                if (statsData.has("totalConverts")) {
                                    statsDetails.put("totalConverts", statsData.getString("totalConverts"));
                                }

                                this.response.put("stats", statsDetails);

                            }
                        } catch (Exception e) {
                            Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error16 = " + e, 1);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error8 = " + e, 1);

            }
        }
        // For a plain-string login box the whole text goes through substitution; for the object
        // form only the heading and description do.
        if (loginType == 0) {
            loginBoxText = replacePlaceholders(loginBoxText, userData, campaignId);

        } else {
            try {
                if (loginBoxDesc != null) {
                    if (loginBoxDesc.has("head_text")) {
                        title = replacePlaceholders(loginBoxDesc.getString("head_text"), userData, campaignId);
                    }
                    if (loginBoxDesc.has("desc_text")) {
                        desc = replacePlaceholders(loginBoxDesc.getString("desc_text"), userData, campaignId);
                    }
                    // Banner values are taken as they are, without placeholder substitution.
                    if (loginBoxDesc.has("simple_banner")) {
                        banner = loginBoxDesc.getString("simple_banner");
                    }
                }

            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error9 = " + e, 1);

            }
        }

        String homeTitle = "";
        String homeDesc = "";
        String bannerHome = "";
        if (homeType == 0) {

            shareDescription = replacePlaceholders(shareDescription, userData, campaignId);
        } else {
            try {
                homeTitle = homeDescription.optString("home_head_text");
                homeTitle = replacePlaceholders(homeTitle, userData, campaignId);


                homeDesc = homeDescription.optString("home_desc_text");
                homeDesc = replacePlaceholders(homeDesc, userData, campaignId);
                bannerHome = homeDescription.optString("home_simple_banner");
                if (homeDescription != null) {
                    if (homeDescription.has("home_head_text")) {
                        homeTitle = homeDescription.getString("home_head_text");
                        homeTitle = replacePlaceholders(homeTitle, userData, campaignId);
                    }
                    if (homeDescription.has("home_desc_text")) {
                        homeDesc = homeDescription.getString("home_desc_text");
                        homeDesc = replacePlaceholders(homeDesc, userData, campaignId);
                    }
                    if (homeDescription.has("home_simple_banner")) {
                        bannerHome = homeDescription.getString("home_simple_banner");
                    }
                }
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error10 = " + e, 1);

            }


        }

        // Optional campaign texts that were never set are still null here. replacePlaceholders is
        // called on them anyway and gives null back for them.
        shareText = replacePlaceholders(shareText, userData, campaignId);
        inviteMailSubject = replacePlaceholders(inviteMailSubject, userData, campaignId);
        inviteMail = replacePlaceholders(inviteMail, userData, campaignId);
        whatsappText = replacePlaceholders(whatsappText, userData, campaignId);


        // linkShareText and emailShare start from the untagged texts and are overwritten below in
        // either branch.
        String linkShareText = shareText;
        String whatsappShare;
        String emailShare = inviteMail;
        String smsShare;
        String twitterShare;
        String linkedInShare;
        String pinterestShare;
        String facebookShare;
        // referralLink here is the one read from the user's stats, either above or inside
        // replacePlaceholders. With referralLink "L" and shareText "Join", linkShareText becomes
        // "L Join" and smsShare "L?r=sms Join"; email and WhatsApp use inviteMail and whatsappText
        // instead of shareText.
        if (referralLink != null) {
            linkShareText = referralLink + " " + shareText;
            emailShare = referralLink + "?r=email " + inviteMail;
            whatsappShare = referralLink + "?r=wa " + whatsappText;
            smsShare = referralLink + "?r=sms " + shareText;
            twitterShare = referralLink + "?r=tw " + shareText;
            linkedInShare = referralLink + "?r=li " + shareText;
            pinterestShare = referralLink + "?r=pi " + shareText;
            facebookShare = referralLink + "?r=fb " + shareText;
        } else {
            // Without a referral link each channel gets its text unchanged, with no channel tag.
            linkShareText = shareText;
            whatsappShare = whatsappText;
            smsShare = shareText;
            twitterShare = shareText;
            linkedInShare = shareText;
            pinterestShare = shareText;
            facebookShare = shareText;
        }


        // facebookShare is concatenated into fbShare below, where a null would print as the word
        // null; the empty string leaves the field blank.
        if (facebookShare == null) facebookShare = "";


        String fbImage = null;
        try {
            // campaignData cannot be null here because the null case returned early.
            if (campaignData.has("fbImage")) {
                fbImage = campaignData.getString("fbImage");
            }
        } catch (JSONException e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error11 = " + e, 1);

        }


        if (fbImage == null) fbImage = "";
        // With facebookShare "L?r=fb Join" and no fbImage the value is the four lines "{",
        // "fbLink= L?r=fb Join", " fbImage= " and "}".
        String  fbShare = "{\n" +
                "fbLink= " + facebookShare + "\n" +
                " fbImage= " + fbImage + "\n" +
                '}';

        try {
            // popup_shareText and whatsp_txt keep the raw texts next to the per-channel versions;
            // a null value passed to JSONObject.put leaves that key out of the response.
            this.response.put("popup_shareText", shareText);
            this.response.put("shareSubject", inviteMailSubject);
            this.response.put("inviteMail", inviteMail);
            this.response.put("whatsp_txt", whatsappText);
            this.response.put("shareText", linkShareText);
            this.response.put("email_shareText", emailShare);
            this.response.put("whatsapp_shareText", whatsappShare);
            this.response.put("sms_shareText", smsShare);
            this.response.put("twitter_shareText", twitterShare);
            this.response.put("linkedin_shareText", linkedInShare);

            this.response.put("pinterest_shareText", pinterestShare);
            this.response.put("fb_shareText", fbShare);
            // loginScreenData, and shareScreenData below, is a string or an object with heading,
            // description and banner_imageLink, matching the form type read above.
            if (loginType == 0) {
                this.response.put("loginScreenData", loginBoxText);
            } else {
                loginScreen.put("heading", title);
                loginScreen.put("description", desc);
                loginScreen.put("banner_imageLink", banner);
                this.response.put("loginScreenData", loginScreen);
            }

            if (homeType == 0) {
                this.response.put("shareScreenData", shareDescription);
            } else {
                shareScreen.put("heading", homeTitle);
                shareScreen.put("description", homeDesc);
                shareScreen.put("banner_imageLink", bannerHome);
                this.response.put("shareScreenData", shareScreen);
            }

            // Empty or missing howItWorks and tnc texts are left out instead of being sent as
            // blank keys.
            if (this.howItWorks != null && !this.howItWorks.isEmpty()) {
                this.response.put("howItWorks", this.howItWorks);
            }

            if (this.termsAndConditions != null && !this.termsAndConditions.isEmpty()) {
                this.response.put("tnc", this.termsAndConditions);
            }
        } catch (JSONException e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error12 = " + e, 1);

        }


        // This line is reached even when the reads above hit caught exceptions, so the listener
        // still gets one answer for this parse.
        this.deliver(this.response);

    }

    // Replaces the {...} placeholders in the text with the user's details and referral data.
    private String replacePlaceholders(String mString, JSONObject userData, int campaignId) {
        JSONObject userStatsData = null;

        try {

            // The user fields are refreshed from userData on each call; with a null userData the
            // values from earlier calls stay in use.
            if (userData != null) {
                if (userData.has("userStats2")) {
                    userStatsData = userData.getJSONObject("userStats2");
                }
                if (userData.has("referral_code")) {
                    referralCode = userData.getString("referral_code");
                }
                if (userData.has("email")) {
                    customerEmail = userData.getString("email");
                }
                if (userData.has("fname")) {
                    customerName = userData.getString("fname");
                }
            }

            // The literal text "null" counts as missing. For "Use {referrer code} now" with
            // referral_code "R1" the result is "Use R1 now"; with no code it is "Use  now".
            if (mString.contains("{referrer code}")) {
                if (referralCode != null && !referralCode.equals("null")) {
                    mString = mString.replace("{referrer code}", referralCode);

                } else {
                    mString = mString.replace("{referrer code}", "");
                }
            }

            if (mString.contains("{customer name}")) {
                if (customerName != null && !customerName.equals("null")) {
                    mString = mString.replace("{customer name}", customerName);

                } else {
                    mString = mString.replace("{customer name}", "");
                }
            }


            if (mString.contains("{customer email}")) {
                if (customerEmail != null && !customerEmail.equals("null")) {
                    mString = mString.replace("{customer email}", customerEmail);
                } else {
                    mString = mString.replace("{customer email}", "");
                }
            }
            if (userStatsData != null) {
                JSONObject currentStats;
                if (userStatsData.has("" + campaignId)) {
                    currentStats = userStatsData.getJSONObject("" + campaignId);
                } else {
                    currentStats = null;
                }
                if (currentStats != null) {
                    if (currentStats.has("referral_link")) {
                        referralLink = currentStats.getString("referral_link");
                    }
                    if (currentStats.has("unique_code")) {
                        uniqueCode = currentStats.getString("unique_code");
                    }
                } else {
                    // warnStats limits this warning to one log until deliver resets the flag,
                    // although one parse calls this method many times.
                    if (ReferralSdk.warnStats) {
                        Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "User Stats Details not found!", 0);
                        ReferralSdk.warnStats = false;
                    }
                }

            } else {
                if (ReferralSdk.warnStats) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "User Stats not found!", 0);
                    ReferralSdk.warnStats = false;
                }
            }
            // Unique code and referral link are filled after the stats lookup, so they use the
            // entry for this campaignId when it exists.
            if (mString.contains("{unique code}")) {
                if (uniqueCode != null && !uniqueCode.equals("null")) {
                    mString = mString.replace("{unique code}", uniqueCode);

                } else {
                    mString = mString.replace("{unique code}", "");
                }
            }

            if (mString.contains("{referral link}")) {
                if (referralLink != null && !referralLink.equals("null")) {
                    mString = mString.replace("{referral link}", referralLink);

                } else {
                    mString = mString.replace("{referral link}", "");
                }
            }


        } catch (Exception e) {
            // Any exception ends substitution and returns the text with the replacements made so
            // far.
            Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error14 = " + e, 1);
        }


        // Trimming removes the spaces left at the ends when a placeholder is replaced with "". A
        // text that was never set stays null.
        return mString == null ? null : mString.trim();
    }


    /**
     * Wraps a null result as the ErrorType 2 failure; otherwise the given object becomes result.
     */
    final void deliver(JSONObject result) {
        this.result = new JSONObject();
        // Re-arms the stats warning so the next parse can log it once again.
        ReferralSdk.warnStats = true;
        if (result == null) {
            try {
                this.result.put("Authentication", "fail");
                this.result.put("Error", "Data not found");
                this.result.put("ErrorType", "2");
            } catch (JSONException e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error15 = " + e, 1);
            }
        } else {
            this.result = result;
        }
        // DeliverTask reads loader.result when it runs on the main thread, not when it is posted,
        // so a second deliver before then makes both posts hand over the newer object.
        Handler mainHandler = new Handler(this.context.getMainLooper());
        mainHandler.post(new DeliverTask(this));
    }

    /**
     * Called by UserDataRunnable with the fetched user when the ShareData flag is set.
     */
    public void shareUserData(JSONObject user, int campaignId, JSONObject campaign) {
        // Passes straight through to parseResponse with the resolved campaign id and the campaign
        // object FetchTask picked.
        parseResponse(user, campaignId, campaign);
    }

    /**
     * Waits for the widget file, picks the campaign and asks for the user's data; the result comes
     * back through shareUserData.
     */
    static class FetchTask implements Runnable {
        final CampaignLoader loader;
        final int campaignId;
        final String mobile, email, name;

        FetchTask(CampaignLoader loader, int campaignId, String mobile, String email, String name) {
            this.loader = loader;
            this.campaignId = campaignId;
            this.mobile = mobile;
            this.email = email;
            this.name = name;
        }

        @Override
        public void run() {
            // bid, 0 when unset, picks the widget file; bid 12 reads "ir_widget_12.txt".
            PrefsStore prefs = new PrefsStore(loader.context);
            int bid = prefs.getPrefs().getInt("bid", 0);
            JSONObject widget = null;
            // Wait up to ten seconds for the widget file to be written
            for (int i = 0; i < 10 && widget == null; i++) {
                // The loop sleeps only while the flag is unset; once it is set, a null read is
                // retried at once. After ten tries widget can still be null, which leads to the
                // campaign-not-found answer.
                if (prefs.getPrefs().getBoolean("WidgetFileWritten", false)) {
                    widget = new FileJsonReader(loader.context).readJsonFile("ir_widget_" + bid + ".txt");
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error16 = " + e, 1);
                    }
                }
            }
            int id = campaignId;
            JSONObject campaign = null;
            try {
                if (widget != null) {
                    // 0 means the default campaign.
                    if (id == 0) {
                        // With campaignId 0 and default_campaign 7, the search below looks for
                        // campaignID 7.
                        id = widget.getInt("default_campaign");
                    }
                    JSONArray campaigns = widget.getJSONArray("campaigns");
                    // The first entry with a matching campaignID wins; an entry without campaignID
                    // throws, and the catch leaves campaign null.
                    for (int i = 0; i < campaigns.length(); i++) {
                        if (campaigns.getJSONObject(i).getInt("campaignID") == id) {
                            campaign = campaigns.getJSONObject(i);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-SDC", "Error17 = " + e, 1);
            }
            if (campaign == null) {
                // The resolved id is passed on, so a default request reports the default
                // campaign's id.
                loader.parseResponse(null, id, null);
                return;
            }
            // ShareData is set before the request starts; per the Javadoc on shareUserData, this
            // flag routes the fetched user back to this loader.
            prefs.putBoolean("ShareData", true);
            Bundle b = new Bundle();
            // The bundle carries the caller's details under the user-data keys: the name goes in
            // as fname and the resolved id as campaignID.
            b.putString("email", email);
            b.putString("mobile", mobile);
            b.putString("fname", name);
            b.putInt("campaignID", id);
            new UserDataRequest(loader.context, b, campaign).start();
        }
    }

    /**
     * Hands the result to the sharing listener on the main thread.
     */
    static class DeliverTask implements Runnable {
        final CampaignLoader loader;

        DeliverTask(CampaignLoader loader) {
            this.loader = loader;
        }

        @Override
        public void run() {
            // With no listener registered the result is dropped.
            if (loader.callback.sharingCallback != null) {
                loader.callback.sharingCallback.getShareData(loader.result);
            }
        }
    }
}
