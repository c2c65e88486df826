/*
 * Background loader that refreshes the saved user's details for ShareOptionsView. It reads the
 * saved identity from preferences and sends it to the userDetails endpoint. On a successful reply
 * it saves the returned email, name and mobile, writes the reply to the user file, and posts
 * UserDataResponseRunnable so applyUserData runs on the main thread. The loader's own result is
 * always null; data reaches the view only through that posted runnable.
 */
package com.ixvora.ixvora.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.campaign.Logger;

import org.json.JSONObject;

class SavedUserDetailsLoader extends AsyncTaskLoader<JSONObject> {

    final ShareOptionsView owner;

    SavedUserDetailsLoader(ShareOptionsView shareOptionsView, Context context) {
        super(context);
        this.owner = shareOptionsView;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public JSONObject loadInBackground() {
        // bid defaults to 0 and bid_e and android_id to null. email, fname, mobile and
        // customValues default to empty strings, so they are still sent as empty parameters when
        // nothing was saved.
        int bid = owner.prefsStore.getPrefs().getInt("bid", 0);
        String bid_e = owner.prefsStore.getPrefs().getString("bid_e", null);
        String android_id = owner.prefsStore.getPrefs().getString("android_id", null);
        String email = owner.prefsStore.getPrefs().getString("email", "");
        String fname = owner.prefsStore.getPrefs().getString("fname", "");
        String mobile = owner.prefsStore.getPrefs().getString("mobile", "");
        String customValues = owner.prefsStore.getPrefs().getString("customValues", "");

        try {
            @SuppressWarnings("ConstantConditions") Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .authority("www.campaign-api.example")
                    .path("campaign/mobile_app/userDetails")
                    .appendQueryParameter("bid", "" + bid)
                    .appendQueryParameter("bid_e", bid_e)
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("mobile", mobile)
                    .appendQueryParameter("fname", fname)
                    .appendQueryParameter("customValue", customValues)
                    .appendQueryParameter("subscriptionID", owner.subscriptionId);

            // campaignId is a static field shared by every ShareOptionsView instance; 0 leaves the
            // parameter out.
            if(ShareOptionsView.campaignId != 0){
                builder = builder.appendQueryParameter("campaignID",
                        ShareOptionsView.campaignId +"");
            }

            // android_id is added only when one was saved.
            if (android_id != null) {
                builder = builder.appendQueryParameter("android_id", android_id);
            }

            URL url = new URL(builder.build().toString());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout is 15 s; a timeout throws and is
            // logged by the catch below.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            InputStream inputStream = connection.getInputStream();
            Reader reader = new InputStreamReader(inputStream, "UTF-8");

            StringBuilder output = new StringBuilder();
            char[] buffer = new char[256];

            int read;
            while ((read = reader.read(buffer)) != -1) {
                output.append(buffer, 0, read);
            }
            reader.close();
            connection.disconnect();

            JSONObject json = new JSONObject(output.toString());

            // An empty object is treated as an improper reply. A non-empty one must contain
            // Authentication and userID, or getString or getInt throws and the catch logs it.
            if (json.length() > 0) {
                String authentication = json.getString("Authentication");
                int userID = json.getInt("userID");

                // Only an Authentication of "success" with a nonzero userID changes anything; any
                // other non-empty reply is dropped without a log.
                if (authentication.equals("success") && userID != 0) {
                    // Saved values are overwritten with the server's copies before the view is
                    // updated, so later loads send the refreshed details.
                    owner.prefsStore.putString("email", json.getString("email"));
                    owner.prefsStore.putString("fname", json.getString("fname"));
                    owner.prefsStore.putString("mobile", json.getString("mobile"));
                    owner.writeUserFile(String.valueOf(json), String.valueOf(bid));

                    // The update is posted to the main looper of ReferralSdk.getActivity() because
                    // loadInBackground runs on a worker thread.
                    new Handler(ReferralSdk.getActivity().getMainLooper()).post(
                            new UserDataResponseRunnable(SavedUserDetailsLoader.this, json)
                    );
                }
            } else {
                Logger.log(Logger.LogLevel.ERROR, "IR-SBVC",
                        "Improper response from User Data API.",
                        1);
                // On an empty reply, canOpenShareScreen is set back to true and the current
                // activity is finished.
                ReferralSdk.canOpenShareScreen = true;
                ReferralSdk.getActivity().finish();
            }

        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-SBVC",
                    "Error5 = " + e, 1);
        }

        return null;
    }
}
