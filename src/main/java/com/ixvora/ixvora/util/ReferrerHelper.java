/*
 * Handles referrer URIs and refresh timing. handleReferrerUri turns a URI's query into a map with
 * parseQueryParams and saves its text form under "ir_referral_params", which
 * getStoredReferrerParams reads back. isRefreshDue compares timestamps against an interval that
 * daysToMillis can derive from a day count, and writeFileAndMark writes a private file and then
 * sets a preference flag. Other methods wrap package lookups, string splitting and the conversion
 * between days and milliseconds.
 */
package com.ixvora.ixvora.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.PrefsStore;

import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReferrerHelper {

    /**
     * Starts true and is only updated on non-debuggable builds, so a debuggable app always gets
     * true from isRefreshDue.
     */
    private boolean cachedResult = true;
    Context context;

    public ReferrerHelper(Context context) {
        this.context = context;
    }

    // Debuggable builds keep the previous result instead of checking the interval.
    public boolean isRefreshDue(Context context, Long currentTs, Long savedTs, Long refreshInterval) {
        boolean isDebuggable = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

        if (!isDebuggable) {
            // Example: currentTs 10000, savedTs 4000 and interval 5000 give 6000 >= 5000, so a
            // refresh is due; all three values must use the same unit.
            if (currentTs - savedTs >= refreshInterval)
                cachedResult = true;
            else
                cachedResult = false;
        }
        return cachedResult;
    }

    public void writeFileAndMark(String data, String fileName, String tag, String prefKey, SharedPreferences prefs) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();

            // The flag is set only after the write and close succeed, because an exception jumps
            // straight to the catch; apply() persists it asynchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefKey, true);
            editor.apply();

            Logger.log(Logger.LogLevel.INFO, tag, "!!!!!!!File written!!!!!!", 0);
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, tag, "File write failed = " + e, 1);
        }
    }

    /**
     * Example: "7" gives 604800000; a non-numeric string throws NumberFormatException to the
     * caller.
     */
    public long daysToMillis(String days) {
        return TimeUnit.DAYS.toMillis(Long.parseLong(days));
    }

    /**
     * Truncates toward zero, so 129600000 ms (1.5 days) becomes "1".
     */
    public String millisToDays(long millis) {
        return String.valueOf(TimeUnit.MILLISECONDS.toDays(millis));
    }

    // Returns the 1-based part of the split string, or null when it is missing.
    public String splitAndGet(String str, int index, String char_) {
        try {
            // char_ is a regular expression, and limit 0 drops trailing empty parts; ("a_b_c", 2,
            // "_") gives "b", while index 0 or an index past the end falls into the catch.
            String[] parts = str.split(char_, 0);
            return parts[index - 1];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null, after logging, when the package is not installed or the lookup fails.
     */
    public ApplicationInfo getAppInfo(String packageName) {
        ApplicationInfo app = null;
        try {
            app = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-U", packageName + " not available.\n" + e, 1);
        }
        return app;
    }

    public String getPackageName() {
        return context.getPackageName();
    }


    public void handleReferrerUri(Uri referrerName) {
        if (referrerName != null) {
            Map<String, String> params;
            try {
                // parseQueryParams decodes each key and value once, after splitting, so an encoded
                // "&" or "=" stays inside its value.
                String referralData = String.valueOf(referrerName);
                params = parseQueryParams(referralData);
                PrefsStore prefsStore = new PrefsStore(context);
                // Stores the map's toString text, such as "{a=1, b=2}", not JSON, and HashMap
                // gives no fixed key order.
                prefsStore.putString("ir_referral_params", String.valueOf(params));
            } catch (Exception | AssertionError e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-U", "Error1 = " + e, 0);
            }
        }
    }

    // Parses the query part after '?' into a key/value map.
    public Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        try {
            // Only the text between the first and second '?' is parsed; a URL without '?' yields
            // an empty map.
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                for (String param : query.split("&")) {
                    // A pair like "a=b=c" keeps only "b", a bare "a" maps to an empty string, and
                    // a repeated key keeps its last value.
                    String[] pair = param.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }
                    params.put(key, value);
                }
            }
            return params;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public String getStoredReferrerParams() {
        String referralParams = null;
        try {
            PrefsStore prefsStore = new PrefsStore(context);
            if (prefsStore.getPrefs().contains("ir_referral_params")) {
                referralParams = prefsStore.getPrefs().getString("ir_referral_params", null);
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-U", "Error2 = " + e, 0);
        }
        Logger.log(Logger.LogLevel.INFO, "IR-U", "Checking for Referrer Details completed!", 0);

        return referralParams;
    }
}
