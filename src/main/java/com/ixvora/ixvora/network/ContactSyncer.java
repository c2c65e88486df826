/*
 * Uploads a contact list for one user and campaign, then reports the outcome. startSync runs
 * SyncTask in three steps. onPreExecute loads bid and bid_e from the manifest, doInBackground
 * posts a form-encoded body and merges any returned referral_stats into PrefsStore, and
 * onPostExecute dismisses the optional progress dialog and shows a toast. Error paths in the
 * background step post one of the Dismiss runnables to the main looper, because dialog calls
 * belong on the UI thread.
 */
package com.ixvora.ixvora.network;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;

public class ContactSyncer {
    int userId;
    int campaignId;
    /**
     * contacts is sent as given in the form body, and bid and bidEncrypted are filled in by
     * onPreExecute rather than the constructor.
     */
    String contacts, bidEncrypted;
    int bid;
    /**
     * This may be null, and every dismissal checks for null and isShowing first.
     */
    AlertDialog progressDialog;

    public ContactSyncer(String contacts, int userId, int campaignId, AlertDialog progressDialog) {
        this.contacts = contacts;
        this.userId = userId;
        this.campaignId = campaignId;
        this.progressDialog = progressDialog;
    }

    public void startSync() {
        // Each call starts a new SyncTask, so repeated calls send repeated uploads.
        new SyncTask().execute();
    }

    class SyncTask extends AsyncTask<Void, Void, JSONObject> {

        // Outer syncer, used by the dialog-dismissing runnables
        ContactSyncer contactSyncer() {
            return ContactSyncer.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ManifestReader manifest = new ManifestReader(ReferralSdk.getAppContext());
            // These are read before doInBackground starts, so the background thread sees the
            // manifest values.
            bid = manifest.getBid();
            bidEncrypted = manifest.getBidE();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject responseJSON = null;
            String data = "";
            try {
                // Builds a URL-encoded form body such as
                // bid=12&bid_e=...&userID=5&campaignID=3&contacts=..., and a null bid_e is sent as
                // an empty value.
                data = URLEncoder.encode("bid", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(bid), "UTF-8");
                data += "&" + URLEncoder.encode("bid_e", "UTF-8") + "=" + URLEncoder.encode(bidEncrypted == null ? "" : bidEncrypted, "UTF-8");
                data += "&" + URLEncoder.encode("userID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(userId), "UTF-8");
                data += "&" + URLEncoder.encode("campaignID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(campaignId), "UTF-8");
                data += "&" + URLEncoder.encode("contacts", "UTF-8") + "=" + URLEncoder.encode(contacts, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-CA", "Error3 = " + e, 0);
                // doInBackground runs off the UI thread, so the dismissal is posted to the main
                // looper instead of called directly.
                new Handler(ReferralSdk.getAppContext().getMainLooper()).post(new DismissDialogRunnable(this));
            }
            BufferedReader rd = null;
            try {
                URL url = new URL("https://www.ref-r.com/campaign/mobile_app/update_contact_details");
                URLConnection conn = url.openConnection();
                // setDoOutput(true) makes the connection send the body, which turns the request
                // into a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                responseJSON = new JSONObject(sb.toString());

                // A reply without an Authentication key throws here. responseJSON is already set,
                // so onPostExecute hits the same missing key and logs Error2 without a toast.
                if (responseJSON.getString("Authentication").equals("success")) {
                    if (responseJSON.has("referral_stats")) {
                        String referralStats = responseJSON.getString("referral_stats");
                        PrefsStore prefsStore = new PrefsStore(ReferralSdk.getAppContext());
                        String statsJSON = prefsStore.getPrefs().getString("referral_stats", null);
                        JSONObject referralJSON = new JSONObject();
                        if (statsJSON != null) {
                            referralJSON = new JSONObject(statsJSON);
                        }
                        // referral_stats is a JSON map keyed by campaign id. For example, stored
                        // {"3":"a"} plus campaign 4 with stats "b" gives {"3":"a","4":"b"}, and a
                        // repeat for campaign 3 replaces its entry, with the value kept as a
                        // string.
                        referralJSON.put(String.valueOf(campaignId), referralStats);
                        prefsStore.putString("referral_stats", referralJSON.toString());
                    }
                    Logger.log(Logger.LogLevel.INFO, "IR-CA", "Contact-Sync Successful.", 1);
                } else {
                    Logger.log(Logger.LogLevel.INFO, "IR-CA", "Something Went Wrong, Contact-Sync Failed.", 1);
                }
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-CA", "Error1 = " + e, 1);
                // Any request or parse failure closes the dialog early. If parsing failed,
                // responseJSON stays null and onPostExecute shows the failure toast.
                new Handler(ReferralSdk.getAppContext().getMainLooper()).post(new DismissDialogOnRequestErrorRunnable(this));
            } finally {
                try {
                    if (rd != null) {
                        rd.close();
                    }
                } catch (Exception e) {
                    // Closing the reader failed, so the dialog is dismissed through the main
                    // looper and any response already parsed is still returned.
                    new Handler(ReferralSdk.getAppContext().getMainLooper()).post(new DismissDialogOnCloseFailureRunnable(this));
                }
            }
            return responseJSON;
        }

        @Override
        protected void onPostExecute(JSONObject responseJSON) {
            super.onPostExecute(responseJSON);
            if (progressDialog != null && progressDialog.isShowing()) {
                // The dialog is dismissed first so it closes whatever the outcome below.
                progressDialog.dismiss();
            }
            try {
                // A null reply and a non-success Authentication both show the same retry toast.
                if (responseJSON != null) {
                    if (responseJSON.getString("Authentication").equals("success")) {
                        Toast.makeText(ReferralSdk.getAppContext(), "Contact Sync Successful", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ReferralSdk.getAppContext(), "Contact Sync Failed. Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ReferralSdk.getAppContext(), "Contact Sync Failed. Please try again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-CA", "Error2 = " + e, 1);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
