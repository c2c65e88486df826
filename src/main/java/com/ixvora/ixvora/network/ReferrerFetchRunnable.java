/*
 * Fetches a stored referrer from the tracking endpoint on a worker thread started by
 * ReferrerRequest, filling that request's fields as it goes. It gets the account id and key from
 * ManifestReader, the last stored time from PrefsStore and the mobile value from the extras, then
 * lets ReferrerHelper decide whether a refresh is due. When the server answers with success and a
 * usable ir_ref, the referrer, its timestamps and any code are saved to preferences and the
 * callback's onReferrerFound is invoked. Every failure is only logged.
 */
package com.ixvora.ixvora.network;

import android.net.Uri;

import com.ixvora.ixvora.util.ReferrerHelper;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;

import java.io.IOException;

import org.json.JSONObject;

class ReferrerFetchRunnable implements Runnable {
    final ReferrerRequest request;

    ReferrerFetchRunnable(ReferrerRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        ManifestReader reader = new ManifestReader(request.context);
        request.bid = reader.getBid();
        request.bidKey = reader.getBidE();
        PrefsStore prefs = new PrefsStore(request.context);
        // Defaults to 0 when no referrer has been stored yet; a successful fetch rewrites this key
        // further down, so it paces the next run.
        request.storedTime = prefs.getPrefs().getLong("ir_ref_storedTime", 0);
        request.mobile = request.extras.getString("param");
        request.currentTime = System.currentTimeMillis();
        ReferrerHelper helper = new ReferrerHelper(request.context);
        // The interval passed is 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours; the run
        // goes on only when the helper returns true.
        request.enabled = helper.isRefreshDue(request.context, request.currentTime, request.storedTime, 2 * 60 * 60 * 1000L);
        // No request is made without an id, a key and a due refresh, and the callback is not
        // invoked on this path.
        if (request.bid == 0 || request.bidKey == null || !request.enabled) return;
        try {
            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .authority("www.service-host.example")
                    .path("campaign/mobile_app/tracking_ios")
                    .appendQueryParameter("bid", String.valueOf(request.bid))
                    .appendQueryParameter("bid_e", request.bidKey);
            // mobile is sent only when the extras carried a "param" string.
            if (request.mobile != null) builder.appendQueryParameter("mobile", request.mobile);
            java.net.URL url = new java.net.URL(builder.build().toString());
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            // Read timeout is 10 s and connect timeout is 15 s; exceeding either throws an
            // IOException, which the WARN handler below logs.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            java.io.InputStream in = conn.getInputStream();
            java.io.Reader responseReader = new java.io.InputStreamReader(in, "UTF-8");
            StringBuilder buffer = new StringBuilder();
            char[] charBuffer = new char[256];
            int charRead;
            while ((charRead = responseReader.read(charBuffer)) != -1) buffer.append(charBuffer, 0, charRead);
            responseReader.close();
            conn.disconnect();
            String response = buffer.toString();
            JSONObject jsonResult = new JSONObject(response);
            // An empty object {} ends the run with no log and no callback.
            if (!(jsonResult.length() > 0)) return;
            String authentication = null;
            String referrer = null;
            String referrerCode = null;
            // a missing key leaves both values that were not read as null
            try {
                authentication = jsonResult.getString("Authentication");
                referrer = jsonResult.getString("ir_ref");
            } catch (Exception e3) {
                Logger.log(Logger.LogLevel.ERROR, "IR-TIoA", "Error3 = " + e3, 0);
            }
            // ir_code is optional and is checked with has, so its absence raises nothing.
            if (jsonResult.has("ir_code"))
                referrerCode = jsonResult.getString("ir_code");
            Logger.log(Logger.LogLevel.DEBUG, "IR-TIoA", "FP APIs' Response :: " + authentication, 0);
            if (authentication.equals("success")) {
                // Rejects null, the empty string and the literal text "null" as a referrer.
                if (referrer != null && !referrer.equals("") && !referrer.isEmpty() && !referrer.equals("null")) {
                    long now = System.currentTimeMillis();
                    prefs.putString("referrer", referrer);
                    // This timestamp comes from a second clock call, so it can differ from
                    // referrer_time by a few milliseconds.
                    prefs.putLong("ir_ref_storedTime", System.currentTimeMillis());
                    prefs.putLong("referrer_time", now);
                    if (referrerCode != null && !referrerCode.isEmpty()) {
                        prefs.putString("referrer_code", referrerCode);
                    }
                    Logger.log(Logger.LogLevel.INFO, "IR-TIoA", "Successfully found value of IR-Ref.", 1);
                    // The callback runs on this worker thread, not on the main thread.
                    this.request.callback.onReferrerFound();
                }
            }
        } catch (IOException e) {
            // Network and stream failures are logged as warnings, including timeouts and HTTP
            // error statuses that make getInputStream throw.
            Logger.log(Logger.LogLevel.WARN, "IR-TIoA", "Error1 = " + e, 1);
        } catch (Exception e2) {
            // Everything else, such as malformed JSON raising JSONException, is logged as an
            // error.
            Logger.log(Logger.LogLevel.ERROR, "IR-TIoA", "Error2 = " + e2, 1);
        }
    }
}
