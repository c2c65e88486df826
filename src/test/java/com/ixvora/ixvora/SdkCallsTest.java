package com.ixvora.ixvora;

import static com.ixvora.example.CordovaHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.ixvora.example.CordovaHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's own calls and the referral links that open the app, from their real start.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    CordovaHost host;

    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Invites of this user that reached the service under this source name. */
    long invites(int user, String source) {
        synchronized (host.service) {
            // "[{ ]" and "[,}]" bound each value, so userID=1 does not match userID=10 and
            // source=tweet does not match source=tweets.
            return host.service.requests.stream().filter(r -> r.startsWith("/campaign/mobile_app/updatePoints")
                    && r.matches(".*[{ ]userID=" + user + "[,}].*") && r.matches(".*[{ ]source=" + source + "[,}].*")).count();
        }
    }

    @Test
    public void referralLinkWithParametersIsStored() throws Exception {
        // The extra parameters are percent-encoded: note=a%26b%3Dc must be stored as note=a&b=c,
        // and off=50%25 as off=50%.
        host = CordovaHost.launch(link("https://demo.example/open?ir_ref=1001-1-2001&ir_code=BOB101&note=a%26b%3Dc&off=50%25"));
        assertEquals("1001-1-2001", prefs().getString("referrer", null));
        assertEquals("BOB101", prefs().getString("referrer_code", null));
        assertTrue(prefs().getLong("referrer_time", 0) > 0);
        assertEquals(IxvoRaApi.getInstance(host.activity).getReferringParams(), prefs().getString("ir_referral_params", null));
        String params = prefs().getString("ir_referral_params", "");
        assertTrue(params, params.contains("ir_code=BOB101") && params.contains("note=a&b=c") && params.contains("off=50%"));
    }

    @Test
    public void shortLinkIsResolvedByTheService() throws Exception {
        host = CordovaHost.launch(link("https://shortlink.example/c/o/2001/BOB101"));
        // The short link is resolved by a service call, so the referrer appears only later.
        assertTrue(host.await(() -> prefs().getString("referrer", null) != null, 10000));
        assertEquals("1001-1-2001", prefs().getString("referrer", null));
        assertEquals("BOB101", prefs().getString("referrer_code", null));
        assertEquals("2001", prefs().getString("m_campaign_id", null));
        assertTrue(host.service.count("clicks", 1, 2001) > 0);
        assertTrue(IxvoRaApi.getInstance(host.activity).getReferringParams() != null);
    }

    @Test
    public void unknownShortLinkStoresNoReferrer() throws Exception {
        host = CordovaHost.launch(link("https://shortlink.example/c/o/2001/NOBODY"));
        host.await(() -> host.service.asked("/c/o/2001/NOBODY"), 5000);
        // Runs 500 ms more, so a late answer would have had time to store a referrer.
        host.run(500);
        assertNull(prefs().getString("referrer", null));
    }

    @Test
    public void trackingDropsAReferrerOlderThanTheTrackingPeriod() throws Exception {
        host = CordovaHost.launch(link("https://demo.example/open?ir_ref=1001-1-2001&ir_code=BOB101"));
        // 31 days ago, one day past the campaign's tracking_period of 30.
        prefs().edit().putLong("referrer_time", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).apply();
        host.exec("tracking", new JSONArray("[{eventName:'purchase', orderID:'B-7'}]"));
        // The tracking answer comes back asynchronously; this waits up to 25 s.
        JSONObject response = host.answerJson("tracking", 25000);
        JSONObject details = response.getJSONObject("response").getJSONObject("conversion_details");
        assertEquals("Conversion not eligible", details.getString("Error"));
        // An ineligible conversion also drops the stored referrer.
        assertNull(prefs().getString("referrer", null));
    }

    @Test
    public void trackingKeepsAReferrerWithinTheTrackingPeriod() throws Exception {
        host = CordovaHost.launch(link("https://demo.example/open?ir_ref=1001-1-2001&ir_code=BOB101"));
        int before = host.service.count("conversions", 1, 2001);
        // A device on mobile data without Wi-Fi hardware still reports its network.
        ConnectivityManager network = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The tracking request reports this type name as networkType, checked below.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        Shadows.shadowOf(network).setActiveNetworkInfo(mobile);
        // No Wi-Fi network info at all, as on a device without Wi-Fi hardware.
        Shadows.shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        host.exec("tracking", new JSONArray("[{eventName:'purchase', orderID:'B-8'}]"));
        // The answer holds the JSON as an escaped string, hence the escaped quotes.
        assertTrue(host.answer("tracking", 25000).contains("\\\"conversion\\\":\\\"success\\\""));
        assertEquals(before + 1, host.service.count("conversions", 1, 2001));
        synchronized (host.service) {
            assertTrue(host.service.requests.stream().anyMatch(r -> r.startsWith("/campaign/mobile_app/tracking ") && r.contains("networkType=MOBILE")));
        }
        assertEquals("1001-1-2001", prefs().getString("referrer", null));
    }

    @Test
    public void trackInviteMapsTheSourceName() throws Exception {
        host = CordovaHost.launch(new Intent(Intent.ACTION_MAIN));
        int user = host.register("olga@example.com");
        IxvoRaApi sdk = IxvoRaApi.getInstance(host.activity);
        sdk.trackInvite("whatsapp");
        // Both "whatsapp" and "watsapp" reach the service as source watsapp, and "Twitter" as
        // tweet.
        sdk.trackInvite("watsapp");
        sdk.trackInvite("Twitter");
        assertTrue(host.await(() -> host.service.count("invites", user, 2001) == 3, 10000));
        assertEquals(2, invites(user, "watsapp"));
        assertEquals(1, invites(user, "tweet"));

        // Reset, so the wait below sees this call finish.
        ReferralSdk.inviteTrackingFinished = false;
        // An empty source sends no invite, so the count stays at 3.
        sdk.trackInvite("");
        assertTrue(host.await(() -> ReferralSdk.inviteTrackingFinished, 5000));
        assertEquals(3, host.service.count("invites", user, 2001));
    }

    @Test
    public void showPopupShowsTermsOrHowItWorks() throws Exception {
        host = CordovaHost.launch(new Intent(Intent.ACTION_MAIN));
        IxvoRaApi.getInstance(host.activity).showPopup("TermsAndConditions", 2001);
        assertTrue(host.await(() -> host.texts().toString().contains("one reward per new customer"), 10000));
        assertTrue(host.texts().contains("Close"));
        host.dialogs().get(0).dismiss();
        IxvoRaApi.getInstance(host.activity).showPopup("hiw", 0);
        assertTrue(host.await(() -> host.texts().toString().contains("You both get 10"), 10000));
        host.dialogs().get(0).dismiss();

        // An unknown campaign shows no popup, only an error toast.
        IxvoRaApi.getInstance(host.activity).showPopup("tnc", 2999);
        assertTrue(host.await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(host.texts().toString().contains("one reward"));
    }
}
