/*
 * Fetches the user's referral details over HTTPS using stored preferences, caches them and hands
 * them to the share screen. A load starts as soon as the loader starts. loadInBackground builds a
 * GET request from the saved identity fields and campaign id, reads the whole response, and checks
 * that it reports success for a non-zero user. Success updates the stored contact fields, writes
 * the JSON to the user file, marks it written and posts UserDataRunnable to the main thread. The
 * loader's own result is always null, so the data reaches the screen only through that post.
 */
package com.ixvora.ixvora.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.campaign.Logger;

/**
 * Handles user-data fetch in background thread
 */
class UserDataLoader extends AsyncTaskLoader<JSONObject>  {

    /**
     * Screen that supplies the preferences, subscription id, file helper and main looper, and that
     * receives the fetched data.
     */
    final ShareScreen shareScreen;

    UserDataLoader(ShareScreen screen, Context context) {
        super(context);
        shareScreen = screen;
    }

    @Override
    protected void onStartLoading() {
        // Forces a load on every start, without checking for an earlier result.
        forceLoad();
    }

    @Override
    public JSONObject loadInBackground() {

        // Missing preferences fall back to 0 for bid, null for bid_e and android_id, and empty
        // strings for the contact fields; a bid of 0 still goes into the request and the file
        // name.
        int bid = shareScreen.prefStore.getPrefs().getInt("bid", 0);
        String bid_e = shareScreen.prefStore.getPrefs().getString("bid_e", null);
        String android_id = shareScreen.prefStore.getPrefs().getString("android_id", null);
        String email = shareScreen.prefStore.getPrefs().getString("email", "");
        String fname = shareScreen.prefStore.getPrefs().getString("fname", "");
        String mobile = shareScreen.prefStore.getPrefs().getString("mobile", "");
        String customValues = shareScreen.prefStore.getPrefs().getString("customValues", "");

        URL url;
        HttpURLConnection httpURLConnection;
        Reader reader;
        InputStream is;
        int read;
        String jsonString;
        JSONObject jsonObject;
        String fileName;

        try {
            Uri.Builder builder = new Uri
                    .Builder()
                    .scheme("https")
                    .authority("www.share-api.example")
                    .path("campaign/mobile_app/userDetails")
                    .appendQueryParameter("bid", bid + "")
                    .appendQueryParameter("bid_e", bid_e)
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("mobile", mobile)
                    .appendQueryParameter("fname", fname)
                    .appendQueryParameter("customValue", customValues)
                    .appendQueryParameter("subscriptionID", shareScreen.subscriptionId);

            // campaignID and android_id are sent only when set, so a campaign id of 0 is left out
            // of the request.
            if (ShareScreen.campaignId != 0)
                builder.appendQueryParameter("campaignID", ShareScreen.campaignId + "");
            if (android_id != null)
                builder.appendQueryParameter("android_id", android_id);

            Uri uri = builder.build();
            url = new URL(uri.toString());

            httpURLConnection = (HttpURLConnection) url.openConnection();
            // A stalled connect fails after 15 seconds and a stalled read after 10, both as
            // IOException, which is logged as a warning below.
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            is = httpURLConnection.getInputStream();
            reader = new InputStreamReader(is, "UTF-8");
            StringBuilder output = new StringBuilder();
            char[] buffer = new char[256];
            // Reads 256 characters at a time until end of stream, so a 600-character response
            // takes three reads of 256, 256 and 88.
            for (; ; ) {
                read = reader.read(buffer);
                if (read == -1) {
                    break;
                }
                output.append(buffer, 0, read);
            }
            reader.close();
            httpURLConnection.disconnect();
            jsonString = output.toString();

            jsonObject = new JSONObject(jsonString);
            // Both keys are required; a response without them throws, ends in the generic catch
            // and leaves preferences and files untouched.
            String auth = jsonObject.getString("Authentication");
            int userId = jsonObject.getInt("userID");

            // Only the exact string success with a non-zero userID counts; anything else disables
            // the SDK and closes the screen.
            if (auth.equals("success") && userId != 0) {
                shareScreen.prefStore.putString("email", jsonObject.getString("email"));
                shareScreen.prefStore.putString("fname", jsonObject.getString("fname"));
                shareScreen.prefStore.putString("mobile", jsonObject.getString("mobile"));

                // Matches the ir_user_ file name pattern and the UserFileWritten flag that
                // DataLoadTask reads.
                fileName = "ir_user_" + bid + ".txt";
                shareScreen.configHelper.writeFileAndMark(String.valueOf(jsonObject), fileName, "IR-SS", "UserFileWritten", shareScreen.prefStore.getPrefs());

                // firstLoad is cleared on the loader thread, before the data is posted.
                shareScreen.firstLoad = false;
                new Handler(shareScreen.getMainLooper())
                        .post(new UserDataRunnable(this, jsonObject));
            } else {
                Logger.log(Logger.LogLevel.ERROR, "IR-SS", "Improper response from User-Data API.", 0);
                ReferralSdk.sdkDisabled = true;
                shareScreen.finish();
            }
        } catch (IOException e) {
            Logger.log(Logger.LogLevel.WARN, "IR-SS", "Error6 = " + e, 1);
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-SS", "Error7 = " + e, 1);
        }
        return null;
    }
}
