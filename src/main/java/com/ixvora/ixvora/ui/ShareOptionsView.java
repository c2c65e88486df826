package com.ixvora.ixvora.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ixvora.ixvora.IRInterfaces.IRContactInterface;
import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.campaign.ContactUploader;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.Logger.LogLevel;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;
import com.ixvora.ixvora.network.ContactSyncer;
import com.ixvora.ixvora.util.ReferrerHelper;
import com.ixvora.ixvora.util.ResourceHelper;

import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built as a FragmentActivity, but also constructed directly to build the share grid and run the
 * data load. userId, bidId, bidKey, campaignId and the loading dialog are static, so the most
 * recent instance's values are shared by all instances.
 */
public class ShareOptionsView extends FragmentActivity implements LoaderManager.LoaderCallbacks<JSONObject>, IRContactInterface {

    /*
     *	UI component references
     */
    LinearLayout rootLayout;
    LinearLayout progressLayout;
    ProgressBar progressBar;
    Typeface typeface;
    ImageView smsIcon;
    ImageView gmailIcon;
    ImageView whatsappIcon;
    ImageView messengerIcon;
    ImageView facebookIcon;
    ImageView twitterIcon;
    ImageView linkedInIcon;
    ImageView googlePlusIcon;
    ImageView pinterestIcon;
    ImageView telegramIcon;
    ImageView contactsIcon;
    android.app.AlertDialog.Builder dialogBuilder;
    /**
     * Static so the contact syncer and onDestroy can dismiss the dialog no matter which instance
     * showed it.
     */
    static android.app.AlertDialog syncLoadingDialog;
    // helper classes
    Bundle extras;
    ReferrerHelper packageHelper;
    ResourceHelper resourceHelper;
    // Prefs store instance
    PrefsStore prefsStore;
    // Contact interface
    IRContactInterface contactInterface;
    // Data passed to the contact syncer
    JSONObject response;
    boolean fromIntent = false;
    /*
     *	Intent and context instances
     */
    Intent intent;
    Context context;
    Context appContext;
    /*	IR sdk		  */
    ReferralSdk sdk;
    /*
     * UI string values
     */
    // Subscription Id
    String subscriptionId;
    ArrayList<String> enabledAppIds;
    // Subject for sharing
    String shareSubject = null;
    // Popup share text
    String shareText;
    String whatsappText;
    // Invitation email text
    String inviteMailText;
    // Variables for customer's details
    String firstName;
    String email;
    String referralLink;
    String referralCode;
    String uniqueCode;
    String referralStats;
    String shareMessage;

    /*
     * User and campaign details
     */
    JSONObject userStats;
    /**
     * Overwritten by applyUserData and readExtras. All instances see the same value.
     */
    static int userId;
    static int bidId;
    static String bidKey;
    static int campaignId;

    JSONArray shareButtons;
    JSONObject selectedCampaign;
    JSONArray campaigns;

    boolean userFileWritten;

    /**
     * Constructors
     */
    public ShareOptionsView() {
    }

    /**
     * Reads the bundle immediately, so bundle must be non-null and carry the keys used in
     * readExtras.
     */
    public ShareOptionsView(Context context, ArrayList<String> appIds, Bundle bundle) {
        this.enabledAppIds = appIds;
        this.context = context;
        extras = bundle;

        packageHelper = new ReferrerHelper(context);
        resourceHelper = new ResourceHelper(context);

        prefsStore = new PrefsStore(context);

        readExtras();
    }

    /**
     * Used when the view is opened from an Intent. Fields stay unset until startLoading reads the
     * intent's parameter bundle.
     */
    public ShareOptionsView(Intent i) {
        this.appContext = ReferralSdk.getAppContext();
        sdk = ReferralSdk.getInstance(this.appContext);

        intent = i;
        fromIntent = true;
        if (packageHelper == null)
            packageHelper = new ReferrerHelper(appContext);
        if (resourceHelper == null)
            resourceHelper = new ResourceHelper(appContext);
        prefsStore = new PrefsStore(appContext);
    }

    public void startLoading() {
        // Instances built from an Intent have no context of their own until this point. Both
        // startLoading and buildShareView switch to the application context first.
        if (fromIntent)
            context = appContext;
        ManifestReader mf = new ManifestReader(context);
        ShareOptionsView.bidId = mf.getBid();
        ShareOptionsView.bidKey = mf.getBidE();
        subscriptionId = prefsStore.getPrefs().getString("subscriptionID", "");
        // The campaign id is read from the intent bundle here. For this path, readExtras is never
        // called.
        extras = intent.getBundleExtra("com.ixvora.sdk.view.params");

        ShareOptionsView.campaignId = extras.getInt("campaignID");
        // Instantiate the array list for enabled apps list
        enabledAppIds = new ArrayList<String>();

        // Loading runs on a plain background thread. enabledAppIds is reset to empty just before,
        // so buildShareView must not run until DataLoadTask has filled it.
        DataLoadTask runnable = new DataLoadTask(this);
        Thread th = new Thread(runnable);
        th.start();

    }

    /**
     * Read extras
     */
    private void readExtras() {
        // Read the share options
        ShareOptionsView.bidId = this.extras.getInt("bid");
        ShareOptionsView.bidKey = this.extras.getString("bid_e");
        ShareOptionsView.userId = this.extras.getInt("userID");
        ShareOptionsView.campaignId = this.extras.getInt("campaignID");
        referralLink = this.extras.getString("referral_link");

        // These four texts are templates whose {…} placeholders are filled by applyUserData. All
        // must be present, because that method calls replace on each one.
        shareText = this.extras.getString("popup_shareText");
        inviteMailText = this.extras.getString("inviteMail");
        whatsappText = this.extras.getString("whatsp_txt");

        shareSubject = this.extras.getString("shareSubject");
    }

    /**
     * Builds the grid of share icons for the enabled and installed apps.
     */
    public View buildShareView() {
        if (fromIntent)
            context = appContext;
        typeface = resourceHelper.getFontTypeface();

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rootLayoutLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLayoutLayoutParams);

        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout firstRow = new LinearLayout(context);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setGravity(Gravity.CENTER_HORIZONTAL);
        firstRow.setWeightSum(3f);
        rootLayout.addView(firstRow);

        LinearLayout secondRow = new LinearLayout(context);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setGravity(Gravity.CENTER_HORIZONTAL);
        secondRow.setWeightSum(3f);
        rootLayout.addView(secondRow);

        LinearLayout thirdRow = new LinearLayout(context);
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);
        thirdRow.setGravity(Gravity.CENTER_HORIZONTAL);
        thirdRow.setWeightSum(3f);
        rootLayout.addView(thirdRow);

        LinearLayout fourthRow = new LinearLayout(context);
        fourthRow.setOrientation(LinearLayout.HORIZONTAL);
        fourthRow.setGravity(Gravity.CENTER_HORIZONTAL);
        fourthRow.setWeightSum(3f);
        rootLayout.addView(fourthRow);

        // Count of icons placed so far. Icon number x goes into row x / 3, so the x > 2, x > 5 and
        // x > 8 checks below keep three icons per row. For example, the fifth icon (x = 4) goes
        // into the second row.
        int x = 0;

        int drawableId;

        // Some devices ship the Samsung contacts provider instead of the stock one. Either one
        // being present enables the contacts icon.
        ApplicationInfo appInfo = packageHelper.getAppInfo("com.android.providers.contacts");
        if(appInfo == null) {
            appInfo = packageHelper.getAppInfo("com.samsung.android.contacts");
        }

        if (appInfo != null && enabledAppIds.contains("16")) {
            drawableId = resourceHelper.getDrawableId("ir_contacts");
            // A drawable id of 0 means the app bundles no "ir_contacts" resource. In that case the
            // installed app's own launcher icon is used. Every icon below follows the same rule.
            if (drawableId != 0) {
                contactsIcon = setIconResource(contactsIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                contactsIcon = createIconView();
                contactsIcon.setImageDrawable(icon);
            }
            firstRow.addView(contactsIcon);
            x++;
        }


        //whatsapp icon
        appInfo = packageHelper.getAppInfo("com.whatsapp");
        if (appInfo != null && enabledAppIds.contains("13")) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);

            drawableId = resourceHelper.getDrawableId("ir_whatsapp");
            if (drawableId != 0) {
                whatsappIcon = setIconResource(whatsappIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                whatsappIcon = createIconView();
                whatsappIcon.setImageDrawable(icon);
            }
            firstRow.addView(whatsappIcon);
            x++;
        }
        // Gmail is offered when either option id "2" or "18" is enabled. It is added only once
        // even if both are enabled.
        appInfo = packageHelper.getAppInfo("com.google.android.gm");
        // gmail icon
        if (appInfo != null && (enabledAppIds.contains("2") || enabledAppIds.contains("18"))) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);
            drawableId = resourceHelper.getDrawableId("ir_gmail");
            if (drawableId != 0) {
                gmailIcon = setIconResource(gmailIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                gmailIcon = createIconView();
                gmailIcon.setImageDrawable(icon);
            }
            firstRow.addView(gmailIcon);
            x++;
        }

        //messenger icon
        appInfo = packageHelper.getAppInfo("com.facebook.orca");
        if (appInfo != null && enabledAppIds.contains("7")) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);

            drawableId = resourceHelper.getDrawableId("ir_messenger");
            if (drawableId != 0) {
                messengerIcon = setIconResource(messengerIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                messengerIcon = createIconView();
                messengerIcon.setImageDrawable(icon);
            }
            // Only contacts, WhatsApp and Gmail come before this, so x is at most 3 here and the
            // second row is as far as it can go. The same reasoning caps Facebook (x ≤ 4) and
            // Twitter (x ≤ 5), which is why their checks stop at two rows.
            if (x > 2) {
                secondRow.addView(messengerIcon);
            } else {
                firstRow.addView(messengerIcon);
            }
            x++;
        }


        //facebook icon
        appInfo = packageHelper.getAppInfo("com.facebook.katana");
        if (appInfo != null && enabledAppIds.contains("3")) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);

            drawableId = resourceHelper.getDrawableId("ir_facebook");
            if (drawableId != 0) {
                facebookIcon = setIconResource(facebookIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                facebookIcon = createIconView();
                facebookIcon.setImageDrawable(icon);
            }
            if (x > 2) {
                secondRow.addView(facebookIcon);
            } else {
                firstRow.addView(facebookIcon);
            }
            x++;
        }

        //twitter icon
        appInfo = packageHelper.getAppInfo("com.twitter.android");
        if (appInfo != null && enabledAppIds.contains("4")) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);

            drawableId = resourceHelper.getDrawableId("ir_twitter");
            if (drawableId != 0) {
                twitterIcon = setIconResource(twitterIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                twitterIcon = createIconView();
                twitterIcon.setImageDrawable(icon);
            }
            if (x > 2) {
                secondRow.addView(twitterIcon);
            } else {
                firstRow.addView(twitterIcon);
            }
            x++;
        }

        //linkedIn icon
        appInfo = packageHelper.getAppInfo("com.linkedin.android");
        if (appInfo != null && enabledAppIds.contains("5")) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);

            drawableId = resourceHelper.getDrawableId("ir_linked_in");
            if (drawableId != 0) {
                linkedInIcon = setIconResource(linkedInIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                linkedInIcon = createIconView();
                linkedInIcon.setImageDrawable(icon);
            }
            if (x > 5) {
                thirdRow.addView(linkedInIcon);
            } else if (x > 2) {
                secondRow.addView(linkedInIcon);
            } else {
                firstRow.addView(linkedInIcon);
            }
            x++;
        }

        //sms icon
        String packageName = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
        // The icon shown is the user's current default SMS app, not a fixed package.
        appInfo = packageHelper.getAppInfo(packageName);
        if (appInfo != null && enabledAppIds.contains("14")) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);

            drawableId = resourceHelper.getDrawableId("ir_sms");
            if (drawableId != 0) {
                smsIcon = setIconResource(smsIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                smsIcon = createIconView();
                smsIcon.setImageDrawable(icon);
            }
            if (x > 5) {
                thirdRow.addView(smsIcon);
            } else if (x > 2) {
                secondRow.addView(smsIcon);
            } else {
                firstRow.addView(smsIcon);
            }
            x++;
        }

        //googlePlus icon
        appInfo = packageHelper.getAppInfo("com.google.android.apps.plus");
        if (appInfo != null && enabledAppIds.contains("8")) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);

            drawableId = resourceHelper.getDrawableId("ir_google_plus");
            if (drawableId != 0) {
                googlePlusIcon = setIconResource(googlePlusIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                googlePlusIcon = createIconView();
                googlePlusIcon.setImageDrawable(icon);
            }
            if (x > 5) {
                thirdRow.addView(googlePlusIcon);
            } else if (x > 2) {
                secondRow.addView(googlePlusIcon);
            } else {
                firstRow.addView(googlePlusIcon);
            }
            x++;
        }

        //pinterest icon
        appInfo = packageHelper.getAppInfo("com.pinterest");
        if (appInfo != null && enabledAppIds.contains("15")) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);

            drawableId = resourceHelper.getDrawableId("ir_pinterest");
            if (drawableId != 0) {
                pinterestIcon = setIconResource(pinterestIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                pinterestIcon = createIconView();
                pinterestIcon.setImageDrawable(icon);
            }
            if (x > 8) {
                fourthRow.addView(pinterestIcon);
            } else if (x > 5) {
                thirdRow.addView(pinterestIcon);
            } else if (x > 2) {
                secondRow.addView(pinterestIcon);
            } else {
                firstRow.addView(pinterestIcon);
            }
            x++;
        }

        //telegram
        appInfo = packageHelper.getAppInfo("org.telegram.messenger");
        if (appInfo != null && enabledAppIds.contains("17")) {
            Logger.log(LogLevel.INFO, "IR-SBVC", "PackageName = " + appInfo.packageName, 0);

            drawableId = resourceHelper.getDrawableId("ir_telegram");
            if (drawableId != 0) {
                telegramIcon = setIconResource(telegramIcon, drawableId);
            } else {
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                telegramIcon = createIconView();
                telegramIcon.setImageDrawable(icon);
            }
            if (x > 8) {
                fourthRow.addView(telegramIcon);
            } else if (x > 5) {
                thirdRow.addView(telegramIcon);
            } else if (x > 2) {
                secondRow.addView(telegramIcon);
            } else {
                firstRow.addView(telegramIcon);
            }
            x++;
        }

        //pad the last row with invisible views so it holds 3 items
        if ((x % 3) != 0) {
            // Pads the last row so each row holds exactly three equal-weight cells and the real
            // icons keep their column positions. If x % 3 is 2, one spacer is added; if it is 1,
            // two are added. For example, x = 4 puts two spacers in the second row. With 11
            // candidate apps, x never exceeds 11, so the x < 12 branch is the last one needed.
            ImageView btn = createIconView();
            btn.setVisibility(View.INVISIBLE);
            if (x < 3) {
                firstRow.addView(btn);
            } else if (x < 6) {
                secondRow.addView(btn);
            } else if (x < 9) {
                thirdRow.addView(btn);
            } else if (x < 12) {
                fourthRow.addView(btn);
            }
            if ((x % 3) == 1) {
                btn = createIconView();
                btn.setVisibility(View.INVISIBLE);
                if (x < 3) {
                    firstRow.addView(btn);
                } else if (x < 6) {
                    secondRow.addView(btn);
                } else if (x < 9) {
                    thirdRow.addView(btn);
                } else if (x < 12) {
                    fourthRow.addView(btn);
                }
            }
        }

        // Click handlers are attached later by ShareButtonBinder on the main looper. This is after
        // buildShareView returns, so the icon fields are already set by then.
        postLayoutUpdate();
        return rootLayout;

    }

    /**
     * Handler is bound to the main looper so view work runs on the UI thread, whichever thread
     * calls this.
     */
    public void postLayoutUpdate() {
        Handler mainHandler = new Handler(context.getMainLooper());

        mainHandler.post(new ShareButtonBinder(this));
    }

    public ImageView setIconResource(ImageView ico, int drawableId) {
        int pads = resourceHelper.dpToPx(8);
        // The incoming ImageView is ignored and a new one is built every call, so callers must
        // assign the returned view.
        ico = new ImageView(context);
        LayoutParams icoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        icoParams.setMargins(pads, pads, pads, pads);
        int imageSize = getIconSize();
        icoParams.width = imageSize;
        icoParams.height = imageSize;
        ico.setLayoutParams(icoParams);
        ico.setBackgroundColor(Color.TRANSPARENT);
        ico.setImageResource(drawableId);
        return ico;
    }

    /**
     * Returns raw pixels: 48 times the lower bound of the density bucket. For example, a density
     * of 2.75 falls in the 2.5 bucket and gives 120 px. Densities below 1.0 or at 4.5 and above
     * fall through to 72. The result is not passed through dpToPx.
     */
    public int getIconSize() {
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 1.0 && density < 1.5) {
            return 48;
        } else if (density >= 1.5 && density < 2.0) {
            return 72;
        } else  if (density >= 2.0 && density < 2.5) {
            return 96;
        }
        else  if (density >= 2.5 && density < 3.0) {
            return 120;
        }
        else  if (density >= 3.0 && density < 3.5) {
            return 144;
        }
        else  if (density >= 3.5 && density < 4.0) {
            return 168;
        }
        else  if (density >= 4.0 && density < 4.5) {
            return 192;
        }
        return 72;
    }


    /**
     * Every density branch below gives the same getIconSize() value, so fallback icons match the
     * size of bundled drawables.
     */
    public ImageView createIconView() {
        int pads = resourceHelper.dpToPx(8);
        ImageView icoView = new ImageView(context);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(pads, pads, pads, pads);

        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 1.0 && density < 1.5) {
            params.width = getIconSize();
            params.height = getIconSize();
        } else if (density >= 1.5 && density < 2.0) {
            params.width = getIconSize();
            params.height = getIconSize();
        } else if (density >= 2.0 && density < 2.5) {
            params.width = getIconSize();
            params.height = getIconSize();
        } else if (density >= 2.5 && density < 3.0) {
            params.width = getIconSize();
            params.height = getIconSize();
        } else if (density >= 3.0 && density < 3.5) {
            params.width = getIconSize();
            params.height = getIconSize();
        } else if (density >= 3.5 && density < 4.0) {
            params.width = getIconSize();
            params.height = getIconSize();
        } else if (density >= 4.0 && density < 4.5) {
            params.width = getIconSize();
            params.height = getIconSize();
        } else {
            params.width = getIconSize();
            params.height = getIconSize();
        }

        icoView.setLayoutParams(params);
        return icoView;
    }

    /*
     * Shows the loading dialog and uploads the contacts once contacts permission is granted
     */
    final void showLoadingDialog() {
        if (checkContactsPermission()) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
            progressBar.setIndeterminate(true);
            progressLayout = new LinearLayout(context);
            progressLayout.setOrientation(LinearLayout.HORIZONTAL);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressLayout.setLayoutParams(layoutParams);
            progressLayout.setBackgroundColor(Color.WHITE);
            progressLayout.setGravity(Gravity.CENTER);
            progressLayout.setPadding(0, 30, 0, 30);
            progressLayout.addView(progressBar);

            TextView textView = new TextView(context);
            textView.setText(resourceHelper.getStringOrDefault("ir_contactSync_loading_message", "Please wait..."));
            textView.setTextColor(Color.GRAY);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setBackgroundColor(Color.WHITE);
            textView.setPadding(30, 0, 0, 0);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTypeface(typeface);
            progressLayout.addView(textView);

            dialogBuilder = new android.app.AlertDialog.Builder(context);
            dialogBuilder.setView(progressLayout).setCancelable(false);
            // The dialog is kept in a static field so ContactSyncer (via submitResponse) and
            // onDestroy can reach it from any instance. It is not cancelable, so it stays up until
            // one of them dismisses it.
            syncLoadingDialog = dialogBuilder.create();
            // show it
            syncLoadingDialog.show();
            // The upload only starts once the dialog is visible, and only when permission was
            // already held at call time.
            Logger.log(LogLevel.INFO, "IR-SBVC", "Contacts access permission granted by the user.", 1);

            // Upload contacts
            new ContactUploader(context, this);

        }

    }

    private boolean checkContactsPermission(){
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The cast requires context to be an Activity, because requesting permissions and
            // showing a rationale both need one.
            if(ActivityCompat.shouldShowRequestPermissionRationale( (Activity) context, Manifest.permission.READ_CONTACTS)) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Permission Required");
                builder.setMessage("Read contact permission is necessary to get contact list!!!");
                builder.setPositiveButton(android.R.string.yes, new ContactsPermissionDialogListener(this));

                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
            }else{
                // Request code 1 must match the check in onRequestPermissionsResult, or the upload
                // after a grant never starts.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        1);
            }
            // Returning false means the loading dialog is not shown. If permission is granted
            // later, the upload starts from onRequestPermissionsResult without any dialog.
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionRequestCode, int[] grantResults) {
        if (requestCode == 1) {

            // An empty grantResults array means the request was interrupted, so it is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ContactUploader(context, this);
            } else {
                Logger.log(LogLevel.INFO, "IR-SBVC", "Contacts access permission denied by the user.", 1);
            }
        }
    }

    /**
     * Passes the shared loading dialog so the syncer can close it when the sync completes.
     */
    @Override
    public void submitResponse(JSONObject jsonObject) {
        response = jsonObject;
        // sync the contacts
        new ContactSyncer(jsonObject.toString(), userId, campaignId, syncLoadingDialog).startSync();
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // User details loader
        return new SavedUserDetailsLoader(this, ReferralSdk.getActivity());
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // The loader is destroyed right after delivery, so its result is handled once and not
        // delivered again on a configuration change.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    void writeUserFile(String data, String userId) {
        try {
            // One file per user id, in this app's private storage.
            String filename = "ir_user_" + userId + ".txt";
            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(filename, Context.MODE_PRIVATE))) {
                outputStreamWriter.write(data);
            }
            // The flag is set only after the write and close both succeed.
            prefsStore.putBoolean("UserFileWritten", true);
        } catch (Exception e) {
            // On failure the SDK marks the result as loaded, shows an error toast and closes the
            // SDK's host activity, not this one.
            Logger.log(LogLevel.ERROR, "IR-SBVC", "File write failed: " + e, 0);
            ReferralSdk.isResultLoaded = true;
            resourceHelper.showErrorToast(true);
            ReferralSdk.getActivity().finish();
        }
    }

    public void applyUserData(JSONObject response) {
        try {
            // Overwrites the static userId that is later used for contact sync.
            userId = response.getInt("userID");

            email = response.getString("email");
            firstName = response.getString("fname");
            referralCode = response.getString("referral_code");
            try {
                // Per-user stats are keyed by the campaign id as a string, so a campaignId of 0 or
                // one from another campaign lands in this catch. finish() does not return, so the
                // placeholder replacements below still run with whatever referralLink and
                // uniqueCode already held.
                JSONObject userDetails = response.getJSONObject("userStats2").getJSONObject("" + ShareOptionsView.campaignId);
                referralLink = userDetails.getString("referral_link");
                uniqueCode = userDetails.getString("unique_code");
                referralStats = userDetails.getString("referral_stats");


            } catch (Exception e) {
                Logger.log(LogLevel.ERROR, "IR-SBVC", "Parameter missing in response from User Data.", 0);
                resourceHelper.showErrorToast(false);
                ReferralSdk.isResultLoaded = true;
                ReferralSdk.getActivity().finish();
            }

            // org.json's getString returns the text "null" for a JSON null, so that string is
            // treated the same as a missing value. Each placeholder is then replaced with an empty
            // string. For example, "Use {unique code}" becomes "Use ". All four texts must already
            // be non-null; they come from readExtras.
            if (uniqueCode != null && !uniqueCode.equals("null")) {
                inviteMailText = inviteMailText.replace("{unique code}", uniqueCode);
                shareSubject = shareSubject.replace("{unique code}", uniqueCode);
                shareText = shareText.replace("{unique code}", uniqueCode);
                whatsappText = whatsappText.replace("{unique code}", uniqueCode);
            } else {
                inviteMailText = inviteMailText.replace("{unique code}", "");
                shareSubject = shareSubject.replace("{unique code}", "");
                shareText = shareText.replace("{unique code}", "");
                whatsappText = whatsappText.replace("{unique code}", "");
            }

            if (referralLink != null && !referralLink.equals("null")) {
                inviteMailText = inviteMailText.replace("{referral link}", referralLink);
                shareSubject = shareSubject.replace("{referral link}", referralLink);
                shareText = shareText.replace("{referral link}", referralLink);
                whatsappText = whatsappText.replace("{referral link}", referralLink);
            } else {
                inviteMailText = inviteMailText.replace("{referral link}", "");
                shareSubject = shareSubject.replace("{referral link}", "");
                shareText = shareText.replace("{referral link}", "");
                whatsappText = whatsappText.replace("{referral link}", "");
            }

            if (referralCode != null && !referralCode.equals("null")) {
                inviteMailText = inviteMailText.replace("{referrer code}", referralCode);
                shareSubject = shareSubject.replace("{referrer code}", referralCode);
                shareText = shareText.replace("{referrer code}", referralCode);
                whatsappText = whatsappText.replace("{referrer code}", referralCode);
            } else {
                inviteMailText = inviteMailText.replace("{referrer code}", "");
                shareSubject = shareSubject.replace("{referrer code}", "");
                shareText = shareText.replace("{referrer code}", "");
                whatsappText = whatsappText.replace("{referrer code}", "");
            }

            if (firstName != null && !firstName.equals("null")) {
                inviteMailText = inviteMailText.replace("{customer name}", firstName);
                shareSubject = shareSubject.replace("{customer name}", firstName);
                shareText = shareText.replace("{customer name}", firstName);
                whatsappText = whatsappText.replace("{customer name}", firstName);
            } else {
                inviteMailText = inviteMailText.replace("{customer name}", "");
                shareSubject = shareSubject.replace("{customer name}", "");
                shareText = shareText.replace("{customer name}", "");
                whatsappText = whatsappText.replace("{customer name}", "");
            }

            if (email != null && !email.equals("null")) {
                inviteMailText = inviteMailText.replace("{customer email}", email);
                shareSubject = shareSubject.replace("{customer email}", email);
                shareText = shareText.replace("{customer email}", email);
                whatsappText = whatsappText.replace("{customer email}", email);
            } else {
                inviteMailText = inviteMailText.replace("{customer email}", "");
                shareSubject = shareSubject.replace("{customer email}", "");
                shareText = shareText.replace("{customer email}", "");
                whatsappText = whatsappText.replace("{customer email}", "");
            }


            // The link is always put before the share text, separated by one space. For example,
            // link "L" and text "T" give "L T".
            shareMessage = referralLink + " " + shareText;
        } catch (JSONException e) {
            // Raised when userID, email, fname or referral_code is missing. Only this activity is
            // finished, not the SDK's host activity.
            Logger.log(LogLevel.ERROR, "IR-SBVC", "Error6 = " + e, 1);
            ReferralSdk.isResultLoaded = true;
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog from outliving the destroyed window it was shown in.
        if (syncLoadingDialog != null && syncLoadingDialog.isShowing()){
            syncLoadingDialog.dismiss();
        }
    }
}
