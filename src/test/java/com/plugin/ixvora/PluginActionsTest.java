package com.plugin.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import static com.ixvora.example.CordovaHost.prefs;

import com.ixvora.example.CordovaHost;
import com.ixvora.ixvora.ui.CampaignLogin;
import com.ixvora.ixvora.ui.ShareScreen;
import com.ixvora.stubs.ReferralService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;

/**
 * Each of the plugin's actions, sent as cordova.exec sends it to IxvoRa hosted by Cordova's
 * classes, with IRApplication registered and the stand-in service answering.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginActionsTest {
    CordovaHost host;

    CordovaHost boot(Intent launch) throws Exception {
        host = CordovaHost.launch(launch);
        assertTrue("campaign settings fetched", prefs().getBoolean("WidgetFileWritten", false));
        return host;
    }

    /**
     * Every test boots through here, so each one starts only after the preference
     * WidgetFileWritten is true. A launch that never sets it fails at once, before any action
     * runs.
     */
    CordovaHost boot() throws Exception {
        return boot(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Wraps one JSON object as the single element of the argument array, as cordova.exec passes
     * it. For example, args("{a:1}") gives [{a:1}], and args("{}") gives one empty object, not the
     * empty array that new JSONArray() gives.
     */
    static JSONArray args(String json) throws Exception {
        return new JSONArray("[" + json + "]");
    }

    String answer(String action) throws Exception {
        // A missing answer fails the test with the action named in the message.
        String answer = host.answer(action, 25000);
        assertNotNull("answer to " + action, answer);
        return answer;
    }

    /** The JSON object that JS receives as a string. */
    JSONObject json(String action) throws Exception {
        JSONObject answer = host.answerJson(action, 25000);
        assertNotNull("OK answer to " + action, answer);
        return answer;
    }

    void login(String name, String email) throws Exception {
        // The name and email are spliced into single-quoted JSON, so a quote inside either one
        // breaks the parse.
        host.exec("userDetails", args("{name:'" + name + "', email:'" + email + "', mobile:'9876500000', campaignID:2001}"));
        assertEquals("success", json("userDetails").getString("Authentication"));
    }

    @Test
    public void userDetailsRegistersTheUser() throws Exception {
        boot();
        login("Carol", "carol@example.com");
        assertEquals("carol@example.com", prefs().getString("email", null));
        assertEquals("Carol", prefs().getString("fname", null));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ir_user_1001.txt").exists());
    }

    @Test
    public void userDetailsFailsWithoutIdentifierOrForUnknownCampaign() throws Exception {
        boot();
        // Only a name is sent, with no email or mobile, so the call has no identifier to register.
        host.exec("userDetails", args("{name:'NoMail', campaignID:2001}"));
        assertEquals("7", json("userDetails").getString("ErrorType"));
        // 2999 is not among the campaigns in the fetched settings.
        host.exec("userDetails", args("{name:'Dan', email:'dan@example.com', campaignID:2999}"));
        assertEquals("3", json("userDetails").getString("ErrorType"));
    }

    @Test
    public void getSharingDetailsPutsTheReferralLinkInFront() throws Exception {
        boot();
        host.exec("getSharingDetails", args("{name:'Erin', email:'erin@example.com', mobile:'9876500001', campaignID:2001}"));
        JSONObject details = json("getSharingDetails");
        String link = details.getString("referral_link");
        assertTrue(link, link.startsWith("https://shortlink.example/c/o/2001/"));
        // The SMS text must open with the link itself, then "?r=sms" and a space.
        assertTrue(details.getString("sms_shareText").startsWith(link + "?r=sms "));
        assertTrue(details.getString("loginScreenData").contains("Invite friends"));
        assertTrue(details.getString("shareScreenData").contains("Give 10"));
        assertEquals("0", details.getJSONObject("stats").getString("totalConverts"));

        // The same user with an unknown campaign gets the same ErrorType as userDetails.
        host.exec("getSharingDetails", args("{name:'Erin', email:'erin@example.com', campaignID:2999}"));
        assertEquals("3", json("getSharingDetails").getString("ErrorType"));

        // A campaign without the optional texts, whose share screen text has no heading.
        host.exec("getSharingDetails", args("{name:'Erin', email:'erin@example.com', campaignID:2003}"));
        JSONObject plain = json("getSharingDetails");
        assertEquals("Bring a friend, Erin", plain.getJSONObject("shareScreenData").getString("description"));
        assertFalse(plain.has("whatsp_txt"));
    }

    @Test
    public void trackingSendsTheConversion() throws Exception {
        boot();
        host.exec("tracking", args("{eventName:'purchase', orderID:'A-1', purchaseValue:250, referCode:'BOB101'}"));
        JSONObject tracked = json("tracking");
        assertEquals("purchase", tracked.getString("eventName"));
        JSONObject details = tracked.getJSONObject("response").getJSONObject("conversion_details");
        assertEquals("success", details.getString("conversion"));
        assertEquals("BOB101", details.getString("referrer"));

        // Without orderID and purchaseValue, the error comes back inside conversion_details, not
        // at the top level.
        host.exec("tracking", args("{eventName:'purchase', referCode:'BOB101'}"));
        assertEquals("9", json("tracking").getJSONObject("response").getJSONObject("conversion_details").getString("ErrorType"));
    }

    @Test
    public void installIsTrackedOncePerDevice() throws Exception {
        boot();
        host.exec("tracking", args("{eventName:'install', referCode:'BOB101'}"));
        json("tracking");
        assertTrue(prefs().getBoolean("install_tracked", false));
        // The second install from this device is refused even though the referCode is the same.
        host.exec("tracking", args("{eventName:'install', referCode:'BOB101'}"));
        assertEquals("9", json("tracking").getJSONObject("response").getJSONObject("conversion_details").getString("ErrorType"));
    }

    @Test
    public void getReferringParamsAfterAReferralLink() throws Exception {
        boot();
        // An empty array means the action gets no arguments at all.
        host.exec("getReferringParams", new JSONArray());
        // Nothing stored: JS receives the null string as "".
        assertEquals("OK \"\"", answer("getReferringParams"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.example/open?ir_ref=1001-1-2001&ir_code=BOB101"));
        // Starting a new HostActivity with a VIEW intent is what hands the link to the plugin. The
        // referrer preference then holds the ir_ref value.
        org.robolectric.Robolectric.buildActivity(CordovaHost.HostActivity.class, link).setup();
        host.exec("getReferringParams", new JSONArray());
        String params = answer("getReferringParams");
        assertTrue(params, params.contains("ir_ref=1001-1-2001") && params.contains("ir_code=BOB101"));
        assertEquals("1001-1-2001", prefs().getString("referrer", null));
    }

    @Test
    public void doneButtonAnswersEveryPress() throws Exception {
        boot();
        // The callback is registered once, yet the loop expects an answer to each of two presses,
        // so it must stay open after the first answer.
        host.exec("HandleDoneButtonActionWithUserInfo", new JSONArray());
        for (int press = 0; press < 2; press++) {
            host.exec("inline_btn", args("{campaignID:2001}"));
            // The click waits until the login screen has its content and a "Done" view.
            assertTrue(host.await(() -> host.front() instanceof CampaignLogin && host.front().findViewById(android.R.id.content) != null
                    && CordovaHost.find(host.front(), "Done") != null, 15000));
            CordovaHost.find(host.front(), "Done").performClick();
            assertEquals("OK \"success\"", answer("HandleDoneButtonActionWithUserInfo"));
        }
    }

    @Test
    public void inlineButtonOpensLoginThenShareScreen() throws Exception {
        boot();
        host.exec("inline_btn", args("{campaignID:2001}"));
        assertTrue(host.await(() -> host.front() instanceof CampaignLogin, 5000));
        // Closing the first screen means that front() afterwards can only be the screen the second
        // inline_btn opens, which is now the share screen because of the login.
        host.front().finish();
        login("Frank", "frank@example.com");
        host.exec("inline_btn", args("{campaignID:2001}"));
        assertTrue(host.await(() -> host.front() instanceof ShareScreen, 5000));
    }

    @Test
    public void inviteShowsTheWidgetOfItsRule() throws Exception {
        boot();
        host.exec("invite", args("{showRule:'checkout'}"));
        // This gives queued work time to run, so an empty dialog list shows that the checkout rule
        // showed nothing.
        host.run(2000);
        assertTrue(host.dialogs().isEmpty());

        host.exec("invite", args("{showRule:'home'}"));
        assertTrue(host.await(() -> !host.dialogs().isEmpty(), 5000));
        AlertDialog widget = (AlertDialog) host.dialogs().get(0);
        assertEquals("Invite now", widget.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The count is keyed by campaign 2001, not by rule.
        assertEquals(1, prefs().getInt("no_of_times_2001", 0));
        widget.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.await(() -> host.front() instanceof CampaignLogin, 5000));

        // The rule's daily cap is two showings.
        host.exec("invite", args("{showRule:'home'}"));
        assertTrue(host.await(() -> prefs().getInt("no_of_times_2001", 0) == 2, 5000));
        host.exec("invite", args("{showRule:'home'}"));
        // After waiting, the count must still be 2, so the third request on the same day shows
        // nothing.
        host.run(2500);
        assertEquals(2, prefs().getInt("no_of_times_2001", 0));

        // A rule with app_launches 0 shows on every launch.
        host.exec("invite", args("{showRule:'cart'}"));
        // The cart rule raises the same per-campaign key to 3, so rules of one campaign share this
        // count.
        assertTrue(host.await(() -> prefs().getInt("no_of_times_2001", 0) == 3, 5000));
    }

    @Test
    public void getLinkInfoReceivesLinkAndPushEvents() throws Exception {
        boot(new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://promo/summer?code=SUN10")));
        host.exec("getLinkInfo", new JSONArray());
        JSONObject link = json("getLinkInfo");
        assertEquals("SUN10", link.getJSONObject("parameters").getString("code"));
        // Query parameters arrive under "parameters" and the URL's parts under "url".
        assertEquals("promo", link.getJSONObject("url").getString("host"));

        Intent push = new Intent();
        push.putExtra("source", "nv");
        push.putExtra("nv_type", "offer");
        // A second answer to the same getLinkInfo call, so its callback stays open for later
        // events.
        host.deliver(push);
        JSONObject event = json("getLinkInfo");
        // The extra nv_type arrives as the parameter "type".
        assertEquals("offer", event.getJSONObject("parameters").getString("type"));
    }

    @Test
    public void welcomeMessageForAReferredUser() throws Exception {
        // The device's browser opened Bob's referral link before the app's first start.
        ReferralService.start();
        // ReferralService must be started first. Opening the link records a click for this client
        // address, which tracking_ios hands out once to the app's first start.
        new URL("https://shortlink.example/c/o/2001/BOB101").openStream().close();
        boot();
        // The referrer arrives after boot returns, so it is polled for rather than read at once.
        assertTrue(host.await(() -> prefs().getString("referrer", null) != null, 10000));
        host.exec("showWelcomeMessage", new JSONArray());
        assertTrue(host.await(() -> !host.dialogs().isEmpty(), 10000));
        String shown = host.texts().toString();
        assertTrue(shown, shown.contains("Bob invited you") && shown.contains("Close"));
    }

    @Test
    public void noWelcomeMessageWithoutReferrer() throws Exception {
        boot();
        host.exec("showWelcomeMessage", new JSONArray());
        // This test checks for an absence, so it waits the full time before looking.
        host.run(5000);
        assertTrue(host.dialogs().isEmpty());
    }

    @Test
    public void getReferrerCodeAnswersTheStoredCode() throws Exception {
        boot();
        host.exec("getReferrerCode", new JSONArray());
        // With no stored code, the answer is the string "null", unlike the "" that
        // getReferringParams gives.
        assertEquals("OK \"null\"", answer("getReferrerCode"));
        org.robolectric.Robolectric.buildActivity(CordovaHost.HostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://demo.example/?ir_ref=1001-1-2001&ir_code=BOB101"))).setup();
        host.exec("getReferrerCode", new JSONArray());
        assertEquals("OK \"BOB101\"", answer("getReferrerCode"));
    }

    @Test
    public void setLocaleAppliesToScreensOpenedAfterwards() throws Exception {
        boot();
        host.exec("setLocale", args("{}"));
        // Arguments without localeCode store no locale.
        assertNull(prefs().getString("ir_custom_locale", null));
        host.exec("setLocale", args("{localeCode:'fr'}"));
        host.exec("inline_btn", args("{campaignID:2001}"));
        assertTrue(host.await(() -> host.front() instanceof CampaignLogin, 5000));
        // Only screens opened after setLocale are checked.
        assertEquals("fr", host.front().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
