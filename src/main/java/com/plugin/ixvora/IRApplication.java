package com.plugin.ixvora;

import android.app.Application;
import android.util.Log;

import com.ixvora.ixvora.IxvoRaApplication;

/**
 * Registers the application with the IxvoRa SDK once per process, after the base
 * Application has finished its own setup.
 */
public class IRApplication extends Application {
    private static final String TAG = "Ixvora";
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i( TAG, "Application-Class Register !!!!");
        IxvoRaApplication.register(this);
    }
}
