/*
 * Reports one conversion event to the tracking service on a background AsyncTask and hands a JSON
 * result to ReferralSdk.notifyTrackingCallback from onPostExecute. The task first waits for the
 * stored hitReferrerApi flag. It then reads account ids from ManifestReader and the referrer from
 * PrefsStore, and drops a stored referrer whose campaign tracking period has passed before it
 * builds a GET request. findWidgetCampaign and getTrackingPeriod take that period from the cached
 * widget file, and clearExpiredReferrer compares it with the stored referrer time. The eventName
 * field is written on the worker thread and read again in sendResponse on the main thread.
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
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;
import com.ixvora.ixvora.util.FileJsonReader;
import com.ixvora.ixvora.util.ReferrerHelper;

/**
 * Reports a conversion event (install, purchase and so on) to the tracking service, then hands a
 * JSON result to ReferralSdk.notifyTrackingCallback on the main thread. Every failure path still
 * delivers a response object with Authentication "fail" and an ErrorType.
 */
public class ConversionTracker {

    /**
     * Caller-supplied event data. The keys read are event, referCode, unique_code, orderID,
     * purchaseValue, networkType and networkSSID.
     */
    Bundle params;
    Context context;
    ReferrerHelper referrerUtils;
    PrefsStore prefs;
    /**
     * Assigned in doInBackground and read later by sendResponse when it builds the fallback
     * result.
     */
    private String eventName;

    public ConversionTracker(Bundle params, Context context) {
        this.params = params;
        this.context = context;
        referrerUtils = new ReferrerHelper(this.context);
        prefs = new PrefsStore(this.context);
    }


    /**
     * Each call runs a separate task and sends its own request, so two calls report the event
     * twice.
     */
    public void startTracking() {
        new TrackConversionTask().execute();
    }

    /**
     * Builds the result on the worker thread: an eventName entry plus a response entry. The
     * response holds either the server reply or a failure object with Authentication fail.
     */
    public class TrackConversionTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            // The flag is read before the loop, so a lookup that has already finished causes no
            // waiting at all.
            boolean referrerLookupDone = prefs.getPrefs().getBoolean("hitReferrerApi", false);
            JSONObject conversionDetails = new JSONObject(), failure = new JSONObject(), result = new JSONObject();
            // Wait up to ten seconds for the referrer lookup to finish.
            int attempt = 0;
            // Each pass sleeps one second and re-reads the flag. An interrupted sleep still counts
            // as an attempt, so the wait ends after at most ten passes and tracking goes on even
            // if the flag never becomes true.
            while (attempt < 10 && !referrerLookupDone) {
                try {
                    Thread.sleep(1000);
                    referrerLookupDone = prefs.getPrefs().getBoolean("hitReferrerApi", false);
                } catch (InterruptedException ignored) {
                }
                attempt++;
            }
            ManifestReader manifestReader = new ManifestReader(context);
            int bid = manifestReader.getBid();
            String bid_e = manifestReader.getBidE();
            // A missing referrer reads as an empty string, which skips the expiry check below.
            String ref = prefs.getPrefs().getString("referrer", "");
            String androidId = prefs.getPrefs().getString("android_id", null);
            String networkType = params.getString("networkType");
            String networkSSID = params.getString("networkSSID");
            eventName = params.getString("event");
            // The two-argument Bundle.getString returns "" for an absent or null value, so refCode
            // and uniqueCode are never null here. orderID, networkType and networkSSID can be
            // null.
            String refCode = params.getString("referCode", "");
            String uniqueCode = params.getString("unique_code", "");
            String orderID = params.getString("orderID");
            String conversion = "";
            // Bundle.getInt gives 0 for a missing key, and 0 keeps purchaseValue out of the query.
            int purchaseValue = params.getInt("purchaseValue");


            // A null event leaves eventName out of the result and also fails the check below,
            // giving the Invalid account failure.
            if (eventName != null) {
                try {
                    result.put("eventName", eventName);
                } catch (JSONException e) {
                    Logger.log(ERROR, "IR-TA", "Error1 = " + e, 1);
                }
            }
            Logger.log(INFO, "IR-TA", "Checking for Api configuration to track event --> " + eventName, 1);

            // The request needs a non-zero bid, a bid_e, a stored android_id and an event. If any
            // is missing, the Invalid account failure with ErrorType 5 is returned.
            if (bid != 0 && bid_e != null && androidId != null && eventName != null) {
                try {
                    if (ref != null && !ref.isEmpty()) {
                        // If this part is not numeric, parseInt throws. The outer catch logs
                        // Error3 and the referrer is kept unchanged.
                        String campID = referrerUtils.splitAndGet(ref, 3, "-");
                        if (campID != null && !campID.isEmpty()) {
                            // A null campaign (no cached file or no matching id) makes
                            // getTrackingPeriod use its default period.
                            JSONObject objFound = findWidgetCampaign(bid, Integer.parseInt(campID));
                            try {
                                // On expiry the stored referrer keys are deleted and the local
                                // copies are blanked. This request then goes out without them and
                                // may no longer be eligible.
                                if (clearExpiredReferrer(getTrackingPeriod(objFound))) {
                                    ref = "";
                                    refCode = "";
                                }
                            } catch (Exception e) {
                                Logger.log(ERROR, "IR-TA", "Error2 = " + e, 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(ERROR, "IR-TA", "Error3 = " + e, 1);
                }


                // Both halves test the same three values, so for any event, install or not,
                // proceed is true exactly when ref, refCode or uniqueCode is non-empty.
                boolean proceed = (!eventName.equals("install") && ((ref != null && !ref.equals("")) || (refCode != null && !refCode.equals("")) || (uniqueCode != null && !uniqueCode.equals(""))))
                        || (eventName.equals("install") && ((ref != null && !ref.equals("")) || (refCode != null && !refCode.equals("")) || (uniqueCode != null && !uniqueCode.equals(""))));

                Logger.log(INFO, "IR-TA", "Proceed with Tracking Execution >> " + proceed, 1);

                if (proceed) {
                    // These default to empty strings, and the null checks below let empty values
                    // through, so the keys are still sent when blank.
                    String email = prefs.getPrefs().getString("email", "");
                    String mobile = prefs.getPrefs().getString("mobile", "");
                    String fname = prefs.getPrefs().getString("fname", "");
                    try {
                        Uri.Builder builder = new Uri.Builder();
                        // Uri.Builder encodes each query value, so user text such as email or
                        // names can contain reserved characters.
                        builder.scheme("https")
                                .authority("www.tracking-host.example")
                                .path("campaign/mobile_app/tracking")
                                .appendQueryParameter("bid", "" + bid)
                                .appendQueryParameter("bid_e", bid_e)
                                .appendQueryParameter("event", eventName)
                                .appendQueryParameter("android_id", androidId);
                        if (mobile != null) {
                            builder.appendQueryParameter("mobile", mobile);
                        }

                        if (fname != null) {
                            builder.appendQueryParameter("fname", fname);
                        }

                        if (refCode != null) {
                            builder.appendQueryParameter("referCode", refCode);
                        }

                        if (email != null) {
                            builder.appendQueryParameter("email", email);
                        }
                        if (ref != null) {
                            builder.appendQueryParameter("referrer", ref);
                        }
                        if (orderID != null) {
                            builder.appendQueryParameter("orderID", orderID);
                        }
                        if (purchaseValue != 0) {
                            builder.appendQueryParameter("purchaseValue", "" + purchaseValue);
                        }

                        if (!TextUtils.isEmpty(networkType)) {
                            builder.appendQueryParameter("networkType", networkType);
                        }

                        if (!TextUtils.isEmpty(networkSSID)) {
                            builder.appendQueryParameter("networkSSID", networkSSID);
                        }

                        if (uniqueCode != null) {
                            builder.appendQueryParameter("unique_code", uniqueCode);
                        }

                        String myUrl = builder.build().toString();
                        URL url = new URL(myUrl);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        // The 10 s read and 15 s connect timeouts bound how long the worker thread
                        // can block on the request.
                        httpURLConnection.setReadTimeout(10000 /* milliseconds */);
                        httpURLConnection.setConnectTimeout(15000 /* milliseconds */);
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.setDoInput(true);
                        String contentAsString;
                        // For an HTTP error status getInputStream throws, which lands in the outer
                        // catch as ErrorType 4. A body that is not JSON, or that lacks
                        // Authentication, ends there too.
                        InputStream is = httpURLConnection.getInputStream();
                        Reader reader;
                        reader = new InputStreamReader(is, "UTF-8");
                        StringBuilder buffer = new StringBuilder();
                        char[] charArray = new char[256];
                        int read;
                        // Reads the body in 256-character chunks decoded as UTF-8 until the stream
                        // reports end.
                        while ((read = reader.read(charArray)) != -1) {
                            buffer.append(charArray, 0, read);
                        }
                        reader.close();
                        httpURLConnection.disconnect();
                        contentAsString = buffer.toString();
                        JSONObject reply = new JSONObject(contentAsString);
                        String authentication = reply.getString("Authentication");
                        // Only the exact string success counts. Any other value produces the Data
                        // not found failure with ErrorType 2.
                        if (authentication.equals("success")) {
                            try {
                                Logger.log(INFO, "IR-TA", "Tracking for event >> " + eventName + " is completed.", 1);
                                JSONObject replyDetails;
                                try {
                                    if (reply.has("conversion_details")) {
                                        replyDetails = reply.getJSONObject("conversion_details");
                                    } else {
                                        replyDetails = null;
                                    }
                                } catch (JSONException e2) {
                                    Logger.log(ERROR, "IR-TA", "Error5 = " + e2, 0);
                                    replyDetails = null;
                                }
                                try {
                                    // conversion stays empty unless the reply has
                                    // conversion_details.conversion. A value of fail only
                                    // suppresses the success log; the reply is still returned
                                    // unchanged.
                                    if (replyDetails != null && replyDetails.has("conversion")) {
                                        conversion = replyDetails.getString("conversion");
                                    }
                                } catch (JSONException e2) {
                                    Logger.log(ERROR, "IR-TA", "Error6 = " + e2, 0);
                                }
                                if (!conversion.equals("fail")) {
                                    Logger.log(INFO, "IR-TA", "Event >> " + eventName + " >> Tracked Successfully.", 1);
                                }
                                // install_tracked is set whenever an install is authenticated,
                                // even if its conversion is fail.
                                if (eventName.equals("install")) {
                                    prefs.putBoolean("install_tracked", true);
                                }
                                // The entire server reply becomes result.response, next to
                                // eventName.
                                result.put("response", reply);
                            } catch (Exception e) {
                                Logger.log(ERROR, "IR-TA", "Error4 = " + e, 1);
                                try {
                                    conversionDetails.put("conversion", "fail");
                                    conversionDetails.put("Error", "Invalid authentication");
                                    conversionDetails.put("ErrorType", "4");
                                    failure.put("Authentication", "fail");
                                    failure.put("conversion_details", conversionDetails);
                                    result.put("response", failure);
                                } catch (JSONException e1) {
                                    Logger.log(ERROR, "IR-TA", "Error8 = " + e1, 0);
                                }
                            }
                        } else {
                            try {
                                conversionDetails.put("conversion", "fail");
                                conversionDetails.put("Error", "Data not found");
                                conversionDetails.put("ErrorType", "2");
                                failure.put("Authentication", "fail");
                                failure.put("conversion_details", conversionDetails);
                                result.put("response", failure);
                            } catch (JSONException e) {
                                Logger.log(ERROR, "IR-TA", "Error7 = " + e, 0);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(ERROR, "IR-TA", "Error4 = " + e, 1);
                        try {
                            conversionDetails.put("conversion", "fail");
                            conversionDetails.put("Error", "Invalid authentication");
                            conversionDetails.put("ErrorType", "4");
                            failure.put("Authentication", "fail");
                            failure.put("conversion_details", conversionDetails);
                            result.put("response", failure);
                        } catch (JSONException e1) {
                            Logger.log(ERROR, "IR-TA", "Error8 = " + e1, 0);
                        }
                    }

                } else {
                    try {
                        conversionDetails.put("conversion", "fail");
                        conversionDetails.put("Error", "Conversion not eligible");
                        // Unlike ErrorType 2 and 4, which are put as strings, 6 here and 5 below
                        // are put as numbers.
                        conversionDetails.put("ErrorType", 6);
                        failure.put("Authentication", "fail");
                        failure.put("conversion_details", conversionDetails);
                        result.put("response", failure);
                    } catch (JSONException e) {
                        Logger.log(ERROR, "IR-TA", "Error9 = " + e, 0);
                    }
                }
            } else {
                try {
                    conversionDetails.put("conversion", "fail");
                    conversionDetails.put("Error", "Invalid account");
                    conversionDetails.put("ErrorType", 5);
                    failure.put("Authentication", "fail");
                    failure.put("conversion_details", conversionDetails);
                    result.put("response", failure);
                } catch (JSONException e) {
                    Logger.log(ERROR, "IR-TA", "Error10 = " + e, 0);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            sendResponse(result);
        }
    }

    /**
     * A null result is replaced by an ErrorType 4 failure that carries the event under the key
     * Event. A non-null result is passed through as it is.
     */
    private void sendResponse(JSONObject result) {
        JSONObject conversionDetails = new JSONObject(), failure = new JSONObject(), fallback = new JSONObject();
        if (result == null) {
            try {
                fallback.put("Event", eventName);
                conversionDetails.put("conversion", "fail");
                conversionDetails.put("Error", "Invalid authentication");
                conversionDetails.put("ErrorType", "4");
                failure.put("Authentication", "fail");
                failure.put("conversion_details", conversionDetails);
                fallback.put("response", failure);
            } catch (JSONException e) {
                Logger.log(ERROR, "IR-TA", "Error11 = " + e, 0);
            }
            result = fallback;
        }
        ReferralSdk.notifyTrackingCallback(result);
    }

    /**
     * Returns true and deletes referrer, referrer_code and ir_referral_params once now exceeds
     * referrer_time plus the period. For example, with referrer_time 1,000 and a period of 500,
     * any now above 1,500 expires. A missing referrer_time reads as 0, so the window is then
     * counted from the epoch.
     */
    private boolean clearExpiredReferrer(long trackingPeriod) {
        Logger.log(DEBUG, "IR-TA", "clearRefDetails!!", 0);
        long now = System.currentTimeMillis();
        long referrerTime = prefs.getPrefs().getLong("referrer_time", 0);
        if (now > (referrerTime + trackingPeriod)) {
            Logger.log(DEBUG, "IR-TA", "Values are reset for ref & refC.", 0);
            prefs.remove("referrer");
            prefs.remove("referrer_code");
            prefs.remove("ir_referral_params");
            return true;
        } else {
            // The remaining time is the period minus the elapsed time. With the numbers above and
            // now at 1,200, that is 300 ms, converted by millisToDays for the log.
            Logger.log(INFO, "IR-TA", "Values will be reset for ref & refC, after " + referrerUtils.millisToDays((trackingPeriod - (now - referrerTime))) + " days.", 0);
            return false;
        }
    }

    /**
     * Returns the campaigns entry whose campaignID matches. It returns null if WidgetFileWritten
     * is false, the file yields nothing, the array is empty, campaignID is 0, nothing matches, or
     * reading throws.
     */
    private JSONObject findWidgetCampaign(int bid, int campaignID) {
        JSONObject objFound = null;
        try {
            // The cache is one file per account, e.g. bid 7 reads ir_widget_7.txt.
            String bidFileName = "ir_widget_" + bid + ".txt";
            JSONObject widgetJson = null;
            if (prefs.getPrefs().getBoolean("WidgetFileWritten", false)) {
                FileJsonReader reader = new FileJsonReader(context);
                widgetJson = reader.readJsonFile(bidFileName);
            }
            if (widgetJson != null) {
                JSONArray campaigns = widgetJson.getJSONArray("campaigns");
                if (campaigns.length() > 0 && campaignID != 0) {
                    for (int i = 0; i < campaigns.length(); i++) {
                        JSONObject campaign = campaigns.getJSONObject(i);
                        // An entry without campaignID makes getInt throw. That stops the search,
                        // logs Error12 and returns whatever was found before it, usually null.
                        int id = campaign.getInt("campaignID");
                        if (campaignID == id) {
                            objFound = campaign;
                            break;
                        }
                    }
                    if (objFound == null) {
                        Logger.log(WARN, "IR-TA", "Not found referrer-campaignID.", 1);
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(ERROR, "IR-TA", "Error12 = " + e, 0);
        }
        return objFound;
    }

    /**
     * Keeps the built-in default when there is no campaign, no tracking_period or an empty value.
     * Otherwise daysToMillis converts the day count.
     */
    private long getTrackingPeriod(JSONObject objFound) {
        long diffInMillis = Long.parseLong("2592000000");
        String diffInDays = "29";
        try {
            if (objFound != null) {
                if (objFound.has("tracking_period")) {
                    diffInDays = objFound.getString("tracking_period");
                    if (diffInDays != null && !diffInDays.isEmpty()) {
                        ReferrerHelper referrerUtils = new ReferrerHelper(context);
                        diffInMillis = referrerUtils.daysToMillis(diffInDays);
                    } else {
                        diffInDays = "29";
                    }
                }
            }
        } catch (Exception ignored) {
            // An exception here returns the current value without the duration log. If
            // daysToMillis throws, that value is still the default.
            return diffInMillis;
        }
        Logger.log(DEBUG, "IR-TA", "Duration got is " + diffInDays + " Day(s).", 0);
        return diffInMillis;
    }
}
