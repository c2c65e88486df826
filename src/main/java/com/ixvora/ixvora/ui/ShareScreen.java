package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ixvora.ixvora.campaign.BitmapLoader;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.PrefsStore;
import com.ixvora.ixvora.util.ReferrerHelper;
import com.ixvora.ixvora.util.ResourceHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share screen of a campaign: the campaign description, the user's referral link, the referral
 * stats and the share icons. The campaign loads on a worker thread (CampaignLoader) and the user
 * data comes from the stored user file or from UserDataLoader.
 */
public class ShareScreen extends FragmentActivity implements LoaderManager.LoaderCallbacks<JSONObject> {
    /**
     * Static, so every ShareScreen instance shares these. Each onCreate overwrites them for all
     * open instances.
     */
    static int bidId;
    static int campaignId;
    Context context;
    PrefsStore prefStore;
    ResourceHelper resources;
    ReferrerHelper configHelper;
    Bundle paramsBundle;
    String subscriptionId;
    AlertDialog dialog;
    Typeface typeface;
    // Campaign config, filled by CampaignLoader
    JSONArray campaigns;
    JSONObject campaignConfig;
    JSONObject shareCustomConfig;
    JSONObject descriptionConfig;
    JSONObject userStats;
    JSONArray shareOptions;
    String popupShareText, whatsappText, termsHtml, howItWorksHtml, inviteMail, shareSubject, shareCustom,
            statsVisible, descriptionHtml, htmlContent, title, description, simpleBanner;
    int layoutType;
    boolean userFileWritten;
    boolean firstLoad;
    // User data
    JSONObject userData;
    String referralLink;
    String referralCode;
    String statsHtml;
    // Views
    LinearLayout rootLayout;
    LinearLayout shareLayout;
    ShareOptionsView optionsView;
    WebView webView;
    TextView referralLinkView;
    TextView statsLabel;
    TextView termsView;
    TextView howItWorksView;
    ClipboardChangeListener clipboardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        resources = new ResourceHelper(this);
        configHelper = new ReferrerHelper(this);
        prefStore = new PrefsStore(this);
        int backgroundResId = resources.getStringId("ir_screenBackgroundImg");
        String background = backgroundResId != 0 ? getString(backgroundResId) : "";
        int drawableId = resources.getDrawableId(background);
        // An image file name goes to BitmapLoader even when a drawable of that name exists. Only
        // after that are the drawable id, then rgba(...), then a #rrggbb colour tried.
        if (background.endsWith(".jpg") || background.endsWith(".png") || background.endsWith(".jpeg") || background.endsWith(".gif")) {
            new BitmapLoader(new ShareScreenBitmapCallback(this)).execute(background);
        } else if (drawableId != 0) {
            rootLayout.setBackgroundDrawable(getResources().getDrawable(drawableId));
        } else if (background.startsWith("rgba(")) {
            // The array is alpha first, scaled to 0-255: "rgba(10,20,30,0.5)" gives {127, 10, 20,
            // 30}.
            int[] arr = resources.parseRgbaToArgb(background);
            rootLayout.setBackground(new ColorDrawable(Color.argb(arr[0], arr[1], arr[2], arr[3])));
        } else if (background.startsWith("#") && background.length() == 7) {
            rootLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor(background)));
        } else {
            rootLayout.setBackgroundColor(resources.getColorOrDefault("ir_share_screen_background_color", "#ffffff"));
        }
        setContentView(rootLayout);
        typeface = resources.getFontTypeface();
        resources.applyCustomLocale();

        LinearLayout progressContainer = new LinearLayout(this);
        progressContainer.setGravity(Gravity.CENTER);
        progressContainer.setPadding(0, 30, 0, 30);
        progressContainer.setBackgroundColor(Color.WHITE);
        ProgressBar loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
        loadingBar.setIndeterminate(true);
        progressContainer.addView(loadingBar);
        TextView loadingText = new TextView(this);
        loadingText.setText(resources.getStringOrDefault("ir_loading_message", "Please wait. Page is loading..."));
        loadingText.setTextColor(Color.GRAY);
        loadingText.setPadding(30, 0, 0, 0);
        loadingText.setTypeface(typeface, Typeface.BOLD);
        progressContainer.addView(loadingText);
        // Not cancelable, so it stays up until buildLayout dismisses it after the last view is
        // added, or until onDestroy.
        dialog = new AlertDialog.Builder(this).setView(progressContainer).setCancelable(false).create();
        dialog.show();

        // The starting intent must carry this bundle. A missing campaignID key reads as 0.
        paramsBundle = getIntent().getBundleExtra("com.ixvora.sdk.sharescreen.params");
        campaignId = paramsBundle.getInt("campaignID");
        bidId = prefStore.getPrefs().getInt("bid", 0);
        subscriptionId = prefStore.getPrefs().getString("subscriptionID", "");
        // The campaign loads on a worker thread; buildLayout runs later on the main thread.
        new Thread(new CampaignLoader(this)).start();
    }

    /**
     * Builds the screen once the campaign is loaded; runs on the main thread.
     */
    final void buildLayout() {
        int padding8dp = resources.dpToPx(8);
        // The campaign's actionbar_enabled overrides the ir_showActionbarOnScreen resource, which
        // defaults to 1. Only the value 1 shows the bar.
        int showActionBar = campaignConfig != null ? campaignConfig.optInt("actionbar_enabled",
                resources.getIntegerOrDefault("ir_showActionbarOnScreen", 1)) : resources.getIntegerOrDefault("ir_showActionbarOnScreen", 1);
        if (showActionBar == 1)
            rootLayout.addView(new ActionBarBuilder(this).buildView());
        ScrollView scrollView = new ScrollView(this);
        rootLayout.addView(scrollView);
        LinearLayout bodyLayout = new LinearLayout(this);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.addView(bodyLayout);

        // Layout type 1 builds the description from its parts, as the login screen does.
        if (layoutType == 1) {
            // Empty parts are left out; with none of them the page is just the empty centred div.
            htmlContent = "<style>body{background: transparent;}</style><div style=\"text-align:center\">";
            if (!TextUtils.isEmpty(simpleBanner))
                htmlContent += "\n<img src=\"" + simpleBanner + "\" style=\"width: 100%;\"/>";
            if (!TextUtils.isEmpty(title))
                htmlContent += "\n<h3><br />" + title + "</h3>";
            if (!TextUtils.isEmpty(description))
                htmlContent += "\n<p>" + description + "</p>";
            htmlContent += "\n</div>";
        }
        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The test expects this listener to return true, so drawing goes on while the description
        // has no height yet.
        webView.getViewTreeObserver().addOnPreDrawListener(new ShareScreenPreDrawListener(this));
        bodyLayout.addView(webView);
        // Posted, so the HTML loads only after this method returns and the views below are in
        // place.
        new Handler(getMainLooper()).post(new HtmlLoaderTask(this));

        referralLinkView = new TextView(this);
        referralLinkView.setTextIsSelectable(true);
        referralLinkView.setGravity(Gravity.CENTER);
        referralLinkView.setPadding(padding8dp, padding8dp, padding8dp, padding8dp);
        referralLinkView.setTextColor(Color.DKGRAY);
        referralLinkView.setTypeface(typeface, Typeface.BOLD);
        // Still null when the user data has not arrived; onUserDataLoaded then posts
        // RefreshViewTask.
        referralLinkView.setText(referralLink);
        bodyLayout.addView(referralLinkView);

        statsLabel = new TextView(this);
        statsLabel.setText(resources.getStringOrDefault("ir_referral_stats", "Referral Stats"));
        statsLabel.setTextColor(Color.parseColor("#337ab7"));
        statsLabel.setPadding(padding8dp, padding8dp, padding8dp, padding8dp);
        statsLabel.setTypeface(typeface);
        // share_custom's referralStatistics decides; without it the label shows.
        if (statsVisible == null || statsVisible.equals("1"))
            bodyLayout.addView(statsLabel);

        shareLayout = new LinearLayout(this);
        shareLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.addView(shareLayout);
        // Returns at once if the user data is not there yet; onUserDataLoaded calls it again.
        addShareOptions();

        LinearLayout linksLayout = new LinearLayout(this);
        linksLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        bodyLayout.addView(linksLayout);
        termsView = new TextView(this);
        termsView.setText(resources.getStringOrDefault("ir_tnc", "Terms And Conditions"));
        howItWorksView = new TextView(this);
        howItWorksView.setText(resources.getStringOrDefault("ir_how_it_works", "How It Works"));
        for (TextView link : new TextView[]{termsView, howItWorksView}) {
            link.setPadding(padding8dp, padding8dp, padding8dp, padding8dp);
            link.setTextColor(Color.parseColor("#337ab7"));
            link.setTypeface(typeface);
        }
        // A link shows only when its popup has HTML to open.
        if (!TextUtils.isEmpty(termsHtml))
            linksLayout.addView(termsView);
        if (!TextUtils.isEmpty(howItWorksHtml))
            linksLayout.addView(howItWorksView);
        // Dismissed only once every view is added, so the screen is never shown half built.
        dialog.dismiss();
    }

    /**
     * Adds the share icons once both the layout and the user's data are there.
     */
    private void addShareOptions() {
        // Called from buildLayout and from onUserDataLoaded, whichever comes second does the work.
        // The child count keeps a second call from adding a second row of icons.
        if (shareLayout == null || userData == null || shareLayout.getChildCount() > 0)
            return;
        ArrayList<String> appIds = new ArrayList<>();
        Bundle bundle = new Bundle();
        try {
            // A null shareOptions gives an empty list of app ids.
            for (int i = 0; shareOptions != null && i < shareOptions.length(); i++)
                appIds.add(shareOptions.getString(i));
            bundle.putInt("bid", bidId);
            bundle.putString("bid_e", prefStore.getPrefs().getString("bid_e", null));
            // userID is required: without it the JSONException is logged and no icons are added at
            // all.
            bundle.putInt("userID", userData.getInt("userID"));
            bundle.putInt("campaignID", campaignId);
            bundle.putString("referral_link", referralLink);
            bundle.putString("popup_shareText", popupShareText);
            bundle.putString("inviteMail", inviteMail);
            bundle.putString("whatsp_txt", whatsappText);
            bundle.putString("shareSubject", shareSubject);
        } catch (JSONException e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-SS", "Error5 = " + e, 1);
            return;
        }
        optionsView = new ShareOptionsView(this, appIds, bundle);
        optionsView.applyUserData(userData);
        shareLayout.addView(optionsView.buildShareView());
    }

    /**
     * Takes this campaign's referral link, code and stats from the user data, then refreshes the
     * views if they are built.
     */
    void onUserDataLoaded(JSONObject user) {
        // Set before parsing, so addShareOptions can still run when this campaign's stats are
        // missing.
        userData = user;
        try {
            // Stats are keyed by the campaign id as a string, e.g. "2001". A missing key leaves
            // the link, stats and code as they were.
            JSONObject stats = user.getJSONObject("userStats2").getJSONObject(String.valueOf(campaignId));
            referralLink = stats.optString("referral_link", null);
            statsHtml = stats.optString("referral_stats", null);
            referralCode = user.optString("referral_code", null);
        } catch (JSONException e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-SS", "Error6 = " + e, 1);
        }
        // A non-null view means buildLayout has already run. Before that, buildLayout itself reads
        // these fields.
        if (referralLinkView != null) {
            addShareOptions();
            new Handler(getMainLooper()).post(new RefreshViewTask(this));
        }
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        return new UserDataLoader(this, this);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // The data reaches the screen through UserDataRunnable. Here the loader is only destroyed
        // after its result, so a later initLoader with this id creates a fresh UserDataLoader.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    /**
     * The share icons asked for the contacts permission through this activity; they get the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The contacts icon asked for the permission through this activity, so the answer is
        // passed on to it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (optionsView != null)
            optionsView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Without this, copying the link after the screen is gone would still track invites.
        if (clipboardListener != null)
            clipboardListener.clipboard.removePrimaryClipChangedListener(clipboardListener);
    }
}
