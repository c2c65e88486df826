/*
 * Wraps one private preferences file; EventTrackingTask and ReferralTracker read flags such as
 * install_tracked, app_launches and VER_CODE through getPrefs, and the put methods write values
 * back.
 */
package com.ixvora.ixvora.campaign;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over the "IxvoRa" shared preferences file in private mode.
 */
public class PrefsStore {
    Context context;

    public PrefsStore(Context context) {
        this.context = context;
    }

    // Open preferences
    private SharedPreferences openPrefs() {
        SharedPreferences prefs = context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
        return prefs;
    }


    /**
     * Looks the file up by name on every call rather than holding it, so each PrefsStore built
     * from the same context sees the same data.
     */
    public SharedPreferences getPrefs() {
        return openPrefs();
    }


    public void putString(String key, String value) {
        try {
            // apply() updates the in-memory values at once and writes to disk asynchronously, so a
            // read right after sees the new value. Failures, such as a null context, are logged
            // with debug 1 so they always print.
            getPrefs().edit().putString(key, value).apply();
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-PM", "Error1 = " + e,1);
        }
    }

    public void putInt(String key, int value) {
        try {
            getPrefs().edit().putInt(key, value).apply();
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-PM", "Error2 = " + e,1);
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            getPrefs().edit().putBoolean(key, value).apply();
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-PM", "Error3 = " + e,1);
        }
    }

    public void remove(String key) {
        try {
            getPrefs().edit().remove(key).apply();
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-PM", "Error4 = " + e,1);
        }
    }

    public void putLong(String key, long value) {
        try {
            getPrefs().edit().putLong(key, value).apply();
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-PM", "Error5 = " + e,1);
        }
    }
}
