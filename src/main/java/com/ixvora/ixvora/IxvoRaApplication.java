package com.ixvora.ixvora;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registers the SDK with the application: it follows the app's activities, runs the launch setup
 * on the first one, reads referral links that opened the app, and re-arms the setup when the app
 * leaves the foreground.
 */
public class IxvoRaApplication {

    /**
     * Call this once. Each call adds another set of callbacks, so their work would run once per
     * call.
     */
    public static void register(Application application) {
        ReferralSdk.getInstance(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts activities between onStart and onStop. Counting starts rather than resumes
            // keeps the count above zero while one activity replaces another: B starts (2) before
            // A stops (1).
            private int started = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ReferralSdk sdk = ReferralSdk.getInstance(activity);
                sdk.initOnFirstLaunch();
                // getData may be null when the app was opened without a link.
                if (activity.getIntent() != null) {
                    sdk.processReferralUri(activity.getIntent().getData());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ReferralSdk.getInstance(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
                // Zero means no activity is visible, so the app has left the foreground.
                if (started == 0) {
                    ReferralSdk.getInstance(activity).resetSessionFlags();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
