package com.ixvora.ixvora.ui;

import static com.ixvora.example.CordovaHost.find;
import static com.ixvora.example.CordovaHost.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixvora.example.CordovaHost;
import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.util.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's screens from their real start: the plugin's inline_btn, as a Cordova app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    CordovaHost host;

    /**
     * Opens a campaign the way the Cordova plugin's inline_btn does. It waits up to 15 s for the
     * expected activity to come to the front.
     */
    Activity open(int campaignId, Class<? extends Activity> expected) throws Exception {
        host.exec("inline_btn", new JSONArray("[{campaignID:" + campaignId + "}]"));
        assertTrue(expected.getSimpleName(), host.await(() -> expected.isInstance(host.front()), 15000));
        return host.front();
    }

    ShareScreen shareScreen(String email) throws Exception {
        // A registered user goes straight to the share screen instead of the login screen.
        host.register(email);
        ShareScreen screen = (ShareScreen) open(2001, ShareScreen.class);
        // Ready once the icons are built and the loading dialog is gone.
        assertTrue(host.await(() -> screen.optionsView != null && !screen.dialog.isShowing(), 15000));
        return screen;
    }

    @Test
    public void loginScreenValidatesThenRegisters() throws Exception {
        host = CordovaHost.launch(new Intent(Intent.ACTION_MAIN));
        // Campaign 2001 with no registered user opens the login screen.
        CampaignLogin login = (CampaignLogin) open(2001, CampaignLogin.class);
        assertTrue(host.await(() -> login.registerButton != null, 15000));
        String shown = host.texts().toString();
        assertTrue(shown, shown.contains("Invite friends, earn rewards") && shown.contains("[Enter Name]")
                && shown.contains("[Enter Email Address]") && shown.contains("Register") && shown.contains("Done"));
        assertFalse("campaign hides the mobile field", shown.contains("mobile number"));
        // Masks out the flags, comparing only the input class and variation.
        int textClass = InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION;
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, login.nameInput.getInputType() & textClass);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, login.emailInput.getInputType() & textClass);
        // Drawing goes on while the header has no height yet.
        assertTrue(new WebViewSizeListener(login, new WebView(login)).onPreDraw());

        find(login, "Terms And Conditions").performClick();
        assertTrue(host.texts().toString().contains("one reward per new customer"));
        // The newest dialog is the one just opened.
        host.dialogs().get(host.dialogs().size() - 1).dismiss();
        find(login, "How It Works").performClick();
        assertTrue(host.texts().toString().contains("You both get 10"));
        host.dialogs().get(host.dialogs().size() - 1).dismiss();

        int asked = host.service.requests.size();
        login.emailInput.setText("not-an-email");
        login.registerButton.performClick();
        host.run(500);
        assertEquals("Enter Valid Email ID", ShadowToast.getTextOfLatestToast());
        // An invalid email is caught before any request is sent.
        assertEquals(asked, host.service.requests.size());
        // A refusal carries no userID; the form still says why.
        ShadowToast.reset();
        login.onLoadFinished(new LoginUserDetailsLoader(login, login), new JSONObject("{Authentication:'fail', Error:'Parameter missing'}"));
        assertEquals("Enter Valid Email ID", ShadowToast.getTextOfLatestToast());

        login.nameInput.setText("Hana");
        login.emailInput.setText("hana@example.com");
        login.registerButton.performClick();
        assertTrue(host.await(() -> host.front() instanceof ShareScreen, 15000));
        assertTrue(login.isFinishing());
        assertEquals("hana@example.com", prefs().getString("email", null));
        assertTrue(prefs().getBoolean("UserFileWritten", false));
    }

    @Test
    public void shareScreenShowsCampaignLinkAndStats() throws Exception {
        host = CordovaHost.launch(new Intent(Intent.ACTION_MAIN));
        int user = host.register("ivan@example.com");
        // Pinterest is uninstalled so its icon must be left out.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.pinterest");
        ShareScreen screen = shareScreen("ivan@example.com");
        assertNull("no icon for an app that is not installed", screen.optionsView.pinterestIcon);
        assertNotNull(screen.optionsView.telegramIcon);
        String link = screen.referralLinkView.getText().toString();
        assertTrue(link, link.startsWith("https://shortlink.example/c/o/2001/"));
        String shown = host.texts().toString();
        assertTrue(shown, shown.contains("Give 10, get 10") && shown.contains("Referral Stats") && shown.contains("Done"));

        // The stats label opens the user's referral stats.
        screen.statsLabel.performClick();
        assertTrue(host.texts().toString().contains("Invites: 0"));
        screen.termsView.performClick();
        assertTrue(host.texts().toString().contains("one reward per new customer"));
        screen.howItWorksView.performClick();
        assertTrue(host.texts().toString().contains("You both get 10"));

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the referral link counts as one invite.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        assertTrue(host.await(() -> host.service.count("invites", user, 2001) == 1, 10000));

        // Drawing goes on while the description has no height yet.
        screen.webView = new WebView(screen);
        assertTrue(new ShareScreenPreDrawListener(screen).onPreDraw());
        // Once the screen is gone, copying the link tracks no more invites.
        screen.finish();
        host.run(200);
        // Copies other text, then the link again, the same steps that counted an invite above.
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "x"));
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        host.run(1000);
        assertEquals(1, host.service.count("invites", user, 2001));
    }

    @Test
    public void rgbaColoursReadTheSameUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // German writes decimals with a comma, so "0.5" must still parse as one half. That gives
        // an alpha of 127 (0.5 × 255, truncated).
        Locale.setDefault(Locale.GERMANY);
        try {
            assertArrayEquals(new int[]{127, 10, 20, 30}, new ResourceHelper(RuntimeEnvironment.getApplication()).parseRgbaToArgb("rgba(10,20,30,0.5)"));
        } finally {
            // Restored so other tests keep the default locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shareScreenFetchesTheUserWhenNoFileIsStored() throws Exception {
        host = CordovaHost.launch(new Intent(Intent.ACTION_MAIN));
        host.register("judy@example.com");
        // With no user file and the flag cleared, the share screen must fetch the user through
        // UserDataLoader. That fetch writes the file again.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "ir_user_1001.txt").delete();
        prefs().edit().putBoolean("UserFileWritten", false).apply();
        ShareScreen screen = (ShareScreen) open(2001, ShareScreen.class);
        assertTrue(host.await(() -> screen.referralLinkView != null && screen.referralLinkView.getText().length() > 0, 15000));
        assertTrue(prefs().getBoolean("UserFileWritten", false));
    }

    @Test
    public void inactiveOrMissingCampaignOpensTheInactiveScreen() throws Exception {
        host = CordovaHost.launch(new Intent(Intent.ACTION_MAIN));
        // Campaign 2002 is inactive. The login screen opens first, then finishes in favour of the
        // inactive screen.
        open(2002, IRInActiveCampaign.class);
        assertTrue(host.opened.get(0) instanceof CampaignLogin && host.opened.get(0).isFinishing());
        assertTrue(host.await(() -> host.texts().toString().contains("Summer campaign is over"), 10000));
        host.front().finish();

        host.register("kim@example.com");
        open(2002, IRInActiveCampaign.class);
        // For a registered user, the share screen opens first and is finished instead.
        assertTrue(host.opened.get(2) instanceof ShareScreen && host.opened.get(2).isFinishing());

        // Started with no campaign parameters, the inactive screen shows a toast and finishes.
        IRInActiveCampaign noCampaign = Robolectric.buildActivity(IRInActiveCampaign.class).setup().get();
        host.run(500);
        assertTrue(noCampaign.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shareIconsStartTheirAppAndTrackTheInvite() throws Exception {
        host = CordovaHost.launch(new Intent(Intent.ACTION_MAIN));
        int user = host.register("liam@example.com");
        ShareScreen screen = shareScreen("liam@example.com");
        ShareOptionsView icons = screen.optionsView;
        String link = icons.referralLink;
        // Each row holds an icon, the package its share intent targets, and the text expected
        // right after the referral link.
        Object[][] expected = {
                {icons.whatsappIcon, "com.whatsapp", "?r=wa"}, {icons.gmailIcon, "com.google.android.gm", "?r=email"},
                {icons.messengerIcon, "com.facebook.orca", "?r=fb"}, {icons.facebookIcon, "com.facebook.katana", "?r=fb"},
                {icons.twitterIcon, "com.twitter.android", "?r=tw"}, {icons.linkedInIcon, "com.linkedin.android", "?r=li"},
                {icons.smsIcon, "com.google.android.apps.messaging", "?r=sms"}, {icons.googlePlusIcon, "com.google.android.apps.plus", " "},
                {icons.pinterestIcon, "com.pinterest", "?r=pi"}, {icons.telegramIcon, "org.telegram.messenger", "?r=tl"}};
        for (int i = 0; i < expected.length; i++) {
            ((ImageView) expected[i][0]).performClick();
            host.run(100);
            Intent chooser = host.otherIntents.get(host.otherIntents.size() - 1);
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(expected[i][1], share.getPackage());
            String text = share.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains(link + expected[i][2]));
            // Copied into an effectively final local so the lambda can read it. Each click must
            // add exactly one invite.
            int count = i + 1;
            assertTrue("invite " + count, host.await(() -> host.service.count("invites", user, 2001) == count, 10000));
        }
        // The second chooser is the Gmail one, which carries the subject.
        Intent mail = host.otherIntents.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tester invites you to Demo Shop", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareBtnViewHandsOverTheShareIcons() throws Exception {
        host = CordovaHost.launch(new Intent(Intent.ACTION_MAIN));
        host.register("mia@example.com");
        AtomicReference<View> received = new AtomicReference<>();
        // ShareBtnView hands the icon view to the callback instead of opening a screen.
        IxvoRaApi.getInstance(host.activity).ShareBtnView(received::set, 2001);
        assertTrue(host.await(() -> received.get() != null, 15000));
        assertTrue(((android.view.ViewGroup) received.get()).getChildCount() > 0);
    }

    @Test
    public void contactSyncUploadsThePhoneBookOnceAllowed() throws Exception {
        host = CordovaHost.launch(new Intent(Intent.ACTION_MAIN));
        int user = host.register("noah@example.com");
        ShareScreen screen = shareScreen("noah@example.com");
        screen.optionsView.contactsIcon.performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The first click only asks for the permission; nothing is uploaded yet.
        assertNull(host.service.contacts(user, 2001));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // 0 is PERMISSION_GRANTED. ShareScreen passes the result on to the icons, which then
        // upload.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        assertTrue(host.await(() -> host.service.contacts(user, 2001) != null, 10000));
        assertTrue(host.service.contacts(user, 2001).contains("Grace Hopper"));
        assertTrue(host.await(() -> "Contact Sync Successful".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The stored referral stats gain an entry under the campaign id.
        assertTrue(new JSONObject(prefs().getString("referral_stats", "{}")).has("2001"));

        // With the permission held, a click shows the waiting dialog and uploads at once.
        ShadowToast.reset();
        screen.optionsView.contactsIcon.performClick();
        assertTrue(host.texts().toString().contains("Please wait..."));
        assertTrue(host.await(() -> "Contact Sync Successful".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Without the bid_e setting the upload is refused, and the user is told.
        ShadowToast.reset();
        // Removing the bid_e meta-data makes the upload fail with a toast.
        Shadows.shadowOf(screen.getPackageManager()).getInternalMutablePackageInfo(screen.getPackageName()).applicationInfo.metaData.remove("ixvora_bid_e");
        screen.optionsView.contactsIcon.performClick();
        assertTrue(host.await(() -> "Contact Sync Failed. Please try again".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
