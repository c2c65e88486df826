/*
 * Singleton SDK entry point that keeps referral state in shared preferences and forwards each
 * public call to a network, campaign or UI helper. getInstance must be called before anything
 * else: it stores the given Context, and later calls use it for preferences, toasts, main-thread
 * handlers and starting activities. On first launch, initOnFirstLaunch copies brand data from the
 * manifest into preferences, clears per-user data and starts the widget and background fetches.
 * invite and openCampaign (reached from inline_btn) proceed only when that stored brand data
 * exists. Host callbacks are held in static fields, and each static notify method does nothing
 * when no callback is registered.
 */
package com.ixvora.ixvora;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvora.ixvora.IRInterfaces.IRCloseButtonCallbackInterface;
import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IRInterfaces.IxvoRaSharingInterface;
import com.ixvora.ixvora.IRInterfaces.ShareBtnViewInterface;
import com.ixvora.ixvora.IRInterfaces.UserDetailsCallback;
import com.ixvora.ixvora.network.InviteTracker;
import com.ixvora.ixvora.network.ReferrerRequest;
import com.ixvora.ixvora.network.ThankYouMessageFetcher;
import com.ixvora.ixvora.network.WidgetDataRequest;
import com.ixvora.ixvora.campaign.CampaignLoader;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.NetworkUtils;
import com.ixvora.ixvora.campaign.PrefsStore;
import com.ixvora.ixvora.campaign.ReferralTracker;
import com.ixvora.ixvora.ui.CampaignLogin;
import com.ixvora.ixvora.ui.ReferralWidget;
import com.ixvora.ixvora.ui.ShareOptionsView;
import com.ixvora.ixvora.ui.ShareScreen;
import com.ixvora.ixvora.ui.WidgetFetcher;
import com.ixvora.ixvora.util.FileJsonReader;
import com.ixvora.ixvora.util.ReferrerHelper;
import com.ixvora.ixvora.util.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferralSdk extends IxvoRaApi {
    /**
     * Sole shared instance, created on the first getInstance call and reused afterwards.
     */
    private static ReferralSdk instance;
    /**
     * Set once fetchWidgetData finds a network and starts the widget request; inline_btn reads it
     * to avoid starting a second fetch.
     */
    private boolean widgetDataFetched = false;
    /**
     * Host callbacks are static, so registering a new listener replaces the previous one for every
     * user of the singleton.
     */
    private static IRTrackingCallback trackingCallback;
    private static IRCloseButtonCallbackInterface closeButtonCallback;
    private static UserDetailsCallback userDetailsCallback;
    /**
     * Last Context passed to getInstance; getActivity casts it to Activity, so it must be an
     * Activity when that method is used.
     */
    private static Context appContext;
    public IxvoRaSharingInterface sharingCallback;
    private static ShareBtnViewInterface shareBtnViewCallback;
    /**
     * Cleared by launchShareScreen; nothing in this class sets it back to true.
     */
    public static boolean canOpenShareScreen = true;
    public static boolean userDetailsUpdating = false;
    public static boolean sdkReady = true;
    public static CampaignLoader sharingManager;
    public static boolean warnStats = true;
    public static boolean sdkDisabled = false;
    public static boolean isResultLoaded = false;
    public static boolean inviteTrackingFinished = false;
    public static boolean initialized = false;
    /**
     * Copied into the offline failure result built by userDetails.
     */
    boolean hitApi = false;
    /**
     * brandId comes from the manifest in initOnFirstLaunch or from preferences in userDetails;
     * campaignId is set by userDetails and sent by trackInvite.
     */
    int brandId, campaignId, loginType;
    String mobile, email, name;
    Context context;
    private Timer timer;
    private int userId;
    /**
     * Cleared by userDetails; openCampaign reads its "auto_login" value and treats a null config
     * as "1".
     */
    JSONObject campaignConfig;
    /**
     * Set by dispatchResult just before it posts ReadyCallbackTask to the main looper.
     */
    JSONObject errorResult;

    /**
     * Rebinds both the instance context and the static appContext to c on every call, so later
     * calls use the most recent caller's Context.
     */
    public static ReferralSdk getInstance(Context c) {
        if (instance == null) {
            instance = new ReferralSdk();
        }
        instance.context = c;
        appContext = c;
        return instance;
    }

    /**
     * Makes the next initOnFirstLaunch run its first-launch branch again and clears the
     * referrer-lookup flag that onReferrerFound sets.
     */
    void resetSessionFlags() {
        PrefsStore storage = new PrefsStore(context);
        storage.putBoolean("FirstCall", true);
        storage.putBoolean("hitReferrerApi", false);
    }

    void initOnFirstLaunch() {
        PrefsStore storage = new PrefsStore(context);

        // Runs on every call, before the FirstCall check.
        SdkInitializer.init();
        boolean firstCall = storage.getPrefs().getBoolean("FirstCall", true);
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "FirstCall >> " + firstCall, 1);
        // FirstCall is cleared before the brand check, so if the manifest gives brand ID 0 or an
        // empty encoded value, setup is skipped and is not retried until resetSessionFlags sets
        // the flag again.
        if (firstCall) {
            storage.putBoolean("FirstCall", false);
            ManifestReader manifest = new ManifestReader(context);
            brandId = manifest.getBid();
            String bEncoded = manifest.getBidE();
            Logger.log(Logger.LogLevel.INFO, "IR-AC", "BrandID = " + brandId, 1);
            if (brandId != 0 && !TextUtils.isEmpty(bEncoded)) {
                storage.putInt("bid", brandId);
                storage.putString("bid_e", bEncoded);
                // Removes this brand's cached user file and the login and stats keys, so the
                // install starts with no user.
                context.deleteFile("ir_user_" + brandId + ".txt");
                storage.remove("autoLogin");
                storage.remove("referral_stats");
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!TextUtils.isEmpty(androidId)) {
                    storage.putString("android_id", androidId);
                }
				// Launch counter that invite uses to decide which launches show the widget; in
				// this class it is only incremented here, inside the first-launch branch.
				int appLaunchCount = storage.getPrefs().getInt("app_launches", 0) + 1;
                storage.putInt("app_launches", appLaunchCount);
                storage.putBoolean("UserFileWritten", false);

                // The widget fetch starts first, then the background task.
                fetchWidgetData();
                new BackgroundTask().execute();
            }
        }
    }

    /**
     * The worker only spawns a plain thread running BackgroundRunnable, so the AsyncTask finishes
     * at once and the actual work runs on that thread.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            startBackgroundWork();
            return null;
        }
    }

    private void startBackgroundWork() {
        Thread thread = new Thread(new BackgroundRunnable(this));
        thread.start();
    }

    /**
     * The flag is set before the request starts, so inline_btn does not start another fetch even
     * if this one fails. When offline, the flag stays false, only a toast is shown, and a later
     * inline_btn call tries again.
     */
    private void fetchWidgetData() {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "Checking for Widget Data..!", 1);

        NetworkUtils networkUtils = NetworkUtils.init(context);

        if (networkUtils.isNetworkConnected()) {
            widgetDataFetched = true;
            WidgetDataRequest widgetRequest = new WidgetDataRequest(context);
            widgetRequest.start();
        } else {
            // Falls back to the static appContext when the instance context is null.
            if (context != null) {
                Toast.makeText(context, "Internet connection problem.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getAppContext(), "Internet connection problem!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void showThankYouMessage() {
        Logger.log(Logger.LogLevel.ERROR, "IR-AC", "InThankYouMessage!!!!!!", 1);

        ThankYouMessageFetcher thankWidgetRequest = new ThankYouMessageFetcher(context);
        thankWidgetRequest.startFetch();
    }

    /**
     * Called once the referrer lookup has stored a referrer: marks the lookup done and fetches the
     * referred user's thank-you message.
     */
    public void onReferrerFound() {
        new PrefsStore(context).putBoolean("hitReferrerApi", true);
        showThankYouMessage();
    }

    /**
     * Wraps the raw string in a Bundle under "param" and starts a ReferrerRequest with it and the
     * singleton.
     */
    void sendParamEvent(String paramString) {
        Bundle params = new Bundle();
        params.putString("param", paramString);
        ReferrerRequest referrerRequest = new ReferrerRequest(instance, params, context);
        referrerRequest.start();
    }

    @Override
    public void tracking(String event, String orderID, int purchaseValue, String referCode, String uniqueCode) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "Event Track --> \nValues passed here: "
                + " Event = " + event + "\nOrderID = " + orderID + "\nPurchaseValue = " + purchaseValue + "\nReferCode = " + referCode
                + "\nUniqueCode = " + uniqueCode, 1);

        // Passes the values to ReferralTracker unchanged; nothing is checked here.
        ReferralTracker referralTracker = new ReferralTracker(context);
        referralTracker.track(event, orderID, purchaseValue, referCode, uniqueCode);
    }

    @Override
    public void userDetails(final String userFname, final String userEmail, final String userMobile, final int campaignId, String subscriptionID, String customValue) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "User Data --> \nValues passed here: "
                + " Name = " + userFname + "\nEmail = " + userEmail + "\nMobile = " + userMobile + "\nCampaignIDs = " + campaignId + "\nSubscriptionID = "
                + subscriptionID + "\nCustomValue = " + customValue, 1);

        // Null or empty name, email and mobile become empty strings. campaignConfig is cleared, so
        // openCampaign falls back to auto_login "1" until something sets it again.
        userDetailsUpdating = false;
        PrefsStore storage = new PrefsStore(context);
        final JSONObject result = new JSONObject();
        this.mobile = TextUtils.isEmpty(userMobile) ? "" : userMobile;
        this.name = TextUtils.isEmpty(userFname) ? "" : userFname;
        this.campaignId = campaignId;
        this.campaignConfig = null;
        this.email = TextUtils.isEmpty(userEmail) ? "" : userEmail;
        this.brandId = storage.getPrefs().getInt("bid", 0);
        // autoLogin is set before the network check, so even after an offline call, openCampaign
        // goes straight to the share screen.
        storage.putBoolean("autoLogin", true);

        if (NetworkUtils.init(context).isNetworkConnected()) {
            // Authentication runs on a new thread that shares this result object. The offline
            // branch instead builds a failure with ErrorType "8" and dispatches it on the calling
            // thread.
            CampaignAuthTask authTask = new CampaignAuthTask(this, storage, result, subscriptionID, customValue);

            Thread thread = new Thread(authTask);
            thread.start();
        } else {
            try {
                result.put("Authentication", "fail");
                result.put("Error", "No internet connection");
                result.put("ErrorType", "8");
                result.put("hitApi", hitApi);
            } catch (JSONException e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-AC", "No internet connection", 1);
            }
            dispatchResult(result);
        }
    }

    /**
     * A null result becomes a failure object with ErrorType "2"; any other result is used as is.
     * Either way, ReadyCallbackTask is posted to the main looper of context, so it runs on the UI
     * thread even when called from the auth thread.
     */
    void dispatchResult(JSONObject result) {
        errorResult = new JSONObject();
        if (result == null) {
            try {
                errorResult.put("Authentication", "fail");
                errorResult.put("Error", "Data not found");
                errorResult.put("ErrorType", "2");
            } catch (JSONException e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error9 = " + e, 1);
            }
        } else {
            errorResult = result;
        }
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new ReadyCallbackTask(this));
    }

    @Override
    public void getSharingDetails(IxvoRaSharingInterface listener, final String name, final String email, final String mobile, final int campaignIds) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "Sharing Data --> \nValues passed here: "
                + " Name = " + name + "\nEmail = " + email + "\nMobile = " + mobile + "\nCampaignIDs = " + campaignIds, 1);

        this.sharingCallback = listener;
        // Replaces the static sharingManager on every call, so only the latest CampaignLoader is
        // kept.
        sharingManager = new CampaignLoader(context, this);
        sharingManager.fetchCampaign(name, email, mobile, campaignIds);
    }

    @Override
    public void showWelcomeMessage() {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "Checking for wWelcome Message..", 1);

        // Delegates to WidgetFetcher's thank-you fetch; nothing else happens here.
        WidgetFetcher fetchWidget = new WidgetFetcher(context);
        fetchWidget.fetchThankYouMessage();
    }

    @Override
    public void inline_btn(int campaignIds) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "InInlineBtn, CampaignID passed = " + campaignIds, 1);

        NetworkUtils networkUtils = NetworkUtils.init(context);

        if (!networkUtils.isNetworkConnected()) {
            // Offline calls only show a toast and do not open any campaign.
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
        } else {
            if (!widgetDataFetched) {
                fetchWidgetData();
            }
            // The campaign opens right after the widget fetch is started, without waiting for it
            // to finish.
            openCampaign(campaignIds);
        }
    }

    /**
     * Shows the invite widget whose "url" setting equals showRule. The first match wins, and
     * its campaignID must also appear in "campaigns".
     */
    @Override
    public void invite(String showRule) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "Checking for Invite Widget..", 1);

        PrefsStore storage = new PrefsStore(context);
        // Requires the brand data stored by initOnFirstLaunch; without it the method does nothing.
        int brandId = storage.getPrefs().getInt("bid", 0);
        String brandId_e = storage.getPrefs().getString("bid_e", null);

        if (brandId != 0 && brandId_e != null) {
            try {
                FileJsonReader jsonReader = new FileJsonReader(context);
                JSONObject widgetJson = jsonReader.readJsonFile("ir_widget_" + brandId + ".txt");

                // A campaignId of 0 means no widget setting matched showRule.
                int campaignId = 0;
                JSONObject settings = null;
                JSONArray widgetSettings;

                // If the widget file is missing, campaignId stays 0, so both the "not found" and
                // the "rule not available" messages are logged.
                if (widgetJson != null) {
                    widgetSettings = widgetJson.getJSONArray("widgetSettings");

                    if (widgetSettings.length() > 0) {
                        for (int i = 0; i < widgetSettings.length(); i++) {
                            // settings keeps the last entry checked even when nothing matches; the
                            // campaignId check below keeps that entry from being used.
                            settings = widgetSettings.getJSONObject(i);
                            if (showRule.equals(settings.getString("url"))) {
                                campaignId = settings.getInt("campaignID");
                                break;
                            }
                        }
                    }
                } else {
                    Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Widget details not found for invite widget..", 1);
                }

                if (campaignId != 0 && settings != null) {
                    JSONObject selectedCampaign = null;
                    JSONArray campaigns = widgetJson.getJSONArray("campaigns");
                    if (campaigns.length() > 0) {
                        for (int i = 0; i < campaigns.length(); i++) {
                            JSONObject currentCampaignJson = campaigns.getJSONObject(i);
                            if (campaignId == currentCampaignJson.getInt("campaignID")) {
                                selectedCampaign = currentCampaignJson;
                                break;
                            }
                        }
                    }

                    if (selectedCampaign != null) {
                        // The delay is stored in seconds and converted to milliseconds; for
                        // example, 5 becomes 5000.
                        int delay = settings.getInt("delay") * 1000;
                        int maxTimes = settings.getInt("no_of_times");
                        int appLaunches = settings.getInt("app_launches");
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        String today = format.format(new Date());
                        String lastOpenedDate = storage.getPrefs().getString("last_opened_date_" + campaignId, null);

                        // When the stored yyyyMMdd string differs from today's, the per-campaign
                        // counter restarts at 0. This makes no_of_times a cap per calendar day in
                        // the device's default time zone.
                        if (lastOpenedDate == null || !today.equals(lastOpenedDate)) {
                            storage.putString("last_opened_date_" + campaignId, today);
                            storage.putInt("no_of_times_" + campaignId, 0);
                        }

                        int timesShown = storage.getPrefs().getInt("no_of_times_" + campaignId, 0);
                        int launchCount = storage.getPrefs().getInt("app_launches", 0);

                        // Shows only while under the daily cap and on launches that are a multiple
                        // of app_launches. With app_launches 3, the widget shows on launches 3, 6,
                        // 9 and so on; with 0, on every launch.
                        if (timesShown < maxTimes && (appLaunches == 0 || launchCount % appLaunches == 0)) {

                            // One Timer is reused across invite calls. The task gets a main-looper
                            // Handler along with the campaign data and runs after delay
                            // milliseconds.
                            if (timer == null) {
                                timer = new Timer();
                            }
                            Handler mainHandlerDelay = new Handler(context.getMainLooper());
                            timer.schedule(new DelayedResponseTimerTask(this,
                                    mainHandlerDelay,
                                    campaignId,
                                    selectedCampaign), delay);
                        }
                    } else {
                        Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Campaign info not available.", 1);
                    }
                } else {
                    Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Campaign rule not available.", 1);
                }
            } catch (JSONException e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error10 = " + e, 1);
            }
        }
    }

    /**
     * Renders boxDesc as HTML in a WebView centred inside a RelativeLayout, and shows it in an
     * AlertDialog whose single positive button is labelled btnWidgetText.
     */
    final void showWidgetDialog(final int campaignID, final JSONObject selectedCampaign) {
        try {
            String boxDesc = selectedCampaign.getString("boxDesc");
            String btnText = selectedCampaign.getString("btnWidgetText");
            // The btnWidgetBgColor value is applied as the button background further down.
            String btnTxtColor = selectedCampaign.getString("btnWidgetBgColor");
            RelativeLayout layout = new RelativeLayout(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            WebView wv = new WebView(context);
            wv.loadDataWithBaseURL(null, boxDesc, "text/html", "utf-8", null);
            layout.addView(wv, lp);

            ViewTreeObserver vto = wv.getViewTreeObserver();
            vto.addOnPreDrawListener(new WebViewPreDrawListener(this, wv));

            // The daily counter is incremented before the finishing check, so a widget skipped
            // because the activity is finishing still counts toward today's cap.
            if (boxDesc != null) {
                PrefsStore storage = new PrefsStore(context);
                int timesShown = storage.getPrefs().getInt("no_of_times_" + campaignID, 0);
                storage.putInt("no_of_times_" + campaignID, timesShown + 1);
                // context must be an Activity here; only JSONException is caught by this method.
                if (!((Activity) context).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(layout).setPositiveButton(btnText, new DialogClickListener(this, campaignID));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The button is styled after show(), because AlertDialog.getButton returns
                    // null until the dialog has been created.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 10);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(params);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(new ResourceHelper(context).applyColor(btnTxtColor, null, false));
                    Typeface typeface = new ResourceHelper(context).getFontTypeface();
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeface);
                }
            } else {
                Logger.log(Logger.LogLevel.WARN, "IR-AC", "InviteMsgNull", 0);
            }
        } catch (JSONException e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error11 = " + e, 1);
        }
    }

    private void launchCampaignLogin(int campaignID) {
        Bundle paramsCampaignlogin = new Bundle();
        paramsCampaignlogin.putInt("campaignID", campaignID);

        Intent intentCampaignLogin = new Intent(context, CampaignLogin.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an Activity.
        intentCampaignLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentCampaignLogin.putExtra("com.ixvora.sdk.campaignlogin.params", paramsCampaignlogin);

        context.startActivity(intentCampaignLogin);
    }

    /**
     * Goes to the share screen only when auto_login is "1" and the autoLogin preference, set by
     * userDetails, is true. A missing config or an unreadable auto_login value counts as "1".
     * Every other case opens CampaignLogin, and nothing happens without stored brand data.
     */
    public void openCampaign(int campaignID) {
        PrefsStore storage = new PrefsStore(context);
        int brandId = storage.getPrefs().getInt("bid", 0);
        String brandId_e = storage.getPrefs().getString("bid_e", null);

        if (brandId != 0 && brandId_e != null) {
            String autoLogin;
            try {
                if (campaignConfig != null) {
                    autoLogin = campaignConfig.getString("auto_login");
                } else {
                    autoLogin = "1";
                }
            } catch (JSONException e) {
                autoLogin = "1";
            }
            if (autoLogin.equals("1")) {
                if (storage.getPrefs().getBoolean("autoLogin", false)) {
                    launchShareScreen(campaignID, null);
                } else {
                    launchCampaignLogin(campaignID);
                }
            } else {
                launchCampaignLogin(campaignID);
            }
        }
    }

    /**
     * Blocks further opens through canOpenShareScreen and passes the stored email, fname and
     * mobile, each empty when absent. campaignInfo is added only when non-null, and openCampaign,
     * the only caller here, passes null.
     */
    private void launchShareScreen(int campaignID, JSONObject campaignInfo) {
        canOpenShareScreen = false;
        PrefsStore storage = new PrefsStore(context);
        Bundle params = new Bundle();
        params.putInt("campaignID", campaignID);
        if (campaignInfo != null) {
            params.putString("campaignInfo", campaignInfo.toString());
        }
        params.putString("email", storage.getPrefs().getString("email", ""));
        params.putString("fname", storage.getPrefs().getString("fname", ""));
        params.putString("mobile", storage.getPrefs().getString("mobile", ""));
        Intent intent = new Intent(context, ShareScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.ixvora.sdk.sharescreen.params", params);
        context.startActivity(intent);
    }

    @Override
    public void ir_TrackingCallbackListener(IRTrackingCallback callback) {
        trackingCallback = callback;
    }

    /**
     * Does nothing until ir_TrackingCallbackListener has registered a callback.
     */
    public static void notifyTrackingCallback(JSONObject response) {
        if (trackingCallback != null) {
            trackingCallback.ir_trackingCallbackForEventName(response);
        }
    }

    @Override
    public void closeButtonListener(IRCloseButtonCallbackInterface callback) {
        closeButtonCallback = callback;
    }

    public static void notifyCloseButton() {
        if (closeButtonCallback != null) {
            closeButtonCallback.HandleDoneButtonAction();
        }
    }

    @Override
    public void userDetailListener(UserDetailsCallback callback) {
        userDetailsCallback = callback;
    }

    public static void notifyUserDetails(JSONObject response) {
        if (userDetailsCallback != null) {
            userDetailsCallback.userDetails(response);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Activity getActivity() {
        // Throws ClassCastException if the last Context passed to getInstance was not an Activity.
        return (Activity) appContext;
    }

    @Override
    public void trackInvite(String source) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "Track Manual Invite(s) --> \nValue passed here: "
                + " Source = " + source, 1);

        // userID is 0 until setUserId is called, and campaignID is 0 until userDetails has run.
        Bundle params = new Bundle();
        params.putInt("userID", getUserId());
        params.putInt("campaignID", campaignId);
        params.putString("source", source);
        InviteTracker inviteTracker = new InviteTracker(context, params);
        inviteTracker.trackInvite();
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    private int getUserId() {
        return userId;
    }

    @Override
    public void showPopup(String widgetType, int campaignIds) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "InShowPopup!!!!", 1);

        // Delegates to ReferralWidget with the widget type and campaign ID unchanged.
        ReferralWidget fetchWidget = new ReferralWidget(context);
        fetchWidget.fetchWidget(widgetType, campaignIds);
    }

    @Override
    public void ShareBtnView(ShareBtnViewInterface listener, int campaignIds) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "InShareBtnView!!!!!", 1);

        // The listener is stored before loading starts, so notifyShareButtonView can deliver the
        // view once ShareOptionsView produces it.
        shareBtnViewCallback = listener;
        Bundle paramsView = new Bundle();
        paramsView.putInt("campaignID", campaignIds);

        Intent intentShareBtnView = new Intent(context, ShareOptionsView.class);
        intentShareBtnView.putExtra("com.ixvora.sdk.view.params", paramsView);

        // The Intent is not started; it only carries the campaign Bundle to the ShareOptionsView
        // constructor.
        ShareOptionsView fetcher = new ShareOptionsView(intentShareBtnView);
        fetcher.startLoading();
    }

    public static void notifyShareButtonView(View view) {
        if (shareBtnViewCallback != null) {
            shareBtnViewCallback.getShareBtnView(view);
        }
    }

    @Override
    public void getReferrerCode(IRTrackReferrerCode listener) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "INTrack_ReferrerCode!!!!!", 1);

        // The wait runs on its own thread, so this call returns right away, and the listener is
        // reached from that thread.
        ReferrerCodeWaitTask waitTask = new ReferrerCodeWaitTask(this, listener);
        Thread thread = new Thread(waitTask);
        thread.start();
    }

    void processReferralUri(Uri uri) {
        if (uri != null) {
            try {
                long now = System.currentTimeMillis();
                PrefsStore storage = new PrefsStore(context);

				String dynamicLinkAuthority = uri.getAuthority();
                boolean isDynamicLink = dynamicLinkAuthority != null && dynamicLinkAuthority.contains("shortlink.example");

                if (isDynamicLink && uri.getPath() != null) {
                    // The leading slash produces an empty first element. For "/a/b/c/d", split
                    // gives ["", "a", "b", "c", "d"], so parts[3] is the third path segment and
                    // parts[4] the fourth.
                    String[] parts = uri.getPath().split("/");
                    String m_campaign_id = parts[3];
                    String referer_id = parts[4];
                    String params_value = uri.getQuery();

                    String stored_m_campaign_id = storage.getPrefs().getString("m_campaign_id", "empty");
                    String stored_referer_id = storage.getPrefs().getString("referer_id", "empty");

                    // isFirst is true when nothing is stored, or when both stored values differ
                    // from the incoming ones. With stored 7 and 9 and incoming 7 and 10, only one
                    // value differs, so isFirst is false.
                    boolean isFirst = (stored_m_campaign_id.equals("empty") && stored_referer_id.equals("empty"))
                            || (!stored_m_campaign_id.equals(m_campaign_id) && !stored_referer_id.equals(referer_id));

                    // The tracker is created for its side effects, and the instance is not kept.
                    new OneLinkTracker(context, m_campaign_id, referer_id, isFirst, params_value);
                } else {
                    String queryReferralToken = uri.getQueryParameter("ir_ref");
                    String queryReferralCode = uri.getQueryParameter("ir_code");

                    // Referrer values are stored only when ir_ref is non-empty; ir_code may be
                    // null and is stored as given.
                    if (!TextUtils.isEmpty(queryReferralToken)) {
                        storage.putString("referrer", queryReferralToken);
                        storage.putString("referrer_code", queryReferralCode);
                        storage.putLong("referrer_time", now);
                    }
                }

                // Runs for both dynamic and query-parameter links.
                ReferrerHelper referrerHelper = new ReferrerHelper(context);
                referrerHelper.handleReferrerUri(uri);
            } catch (Exception e) {
                Logger.log(Logger.LogLevel.ERROR, "IR-AC", "Error = " + e, 1);
            }
        }
    }

    @Override
    public void setLocale(String customLocale) {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "Setting Custom Locale for SampleSdk!", 0);
        // The literal string "null" counts as no locale, just like null or empty.
        if (customLocale == null || customLocale.isEmpty() || customLocale.equals("null")) {
            Logger.log(Logger.LogLevel.ERROR, "IR-AC", "No Custom Locale found!!", 0);
        } else {
            PrefsStore storage = new PrefsStore(context);
            storage.putString("ir_custom_locale", customLocale);
        }
    }

    @Override
    public String getReferringParams() {
        Logger.log(Logger.LogLevel.INFO, "IR-AC", "Checking for Referrer Details!", 0);

        ReferrerHelper referrerHelper = new ReferrerHelper(context);
        // Returns whatever ReferrerHelper has stored; this method does no network work.
        return referrerHelper.getStoredReferrerParams();
    }
}
