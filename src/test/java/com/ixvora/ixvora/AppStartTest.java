package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ixvora.example.CordovaHost;
import com.ixvora.stubs.ReferralService;
import com.plugin.ixvora.IRApplication;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import android.content.SharedPreferences;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs before each test.
     */
    @Before
    public void manifestSettings() {
        // The example app's manifest settings and the device's ANDROID_ID.
        CordovaHost.device();
    }

    @Test
    public void firstActivityOfALaunchRunsSetupOnce() throws Exception {
        ReferralService service = ReferralService.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest.
        assertTrue(app instanceof IRApplication);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);
        assertEquals(CordovaHost.BID, prefs.getInt("bid", 0));
        assertEquals(CordovaHost.BID_E, prefs.getString("bid_e", null));
        assertEquals(CordovaHost.ANDROID_ID, prefs.getString("android_id", null));
        // The first activity of a launch counts one launch.
        assertEquals(1, prefs.getInt("app_launches", 0));
        // The widget data is fetched into its file, and the referrer lookup starts.
        File widget = new File(app.getFilesDir(), "ir_widget_1001.txt");
        // The fetch and the lookup finish off the main thread. This polls up to 100 times, 50 ms
        // apart, idling the main looper each time.
        for (int i = 0; i < 100 && !(widget.exists() && service.asked("/campaign/mobile_app/tracking_ios")); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(widget.exists());
        assertTrue(prefs.getBoolean("WidgetFileWritten", false));
        assertTrue(service.asked("/campaign/mobile_app/tracking_ios"));

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // A second activity while the app is still in the foreground is not a new launch.
        assertEquals(1, prefs.getInt("app_launches", 0));

        // Only when the app leaves the foreground does the next launch count again.
        first.pause().stop();
        second.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(2, prefs.getInt("app_launches", 0));
    }

    @Test
    public void appWithoutManifestSettingsStartsAndStoresNoBrand() {
        Application app = RuntimeEnvironment.getApplication();
        // With the manifest's meta-data gone, the app must still start, store no bid and clear
        // FirstCall.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        Robolectric.buildActivity(Activity.class).setup();
        SharedPreferences prefs = app.getSharedPreferences("IxvoRa", 0);
        assertFalse(prefs.getBoolean("FirstCall", true));
        assertFalse(prefs.contains("bid"));
    }
}
