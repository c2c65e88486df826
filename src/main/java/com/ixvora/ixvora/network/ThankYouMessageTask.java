/*
 * Fetches a thank-you message for the stored referrer and saves it in preferences. run reads bid
 * and bid_e from the manifest and the referrer kept under "referrer", the key OneLinkTask writes,
 * then sends a GET with all three. The reply's message is copied into the fetcher and, on success,
 * stored under "thankYouMessage". Nothing is returned or called back, so readers must check that
 * key later.
 */
package com.ixvora.ixvora.network;

import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;

class ThankYouMessageTask implements Runnable  {
        final ThankYouMessageFetcher fetcher;

        ThankYouMessageTask(ThankYouMessageFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public void run() {
            Logger.log(Logger.LogLevel.INFO,"IR-TYMA", "In Thank You Message Async..!!", 0);
            ManifestReader manifest = new ManifestReader(fetcher.context);
            int bid = manifest.getBid();
            String bidEncrypted = manifest.getBidE();
            PrefsStore prefsStore = new PrefsStore(fetcher.context);
            fetcher.referrer = prefsStore.getPrefs().getString("referrer", null);
            // If no referrer is stored, the bid is zero or bid_e is null, no request is made and
            // nothing is saved.
            if (bid != 0 && bidEncrypted != null && fetcher.referrer != null) {
                try {
                    Uri.Builder urlBuilder = new Uri.Builder();
                    urlBuilder.scheme("https");
                    urlBuilder.authority("www.ref-r.com");
                    urlBuilder.path("campaign/mobile_app/thankyouMsg");
                    urlBuilder.appendQueryParameter("bid", String.valueOf(bid));
                    urlBuilder.appendQueryParameter("bid_e", bidEncrypted);
                    // Uri.Builder encodes the referrer value, so any characters in it stay within
                    // the query parameter.
                    urlBuilder.appendQueryParameter("referrer", fetcher.referrer);

                    String urlString = urlBuilder.build().toString();
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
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

                    // A reply missing Authentication or message throws JSONException, which is
                    // logged and leaves any saved message untouched.
                    String authString = responseObject.getString(
                            "Authentication");
                    Logger.log(Logger.LogLevel.INFO,"IR-TYMA", "Thank You Message : " + authString, 1);
                    // This is assigned before the success check, so fetcher.message can hold text
                    // from a failed reply. For example, {"Authentication":"failed","message":"x"}
                    // sets it to "x" but stores nothing.
                    fetcher.message = responseObject.getString("message");

                    // An empty message never overwrites a previously saved one.
                    if(authString.equals("success") && !TextUtils.isEmpty(fetcher.message)){
                        prefsStore.putString("thankYouMessage", fetcher.message);
                    }

                } catch (Exception e) {
                    Logger.log(Logger.LogLevel.ERROR, "IR-TYMA", "Error1 = " + e,1);
                }
            }
        }
    }
