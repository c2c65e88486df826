/*
 * Reports one invite sent through a sharing channel to the tracking service's updatePoints
 * endpoint, on a background AsyncTask. The caller's source name is first mapped to an API source
 * name. The request goes out only when the manifest account ids, a user id, a campaign id and a
 * known source are all present. On a successful reply the returned referral stats are merged into
 * a per-campaign JSON map in PrefsStore and the reply message is saved as invite_thanks. At the
 * end of doInBackground, ReferralSdk.inviteTrackingFinished is set to true.
 */
package com.ixvora.ixvora.network;

import static com.ixvora.ixvora.campaign.Logger.LogLevel.DEBUG;
import static com.ixvora.ixvora.campaign.Logger.LogLevel.ERROR;
import static com.ixvora.ixvora.campaign.Logger.LogLevel.INFO;
import static com.ixvora.ixvora.campaign.Logger.LogLevel.WARN;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;

public class InviteTracker {

    /**
     * The keys read are source, userID and campaignID.
     */
    Bundle params;
    Context context;

    public InviteTracker(Context context, Bundle params) {
        this.context = context;
        this.params = params;
    }

    /**
     * Each call starts its own task. No result is delivered to the caller, only the finished flag.
     */
    public void trackInvite() {
        new TrackInviteTask().execute();
    }

    public class TrackInviteTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {

            ManifestReader manifestReader = new ManifestReader(context);
            int bid = manifestReader.getBid();
            String bid_e = manifestReader.getBidE();
            String source = params.getString("source");
            int userId = params.getInt("userID");
            int campaignID = params.getInt("campaignID");
            String msg = "";
            String api_source = null;

            // A null or empty source leaves api_source null, so no request is sent.
            if (source == null || source.isEmpty()) {
                Logger.log(WARN, "IR-TIA", "Invite source cannot be empty..!", 1);
            } else {
                // The exact API names are kept as typed, and anything else is lower-cased first.
                // So WhatsApp becomes whatsapp and maps to watsapp, and FBShare becomes fbshare
                // and maps to fbShare.
                if (!(source.equals("watsapp") || source.equals("email") || source.equals("fbMessage") ||
                        source.equals("fbShare") || source.equals("tweet") || source.equals("linkedin") ||
                        source.equals("gShare") || source.equals("sms") || source.equals("pinterest") || source.equals("telegram") || source.equals("referral_link_invites_app"))) {
                    source = source.toLowerCase();
                }
                // msg is only a display label for the log; api_source is the value actually sent.
                // An unmatched name falls to the default, leaving api_source null.
                switch (source) {
                    case "facebook":
                    case "fbshare":
                    case "fbShare":
                        msg = "Facebook";
                        api_source = "fbShare";
                        break;
                    case "messenger":
                    case "fbmessage":
                    case "fbMessage":
                        msg = "Facebook Messenger";
                        api_source = "fbMessage";
                        break;
                    case "whatsapp":
                    case "watsapp":
                        msg = "WhatsApp";
                        api_source = "watsapp";
                        break;
                    case "twitter":
                    case "tweet":
                        msg = "Twitter";
                        api_source = "tweet";
                        break;
                    case "linkedin":
                        msg = "LinkedIn";
                        api_source = "linkedin";
                        break;
                    case "gshare":
                    case "gShare":
                    case "g+":
                    case "google+":
                    case "googleplus":
                        msg = "Google+";
                        api_source = "gShare";
                        break;
                    case "sms":
                        msg = "SMS";
                        api_source = "sms";
                        break;
                    case "gmail":
                    case "email":
                        msg = "Gmail";
                        api_source = "email";
                        break;
                    case "pinterest":
                        msg = "Pinterest";
                        api_source = "pinterest";
                        break;
                    case "telegram":
                        msg = "Telegram";
                        api_source = "telegram";
                        break;
                    case "referral_link_invites_app":
                        msg = "Referral Link";
                        api_source = "referral_link_invites_app";
                        break;
                    default:
                        api_source = null;
                }
            }

            // getInt gives 0 for a missing key. A missing user or campaign therefore only logs
            // this warning, and the request below is skipped.
            if (userId == 0 || campaignID == 0) {
                Logger.log(WARN, "IR-TIA", "To track Manual Invites, User details required.", 1);
            }

            if (bid != 0 && bid_e != null && userId != 0 && campaignID != 0 && api_source != null && !api_source.isEmpty()) {
                try {
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme("https")
                            .authority("www.tracking-host.example")
                            .path("campaign/mobile_app/updatePoints")
                            .appendQueryParameter("bid", "" + bid)
                            .appendQueryParameter("bid_e", bid_e)
                            .appendQueryParameter("userID", "" + userId)
                            .appendQueryParameter("campaignID", "" + campaignID)
                            .appendQueryParameter("source", api_source);
                    String myUrl = builder.build().toString();
                    URL url = new URL(myUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    String contentAsString;
                    InputStream is = conn.getInputStream();
                    Reader reader;
                    reader = new InputStreamReader(is, "UTF-8");
                    StringBuilder buffer = new StringBuilder();
                    char[] charArray = new char[256];
                    int read;
                    while ((read = reader.read(charArray)) != -1) {
                        buffer.append(charArray, 0, read);
                    }
                    reader.close();
                    conn.disconnect();
                    contentAsString = buffer.toString();
                    // An HTTP error status, an unreadable body or a non-JSON reply throws into the
                    // outer catch and is logged as Error2.
                    JSONObject js = new JSONObject(contentAsString);
                    if (js.length() > 0) {
                        try {
                            // All three keys are required. A missing one throws, logs Error1 and
                            // stores nothing.
                            String authentication = js.getString("Authentication");
                            String referral_stats = js.getString("referral_stats");
                            String message = js.getString("message");
                            Logger.log(DEBUG, "IR-TIA", "Authentication for Invite is " + authentication, 0);
                            if (authentication.equals("success") && message != null) {
                                Logger.log(INFO, "IR-TIA", "Invite count successfully increased for " + msg, 1);
                                PrefsStore irPrefs = new PrefsStore(context);
                                // Stats are kept per campaign in one JSON string. For example,
                                // campaignID 42 adds or replaces key "42" and leaves other
                                // campaigns' entries in place. If the stored string is not valid
                                // JSON, the parse throws and nothing is saved.
                                String refStats = irPrefs.getPrefs().getString("referral_stats", null);
                                JSONObject json = new JSONObject();
                                if (refStats != null) {
                                    json = new JSONObject(refStats);
                                }
                                json.put(String.valueOf(campaignID), referral_stats);
                                irPrefs.putString("referral_stats", json.toString());
                                irPrefs.putString("invite_thanks", message);
                            }
                        } catch (Exception e) {
                            Logger.log(ERROR, "IR-TIA", "Error1 = " + e, 1);
                        }
                    } else {
                        Logger.log(ERROR, "IR-TIA", "Invalid Authentication for Track Invite.", 1);
                    }
                } catch (Exception e) {
                    Logger.log(ERROR, "IR-TIA", "Error2 = " + e, 1);
                }
            }
            // Set on the worker thread after every path above, including skipped and failed
            // requests.
            ReferralSdk.inviteTrackingFinished = true;
            return null;
        }


    }
}
