/*
 * Fetches the account's widget settings from the settings endpoint on a worker thread. When the
 * server reports success, it writes the whole JSON response to a per-account file through
 * ReferrerHelper. Credentials come from ManifestReader and an optional android_id from PrefsStore.
 * Nothing is returned to a caller: the result exists only as that file and whatever
 * writeFileAndMark records with the marker name and preferences it is given. Every failure is only
 * logged.
 */
package com.ixvora.ixvora.network;

import android.net.Uri;

import com.ixvora.ixvora.util.ReferrerHelper;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;

import org.json.JSONObject;

class WidgetDataRunnable implements Runnable {
    final WidgetDataRequest request;

    WidgetDataRunnable(WidgetDataRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Logger.log(Logger.LogLevel.INFO, "IR-WDA", "Checking for Widget-Data..!!", 0);
        ManifestReader reader = new ManifestReader(request.context);
        int bid = reader.getBid();
        String bidKey = reader.getBidE();
        PrefsStore prefs = new PrefsStore(this.request.context);
        String android_ID = prefs.getPrefs().getString("android_id", null);
        // Without an id or key the run ends silently after the first log line.
        if (bid == 0 || bidKey == null) return;
        try {
            Uri.Builder builder = new Uri.Builder()
                    .scheme("https")
                    .authority("www.service-host.example")
                    .path("campaign/mobile_app/settings")
                    .appendQueryParameter("bid", String.valueOf(bid))
                    .appendQueryParameter("bid_e", bidKey);
            // android_id is sent only when one has been stored.
            if (android_ID != null) builder.appendQueryParameter("android_id", android_ID);
            java.net.URL url = new java.net.URL(builder.build().toString());
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
            // The read timeout is 10 s and the connect timeout 15 s; a timeout throws and is
            // logged by the catch below.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            java.io.InputStream in = conn.getInputStream();
            java.io.Reader readerStream = new java.io.InputStreamReader(in, "UTF-8");
            StringBuilder builderResponse = new StringBuilder();
            char[] charBuffer = new char[256];
            int charRead;
            while ((charRead = readerStream.read(charBuffer)) != -1) {
                builderResponse.append(charBuffer, 0, charRead);
            }
            readerStream.close();
            conn.disconnect();
            JSONObject jsonResult = new JSONObject(builderResponse.toString());
            // A response without Authentication is only logged, at level 2, and no file is
            // written.
            if (jsonResult.has("Authentication")) {
                String authentication = jsonResult.getString("Authentication");
                Logger.log(Logger.LogLevel.INFO, "IR-WDA", "Authentication for Campaign-Data is " + authentication, 1);
                // Any value other than "success" writes nothing; only the log line above records
                // it.
                if (authentication.equals("success")) {
                    // For bid 42 the file is ir_widget_42.txt.
                    String fileNameSetting = "ir_widget_" + bid + ".txt";
                    ReferrerHelper reh = new ReferrerHelper(request.context);
                    reh.writeFileAndMark(String.valueOf(jsonResult), fileNameSetting, "IR-WDA", "WidgetFileWritten", prefs.getPrefs());
                }
            } else {
                Logger.log(Logger.LogLevel.INFO, "IR-WDA", "Authentication key not found.", 2);
            }
        } catch (Exception e) {
            // Network, HTTP and JSON failures all share this one handler.
            Logger.log(Logger.LogLevel.ERROR, "IR-WDA", "Error1 = " + e, 1);
        }
    }
}
