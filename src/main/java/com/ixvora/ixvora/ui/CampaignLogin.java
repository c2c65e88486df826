/*
 * Shows a sign-up form for a campaign and, once the server accepts the user, stores their details
 * and opens the campaign. onCreate sets the background, shows a loading dialog the user cannot
 * cancel, reads the bid, subscription and campaign ids, and starts ConfigLoadRunnable on a new
 * thread. buildLayout builds the header WebView, the name, mobile and email fields, the register
 * button and the optional links from fields such as displayMode, the hidden flags and the HTML
 * strings, then dismisses the dialog. hideKeyboardShowSpinner starts the login loader; its result
 * reaches onLoadFinished, which either saves the user or shows a validation toast.
 */
package com.ixvora.ixvora.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ixvora.ixvora.ReferralSdk;
import com.ixvora.ixvora.util.ReferrerHelper;
import com.ixvora.ixvora.util.ResourceHelper;
import com.ixvora.ixvora.campaign.BitmapLoader;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.ManifestReader;
import com.ixvora.ixvora.campaign.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignLogin extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<JSONObject> {
	/**
	 * Read from the manifest in onCreate; it names the user file written after a successful login.
	 */
	int bidId;
	String bidKey;
	String subscriptionId;
	int campaignId;
	AlertDialog.Builder dialogBuilder;
	LinearLayout progressContainer;
	PrefsStore prefs;
	/**
	 * For nameHidden, mobileHidden and emailHidden, 0 adds the field to the form in buildLayout,
	 * and any other value leaves it out.
	 */
	int emailHidden;
	int mobileHidden;
	int nameHidden;
	JSONObject boxDescription;
	TextView termsLink;
	String userName;
	String userEmail;
	String userMobile;
	String title;
	/**
	 * Created and shown in onCreate, dismissed at the end of buildLayout, and dismissed again in
	 * onDestroy if it is still showing.
	 */
	AlertDialog loadingDialog = null;
	String subtitle;
	String imageName;
	/**
	 * Built by configureSpinner but attached to rootLayout only by hideKeyboardShowSpinner.
	 */
	ProgressBar spinner;
	/**
	 * 1 makes buildLayout compose the header from imageName, title and subtitle; any other value
	 * loads htmlContent instead.
	 */
	int displayMode;
	LinearLayout rootLayout;
	ReferrerHelper fileStore;
	int mobileDigitLimit;
	String htmlContent;
	/**
	 * 2 selects the mobile-number message in showValidationError; any other value selects the
	 * email message.
	 */
	int validationType;
	TextView howItWorksLink;
	JSONObject config;
	String termsHtml;
	String howItWorksHtml;
	ResourceHelper resources;
	Typeface typeface;
	Button registerButton;
	ReferralSdk referralManager;
	AutoCompleteTextView nameInput;
	AutoCompleteTextView emailInput;
	AutoCompleteTextView mobileInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.rootLayout = new LinearLayout(this);
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		this.rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		this.fileStore = new ReferrerHelper(this);
		this.resources = new ResourceHelper(this);
		// A resource id of 0 means no ir_screenBackgroundImg string exists, so the default
		// background color is used.
		int backgroundResId = this.resources.getStringId("ir_screenBackgroundImg");
		if (backgroundResId != 0) {
			String background = this.getString(backgroundResId);
			int drawableId = this.resources.getDrawableId(background);
			// Names ending in .jpg, .png, .jpeg or .gif go to BitmapLoader. Any other value is
			// tried in this order: a drawable with that name, an rgba( string, a # hex code, then
			// the default color. A matching drawable wins even when the value also looks like a
			// color.
			if (!background.endsWith(".jpg") && !background.endsWith(".png") && !background.endsWith(".jpeg") && !background.endsWith(".gif")) {
				if (drawableId != 0) {
					this.rootLayout.setBackgroundDrawable(this.getResources().getDrawable(drawableId));
				} else if(background.startsWith("rgba(")) {
					// The four returned values go to Color.argb in index order, so index 0 is read
					// as alpha.
					int[] arr = this.resources.parseRgbaToArgb(background);
					ColorDrawable colorDrawable = new ColorDrawable(Color.argb(arr[0], arr[1], arr[2], arr[3]));
					rootLayout.setBackground(colorDrawable);
				}else if (background.startsWith("#")) {
					// Only the seven-character form is accepted: "#1a2b3c" is parsed, while "#abc"
					// or "#801a2b3c" log the warning and fall back to the default color.
					if (background.length() == 7) {
						this.rootLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor(background)));
					} else {
						Logger.log(Logger.LogLevel.WARN, "IR-CL", "**Color Code Warning** Hex color code format is not correct. Correct format is: #RRGGBB", 1);
						this.rootLayout.setBackgroundColor(this.resources.getColorOrDefault("ir_share_screen_background_color", "#ffffff"));
					}
				} else {
					this.rootLayout.setBackgroundColor(this.resources.getColorOrDefault("ir_share_screen_background_color", "#ffffff"));
				}
			} else {
				new BitmapLoader(new LogoBitmapCallback(this)).execute(background);
			}
		} else {
			this.rootLayout.setBackgroundColor(this.resources.getColorOrDefault("ir_share_screen_background_color", "#ffffff"));
		}


		// Falls back to 10 digits. The limit feeds both the mobile hint text and the mobile length
		// filter in buildLayout.
		this.mobileDigitLimit = this.resources.getPositiveIntegerOrDefault("ir_MobieNoDigitLimit", 10);
		this.setContentView(this.rootLayout);
		ProgressBar loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
		loadingBar.setIndeterminate(true);
		this.typeface = this.resources.getFontTypeface();
		this.resources.applyCustomLocale();
		this.progressContainer = new LinearLayout(this);
		this.progressContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.progressContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this.progressContainer.setBackgroundColor(Color.WHITE);
		this.progressContainer.setGravity(Gravity.CENTER);
		this.progressContainer.setPadding(0, 30, 0, 30);
		this.progressContainer.addView(loadingBar);
		TextView loadingText = new TextView(this);
		loadingText.setText(this.resources.getStringOrDefault("ir_loading_message", "Please wait. Page is loading..."));
		loadingText.setTypeface(null, Typeface.BOLD);
		loadingText.setBackgroundColor(Color.WHITE);
		loadingText.setTextColor(Color.GRAY);
		loadingText.setPadding(30, 0, 0, 0);
		loadingText.setTextSize(14);
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		loadingText.setTypeface(this.typeface);
		this.progressContainer.addView(loadingText);
		this.dialogBuilder = new AlertDialog.Builder(this);
		// Because the dialog is not cancelable, back presses do not close it; it stays up until
		// buildLayout or onDestroy dismisses it.
		this.dialogBuilder.setView(this.progressContainer).setCancelable(false);
		this.loadingDialog = this.dialogBuilder.create();
		this.loadingDialog.show();
		this.configureSpinner();
		this.referralManager = ReferralSdk.getInstance(this);
		ManifestReader manifestReader = new ManifestReader(this);
		this.bidId = manifestReader.getBid();
		this.bidKey = manifestReader.getBidE();
		this.prefs = new PrefsStore(this);
		this.subscriptionId = this.prefs.getPrefs().getString("subscriptionID", "");
		// The launching intent must carry this bundle extra. If it is absent, getBundleExtra
		// returns null and this line throws.
		this.campaignId = this.getIntent().getBundleExtra("com.ixvora.sdk.campaignlogin.params").getInt("campaignID");
		// The form is not built here. buildLayout adds it later, so until then only the background
		// and the loading dialog are visible.
		new Thread(new ConfigLoadRunnable(this)).start();
	}


	/**
	 * Builds a small indeterminate spinner, 100x100 px and centered in its parent,
	 * to be attached later.
	 */
	public void configureSpinner() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
		this.spinner.setLayoutParams(params);
		this.spinner.setIndeterminate(true);
	}

	/**
	 * Hides the soft keyboard, queues the loader start on the main looper and appends the spinner
	 * as the last child of rootLayout. If no view has focus, getCurrentFocus returns null; the
	 * exception is only logged and the loader still starts.
	 */
	final void hideKeyboardShowSpinner() {
		try {
			InputMethodManager inputManager = ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE));
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			}
		}
		catch(Exception e) {
			Logger.log(Logger.LogLevel.ERROR, "IR-CL", "Error3 = " + e, 1);
		}

		// Posting defers LoginLoaderStartRunnable to a later main-thread message, so when this
		// runs on the main thread the spinner below is added first.
		new Handler(this.getMainLooper()).post(new LoginLoaderStartRunnable(this));
		// A view can have only one parent. Detaching it first lets this method run again, for
		// example on a retry, without addView throwing IllegalStateException.
		if (this.spinner.getParent() != null) {
			((ViewGroup)this.spinner.getParent()).removeView(this.spinner);
		}
			this.rootLayout.addView(this.spinner);
			this.rootLayout.invalidate();
	}

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		return new LoginUserDetailsLoader(this, this);
    }

	@Override
	public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
		// Destroying the loader makes the next initLoader with this id create a fresh loader and
		// request, instead of redelivering this cached result.
		this.getSupportLoaderManager().destroyLoader(loader.getId());
		try {
			// These reads throw if the result is null or a key is absent. That lands in the catch,
			// which shows the validation error too.
			String authentication = result.getString("Authentication");
			int userID = result.getInt("userID");
			// Success needs both Authentication equal to "success" and a nonzero userID. For
			// example, {"Authentication":"success","userID":0} falls through to the validation
			// error.
			if (result != null && authentication.equals("success") && userID != 0) {
				this.prefs.putString("email", result.getString("email"));
				this.prefs.putString("fname", result.getString("fname"));
				this.prefs.putString("mobile", result.getString("mobile"));
				this.prefs.putBoolean("autoLogin", true);
				// The file is named after the manifest bid, not the response's userID, e.g.
				// bid 42 gives "ir_user_42.txt".
				String fileName = "ir_user_" + this.bidId + ".txt";
				// The whole response JSON is written to the file, not only the three fields stored
				// in prefs.
				this.fileStore.writeFileAndMark(result.toString(), fileName, "IR-CL", "UserFileWritten", this.prefs.getPrefs());
				// Opens the campaign read from the intent in onCreate, then closes this login
				// screen.
				ReferralSdk.getInstance(this).openCampaign(this.campaignId);
				this.finish();
				return;
			}

			this.showValidationError();
		}
		catch(Exception e) {
			Logger.log(Logger.LogLevel.ERROR, "IR-CL", "Error6 = " + e, 1);
			this.showValidationError();
		}

	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {

	}

	final void showValidationError() {
	if(this.validationType==2)
			Toast.makeText(this, this.resources.getStringOrDefault("ir_Invalid_mobie", "Enter Mobile Number"), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, this.resources.getStringOrDefault("ir_valid_email", "Enter Valid Email ID"), Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds the whole form into rootLayout from fields that must already be set: config,
	 * displayMode, imageName, title, subtitle, htmlContent, the hidden flags and the link HTML. It
	 * appends to rootLayout without clearing it, so each call adds another full set of views.
	 */
	final void buildLayout() {
		int showActionBar;
		// actionbar_enabled in config takes priority. If config is null or lacks the key, the
		// ir_showActionbarOnScreen resource decides, defaulting to 1.
		if(this.config!=null)
		{
			try
			{
				showActionBar = this.config.getInt("actionbar_enabled");
			}
			catch(JSONException e)
			{
				showActionBar = this.resources.getIntegerOrDefault("ir_showActionbarOnScreen", 1);
			}
		}
		else
		{
			showActionBar = this.resources.getIntegerOrDefault("ir_showActionbarOnScreen", 1);
		}

		// Only exactly 1 shows the action bar; 0 or any other value leaves it out.
		if(showActionBar==1)
		this.rootLayout.addView(new ActionBarBuilder(this).buildView());


		// Margins are in device pixels. For example, if dpToPx(8) returns 16, the field spacing is
		// 16 and the form margin is 32.
		int padding8dp = this.resources.dpToPx(8);
		int padding16dp = padding8dp * 2;
		ScrollView rootScrollView = new ScrollView(this);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(rootScrollView);
		LinearLayout bodyLayout = new LinearLayout(this);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootScrollView.addView(bodyLayout);
		WebView webView = new WebView(this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		if(displayMode==1)
		{
			// Drawable images need the resource base URL, everything else loads without one
			boolean useDrawableBase = false;
			int useNullBase = 0;
			String image = this.imageName;
			String htmlBuilder = "<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.5/css/bootstrap.min.css\"><style>body{background: transparent;}</style><div class=\"text-center\">";
			// Each branch below sets exactly one of the two flags, so the WebView always receives
			// the header HTML.
			if (image == null) {
				useNullBase = 1;
			}
			else if (image.isEmpty()) {
				useNullBase = 1;
			}
			else {
				if (!this.imageName.endsWith(".jpg") && !this.imageName.endsWith(".jpeg") && !this.imageName.endsWith(".png") && !this.imageName.endsWith(".gif")) {
					if (this.resources.getDrawableId(this.imageName) != 0) {
						htmlBuilder += "\n" + "<img src= \"file:///android_res/drawable/" + this.imageName + "\" style=\"width: 100%; border-radius: 4px 4px 0px 0px;\"/>";
						useDrawableBase = true;
					}
					else {
						useNullBase = 1;
					}
				}
				else {
					htmlBuilder += "\n" + "<img src=\"" + this.imageName + "\" style=\"width: 100%; border-radius: 4px 4px 0px 0px;\"/>";
					useNullBase = 1;
				}
			}
			// A null or empty title or subtitle adds no element, leaving a header that holds only
			// the image, if any.
			if (this.title != null && !this.title.isEmpty()) {
				htmlBuilder += "\n" + "<h3><br />" + this.title + "</h3>";
			}

			if (this.subtitle != null && !this.subtitle.isEmpty()) {
				htmlBuilder += "\n" + "<p class=\"lead\">" + this.subtitle + "</p>";
			}

			htmlBuilder += "\n</div>";
			if (useNullBase != 0) {
				webView.loadDataWithBaseURL(null, htmlBuilder, "text/html", "UTF-8", null);
			}
			else if (useDrawableBase) {
				webView.loadDataWithBaseURL("file:///android_res/drawable/", htmlBuilder, "text/html", "utf-8", null);
			}
		} else {
			// Modes other than 1 ignore imageName, title and subtitle entirely.
			webView.loadDataWithBaseURL(null, this.htmlContent, "text/html", "utf-8", null);
		}

		// The listener is registered before the WebView is added to the hierarchy, so it is in
		// place for its first pre-draw pass.
		webView.getViewTreeObserver().addOnPreDrawListener(new WebViewSizeListener(this, webView));
		bodyLayout.addView(webView);
		this.resources.applyCustomLocale();
		LinearLayout formLayout = new LinearLayout(this);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams formLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		formLayoutParams.setMargins(padding16dp, padding16dp, padding16dp, padding16dp);
		formLayout.setLayoutParams(formLayoutParams);
		formLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		bodyLayout.addView(formLayout);
		nameInput = new AutoCompleteTextView(this);
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nameParams.setMargins(0, 0, 0, padding8dp);
		nameInput.setLayoutParams(nameParams);
		nameInput.setTextColor(Color.DKGRAY);
		nameInput.setHintTextColor(Color.GRAY);
		nameInput.setHint(this.resources.getStringOrDefault("ir_login_userNameHint", "Enter Name"));
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		nameInput.setMaxLines(1);
		nameInput.setSingleLine(true);
		nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		emailInput = new AutoCompleteTextView(this);
		LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		emailParams.setMargins(0, 0, 0, padding8dp);
		emailInput.setLayoutParams(emailParams);
		emailInput.setTextColor(Color.DKGRAY);
		emailInput.setHintTextColor(Color.GRAY);
		emailInput.setHint(this.resources.getStringOrDefault("ir_login_userEmailHint", "Enter Email Address"));
		emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailInput.setMaxLines(1);
		emailInput.setSingleLine();
		mobileInput = new AutoCompleteTextView(this);
		// The hint resource is formatted with mobileDigitLimit as its argument. For example, a
		// limit of 10 is substituted into the string. The ir_login_userMobileHint resource must
		// exist, because getString throws for an id of 0.
		String mobileHint = this.getResources().getString(resources.getStringId("ir_login_userMobileHint"), mobileDigitLimit);
		LinearLayout.LayoutParams mobileParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mobileParams.setMargins(0, 0, 0, padding8dp);
		InputFilter.LengthFilter[] filters = new InputFilter.LengthFilter[1];
		// The length filter drops input beyond mobileDigitLimit characters; with the default of
		// 10, an eleventh digit is not accepted.
		filters[0] = new InputFilter.LengthFilter(mobileDigitLimit);
		mobileInput.setLayoutParams(mobileParams);
		mobileInput.setTextColor(Color.DKGRAY);
		mobileInput.setHintTextColor(Color.GRAY);
		mobileInput.setHint(mobileHint);
		mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
		mobileInput.setMaxLines(1);
		mobileInput.setSingleLine();
		mobileInput.setFilters(filters);
		// Editor actions on email and mobile go to their own listeners, while the name field only
		// moves focus on through IME_ACTION_NEXT.
		emailInput.setOnEditorActionListener(new EmailEditorActionListener(this));
		mobileInput.setOnEditorActionListener(new MobileEditorActionListener(this));

		// The form order is name, mobile, email, which differs from the order in which the fields
		// were created.
		if (this.nameHidden == 0)
			formLayout.addView(nameInput);
		if (this.mobileHidden == 0)
			formLayout.addView(mobileInput);
		if (this.emailHidden == 0)
			formLayout.addView(emailInput);
		this.registerButton = new Button(this);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(0, padding16dp, 0, 0);
		this.registerButton.setLayoutParams(buttonParams);
		this.registerButton.setText(this.resources.getStringOrDefault("ir_login_buttonText", "Register"));
		this.registerButton.setTypeface(this.typeface);
		this.registerButton.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		this.registerButton.setBackgroundColor(Color.parseColor("#4cae4c"));
		this.registerButton.setTextColor(Color.WHITE);
		this.registerButton.setImeOptions(EditorInfo.IME_ACTION_DONE);
		formLayout.addView(this.registerButton);
		LinearLayout linksLayout = new LinearLayout(this);
		linksLayout.setOrientation(LinearLayout.HORIZONTAL);
		linksLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linksLayout.setWeightSum(2f);
		bodyLayout.addView(linksLayout);
		// Each link appears only when its HTML is non-empty. A null string counts as empty through
		// TextUtils.isEmpty.
		if (!TextUtils.isEmpty(this.termsHtml)) {
			this.termsLink = new TextView(this);
			LinearLayout.LayoutParams termsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			termsParams.setMargins(padding8dp, padding8dp, padding8dp, padding8dp);
			this.termsLink.setLayoutParams(termsParams);
			this.termsLink.setText(this.resources.getStringOrDefault("ir_tnc", "Terms And Conditions"));
			this.termsLink.setTypeface(this.typeface);
			linksLayout.addView(this.termsLink);
		}
		// The separator appears only when both links are present.
		if (!TextUtils.isEmpty(this.termsHtml) && !TextUtils.isEmpty(this.howItWorksHtml)) {
			TextView separator = new TextView(this);
			LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			sepParams.setMargins(padding8dp, padding8dp, padding8dp, padding8dp);
			separator.setLayoutParams(sepParams);
			separator.setText("|");
			separator.setTypeface(this.typeface);
			linksLayout.addView(separator);
		}
		if (!TextUtils.isEmpty(this.howItWorksHtml)) {
			this.howItWorksLink = new TextView(this);
			LinearLayout.LayoutParams howItWorksParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			howItWorksParams.setMargins(padding8dp, padding8dp, padding8dp, padding8dp);
			this.howItWorksLink.setLayoutParams(howItWorksParams);
			this.howItWorksLink.setText(this.resources.getStringOrDefault("ir_how_it_works", "How It Works"));
			this.howItWorksLink.setTypeface(this.typeface);
			linksLayout.addView(this.howItWorksLink);
		}

		this.setContentView(this.rootLayout);

		// Dismissing the cancel-proof loading dialog here is what uncovers the finished form.
		this.loadingDialog.dismiss();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, so its window is not left attached after the
		// activity is destroyed.
		if (this.loadingDialog.isShowing())
		{
			this.loadingDialog.dismiss();
		}
	}

}
