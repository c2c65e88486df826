/*
 * Background loader that sends the login form values to the userDetails endpoint and hands the
 * JSON reply to CampaignLogin's loader callbacks. It reads bidId, bidKey, email, mobile, name and
 * subscriptionId when the load runs, so those fields must be set before it starts. On any failure
 * it logs and returns null.
 */
package com.ixvora.ixvora.ui;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.ixvora.ixvora.campaign.Logger;

import org.json.JSONObject;

class LoginUserDetailsLoader extends AsyncTaskLoader<JSONObject> {

    final CampaignLogin login;

    LoginUserDetailsLoader(CampaignLogin campaignLogin, Context context) {
        super(context);
        this.login = campaignLogin;
    }

    @Override
    protected void onStartLoading() {
        // Loads again every time the loader starts; no earlier result is reused.
        forceLoad();
    }

    @Nullable
    @Override
    public JSONObject loadInBackground() {
        try {
            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .authority("www.campaign-api.example")
                    .path("campaign/mobile_app/userDetails")
                    .appendQueryParameter("bid", "" + login.bidId)
                    .appendQueryParameter("bid_e", login.bidKey)
                    .appendQueryParameter("email", login.userEmail)
                    .appendQueryParameter("mobile", login.userMobile)
                    .appendQueryParameter("fname", login.userName)
                    .appendQueryParameter("subscriptionID", login.subscriptionId);

            // campaignID is sent only when it is nonzero.
            if (login.campaignId != 0) {
                builder = builder.appendQueryParameter("campaignID", login.campaignId + "");
            }

            URL url = new URL(builder.build().toString());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout is 15 s. Exceeding either throws an
            // IOException that is caught below.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            // For an HTTP error status this throws IOException, so an error reply body is never
            // parsed.
            InputStream inputStream = connection.getInputStream();
            Reader reader;
            reader = new InputStreamReader(inputStream, "UTF-8");

            StringBuilder output = new StringBuilder();
            char[] buffer = new char[256];

            int read;
            // Reads in chunks of 256 characters until -1 signals the end of the stream.
            while ((read = reader.read(buffer)) != -1) {
                output.append(buffer, 0, read);
            }
            reader.close();
            connection.disconnect();

            return new JSONObject(output.toString());
        } catch (IOException e) {
            Logger.log(Logger.LogLevel.WARN, "IR-CL",
                    "Error4 = " + e, 1);
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-CL",
                    "Error5 = " + e, 1);
        }

        return null;
    }

}
