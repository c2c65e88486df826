/*
 * Turns a campaign click into stored referral data. The constructor checks the two ids and starts
 * OneLinkTask, which sends a GET built from the campaign id, referrer id, a uniqueness flag and
 * extra query text. When the reply has status "1", the task saves the returned referrer and code,
 * the ids and a timestamp into PrefsStore, then asks ReferralTracker to check tracking status.
 * Failures are only logged, and callers get no result or callback.
 */
package com.ixvora.ixvora;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.PrefsStore;
import com.ixvora.ixvora.campaign.ReferralTracker;

public class OneLinkTracker {

    public OneLinkTracker(Context context, String campaignId, String referrerId, boolean isClickUnique, String queryParam) {

        // Both ids must be non-null and non-empty, otherwise no request is made and only a warning
        // is logged.
        if (campaignId != null && !campaignId.isEmpty() && referrerId != null && !referrerId.isEmpty()) {
            new OneLinkTask(campaignId, referrerId, isClickUnique, queryParam, context).execute();
        } else {
            Logger.log(Logger.LogLevel.WARN, "OneLinkAsync", "Found incorrect parameters.", 1);
        }
    }

    /**
     * It is static so the task keeps no implicit reference to OneLinkTracker, and each constructor
     * call starts one task.
     */
    private static class OneLinkTask extends AsyncTask<Void, Void, JSONObject> {

        WeakReference<Context> contextRef;

        /**
         * clickUnique defaults to "0" and becomes "1" only when the constructor receives true,
         * while path is set in onPreExecute before doInBackground reads it.
         */
        String queryParams, campaignId, referrerId, clickUnique = "0", path;
        Uri.Builder urlBuilder = null;
        Context context;

        private OneLinkTask(String campaignId, String referrerId, boolean isClickUnique, String queryParams, Context context) {
            this.campaignId = campaignId;
            this.referrerId = referrerId;
            if (isClickUnique) {
                this.clickUnique = "1";
            }
            this.queryParams = queryParams;
            contextRef = new WeakReference<>(context);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With campaignId "42" and referrerId "7" the path becomes "/c/o/42/7".
            path = "/c/o/" + campaignId + "/" + referrerId;
        }

        /**
         * This field stays null unless the reply parses as JSON, and onPostExecute reads it, which
         * holds the same object passed in as the argument.
         */
        JSONObject response = null;

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                urlBuilder = new Uri.Builder();
                urlBuilder.scheme("https");
                urlBuilder.authority("www.ref-r.com");
                urlBuilder.path(path);
                // Uri.Builder encodes query values, so queryParams may contain characters such as
                // & or = without breaking the URL.
                urlBuilder.appendQueryParameter("isClickUnique", clickUnique);
                urlBuilder.appendQueryParameter("query_params", queryParams);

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
                // Reads the body in 256-character chunks until read returns -1 at end of stream.
                while ((n = reader.read(buffer)) != -1) {
                    responseToBuilder.append(buffer, 0, n);
                }
                reader.close();
                urlConnection.disconnect();
                // A body that is not JSON throws here and is logged as Error1, which leaves
                // response null.
                response = new JSONObject(responseToBuilder.toString());
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "OneLinkAsync", "Error1 = " + e, 1);
            }
            return response;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            try {
                // Only status "1" counts as success, and a missing status, data, ir_ref or ir_code
                // key throws JSONException, which is logged as Error2 so nothing is saved.
                if (this.response != null && this.response.getString("status").equals("1")) {
                    JSONObject jsonObject = this.response.getJSONObject("data");

                    String referrer = jsonObject.getString("ir_ref");
                    String referrerCode = jsonObject.getString("ir_code");

                    //Referral data capture chain started
                    PrefsStore prefsStore = new PrefsStore(contextRef.get());
                    long refTime = System.currentTimeMillis();
                    if (referrer != null && referrerCode != null) {
                        prefsStore.putString("referrer", referrer);
                        prefsStore.putString("referrer_code", referrerCode);
                        prefsStore.putString("referer_id", referrerId);
                        prefsStore.putString("m_campaign_id", campaignId);
                        prefsStore.putLong("referrer_time", refTime);
                        ReferralTracker referralTracker = new ReferralTracker(context);
                        // This is called only after all five values are written, so the stored
                        // referral is in place when tracking status is checked.
                        referralTracker.checkTrackingStatus();
                    }
                } else {
                    Logger.log(Logger.LogLevel.INFO, "OneLinkAsync", "Response = " + response, 1);
                }
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "OneLinkAsync", "Error2 = " + e, 1);
            }
        }
    }

}
