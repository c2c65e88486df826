/*
 * Activity that shows a loading state and then HTML content. onCreate hides the platform action
 * bar and builds a vertical root layout with an optional custom action bar and a configurable
 * background. It then adds an indeterminate progress bar and starts CampaignCheckRunnable on a new
 * thread. loadHtmlContent adds a ScrollView holding a JavaScript-enabled WebView with the given
 * HTML to the same root; on any failure it hides the progress bar, shows an error toast and
 * finishes. Because loadHtmlContent creates views, it has to run on the main thread.
 */
package com.ixvora.ixvora.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.ixvora.ixvora.util.ResourceHelper;
import com.ixvora.ixvora.campaign.BitmapLoader;
import com.ixvora.ixvora.campaign.Logger;

public class IRInActiveCampaign extends Activity {
    /**
     * Root view set as the content; the action bar, progress bar and HTML content are appended to
     * it in that order.
     */
    LinearLayout contentLayout;
    ResourceHelper resources;
    /**
     * Kept as a field so loadHtmlContent can hide it on failure.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActionBar returns null when the theme has no action bar, hence the check.
        if (getActionBar() != null){
            getActionBar().hide();
        }

        contentLayout = new LinearLayout(this);
        resources = new ResourceHelper(this);

        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The "ir_showActionbarOnScreen" lookup passes 1 as its default, so the custom bar shows
        // unless the resource holds another value; e.g. 0 hides it.
        boolean showActionBar = resources.getIntegerOrDefault("ir_showActionbarOnScreen", 1) == 1;

        if (showActionBar) {
            ActionBarBuilder actionBarView = new ActionBarBuilder(this);
            contentLayout.addView(actionBarView.buildView());

            // Lets the root apply system-window insets as padding so its content clears the status
            // bar.
            contentLayout.setFitsSystemWindows(true);
        }

        // An ID of 0 is treated as no configured background, which leads to the default color in
        // the final branch.
        int backgroundStringId = resources.getStringId("ir_screenBackgroundImg");
        if (backgroundStringId != 0) {
            String backgroundValue = getString(backgroundStringId);
            // The configured string is also tried as a drawable resource name, used only when it
            // is not an image file name.
            int drawableId = resources.getDrawableId(backgroundValue);

            // File extensions are checked first, so a value like "bg.png" is always loaded
            // asynchronously by BitmapLoader and set through BackgroundImageCallback, even when a
            // drawable ID was found.
            if (backgroundValue.endsWith(".jpg") || backgroundValue.endsWith(".png") ||
                    backgroundValue.endsWith(".jpeg") || backgroundValue.endsWith(".gif")) {
                BitmapLoader loader = new BitmapLoader(new BackgroundImageCallback(this));
                loader.execute(backgroundValue);
            } else if (drawableId != 0) {
                Drawable drawable = getResources().getDrawable(drawableId);
                contentLayout.setBackgroundDrawable(drawable);
            } else if (backgroundValue.startsWith("rgba(")) {
                // The returned array supplies alpha, red, green and blue in the order Color.argb
                // takes them.
                int[] rgbaArray = resources.parseRgbaToArgb(backgroundValue);
                ColorDrawable colorDrawable = new ColorDrawable(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3]));
                contentLayout.setBackground(colorDrawable);
            } else if (backgroundValue.startsWith("#")) {
                // Only the 7-character #RRGGBB form is accepted; e.g. "#fff" or "#80ffffff" log a
                // warning and use the default color.
                if (backgroundValue.length() == 7) {
                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(backgroundValue));
                    contentLayout.setBackgroundDrawable(colorDrawable);
                } else {
                    Logger.log(Logger.LogLevel.ERROR, "IR-IAC", "**Color Code Warning** Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                    contentLayout.setBackgroundColor(resources.getColorOrDefault("ir_share_screen_background_color", "#ffffff"));
                }
            } else {
                contentLayout.setBackgroundColor(resources.getColorOrDefault("ir_share_screen_background_color", "#ffffff"));
            }
        } else {
            contentLayout.setBackgroundColor(resources.getColorOrDefault("ir_share_screen_background_color", "#ffffff"));
        }

        setContentView(this.contentLayout);

        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.addView(progressBar);

        startDataLoad();
    }

    private void startDataLoad() {
        // The load runs on its own thread so onCreate returns without waiting for it.
        Thread updateThread = new Thread(new CampaignCheckRunnable(this));
        updateThread.start();
    }

    final void loadHtmlContent(String html) {
        try {
            ScrollView scrollView = new ScrollView(this);
            // A ScrollView takes one direct child, so the WebView goes inside a vertical
            // LinearLayout.
            contentLayout.addView(scrollView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            scrollView.addView(linearLayout);

            WebView webView = new WebView(this);
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Transparent so the root's configured background shows behind the page.
            webView.setBackgroundColor(Color.TRANSPARENT);
                WebSettings webSettings = webView.getSettings();
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAppCacheEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // A null base URL gives the page about:blank as its origin.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            linearLayout.addView(webView);
            webView.setWebViewClient(new CampaignWebViewClient(this));
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-IAC", "Error3 = " + e, 0);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            this.resources.showErrorToast(true);
            finish();
        }

    }
}
