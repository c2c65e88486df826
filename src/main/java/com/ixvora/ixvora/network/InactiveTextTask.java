/*
 * Fetches a campaign's inactive text on a worker thread and hands it to the callback. It reads bid
 * and bid_e from the manifest through the context stored by InactiveTextFetcher, sends a GET with
 * those values and the campaign id, and takes data.inactive_text from a successful reply. The
 * callback runs once at the end of run, on this worker thread, and gets null when inputs are
 * missing, the request fails or the reply lacks the text.
 */
package com.ixvora.ixvora.network;

import android.net.Uri;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;

class InactiveTextTask implements Runnable  {
    final InactiveTextFetcher fetcher;
    final int campaignId;
    final InactiveTextFetcher.InactiveTextCallback callback;

    InactiveTextTask(InactiveTextFetcher fetcher, int campaignId, InactiveTextFetcher.InactiveTextCallback callback) {
        this.fetcher = fetcher;
        this.campaignId = campaignId;
        this.callback = callback;
    }

    @Override
    public void run() {
        int bid;
        String bidEncrypted, inactiveText = null;
        try {
            ManifestReader manifest = new ManifestReader(InactiveTextFetcher.context);
            bid = manifest.getBid();
            bidEncrypted = manifest.getBidE();
            // A zero bid, a null bid_e or a zero campaignId skips the request entirely, and the
            // callback still runs with null.
            if (bid != 0 && bidEncrypted != null && campaignId != 0) {
                Uri.Builder urlBuilder = new Uri.Builder();
                urlBuilder.scheme("https");
                urlBuilder.authority("www.ref-r.com");
                urlBuilder.path("campaign/mobile_app/campaignDetails");
                urlBuilder.appendQueryParameter("bid", String.valueOf(bid));
                urlBuilder.appendQueryParameter("bid_e", bidEncrypted);
                urlBuilder.appendQueryParameter("campaignid", String.valueOf(campaignId));
                String urlString = urlBuilder.build().toString();
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                // The timeouts are in milliseconds, so the connection gets 13 s to connect and 10
                // s between reads.
                urlConnection.setConnectTimeout(13000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);

                InputStream inputStream = urlConnection.getInputStream();
                Reader reader = new InputStreamReader(inputStream, "UTF-8");

                StringBuilder responseToBuilder = new StringBuilder();
                char[] buffer = new char[256];
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    responseToBuilder.append(buffer, 0, n);
                }
                reader.close();
                urlConnection.disconnect();

                JSONObject responseObject = new JSONObject(responseToBuilder.toString());

                // Text is taken only from a reply shaped like
                // {"Authentication":"success","data":{"inactive_text":...}}, and any other shape
                // leaves inactiveText null without an error.
                if (responseObject.length() > 0 && responseObject.has("Authentication") && responseObject.getString("Authentication").equals("success")) {
                    if (responseObject.has("data")) {
                        JSONObject jsonObject = responseObject.getJSONObject("data");
                        if (jsonObject.length() > 0 && jsonObject.has("inactive_text")) {
                            inactiveText = jsonObject.getString("inactive_text");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Network, I/O and JSON errors are logged and then fall through to the callback with
            // null.
            Logger.log(Logger.LogLevel.ERROR, "IR-IACA", "Error1 = " + e, 1);
        }
        // The call sits outside the try so the caller hears back even when the fetch failed, and
        // callers must switch to the UI thread themselves before touching views.
        callback.onInactiveText(inactiveText);
    }
}
