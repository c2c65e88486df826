/*
 * Builds a custom top bar for an activity and sets the status bar colour, all driven by named
 * resources looked up through ResourceHelper. buildView reads the settings in a fixed order:
 * background, centred title text and colour, then an optional action button that is a drawable
 * image, a downloaded image or a text button. Colour strings are accepted only as "#RRGGBB" or
 * "rgba(...)"; anything else logs a warning and falls back to a default colour. Image loads are
 * started here and completed by callbacks that receive this builder. The fields keep what
 * buildView produced so that the listeners and callbacks can reach it.
 */
package com.ixvora.ixvora.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixvora.ixvora.campaign.BitmapLoader;
import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.Logger.LogLevel;
import com.ixvora.ixvora.util.ResourceHelper;

/**
 * Assembles the bar with plain views created in code; nothing is inflated from XML.
 */
public class ActionBarBuilder {
    Activity activity;
    ResourceHelper styles;
    /**
     * The button view that buildView appends after the right spacer; it stays null when no button
     * title resource exists, and then no button is added.
     */
    private View actionButton;
    /**
     * Starts true, so a background string that is empty or not in a recognised format leaves it
     * set, and the default background is applied with a warning.
     */
    private boolean colorInvalid = true;
    /**
     * Raw tint string from "ir_btnTintColor"; the text-button path re-reads it from the string
     * resource, overwriting the value stored earlier.
     */
    private String tintColor;

    /**
     * Set only on the image-button path; it keeps that ImageButton even if a text button later
     * replaces it as actionButton.
     */
    ImageButton closeButton;


    /**
     * ResourceHelper is created from the activity, so every lookup resolves against that
     * activity's resources.
     */
    public ActionBarBuilder(Activity activity) {
        this.activity = activity;
        styles = new ResourceHelper(activity);
    }

    /**
     * Returns a horizontal LinearLayout holding, in order: left spacer, title, right spacer,
     * optional action button and edge spacer.
     */
    public View buildView() {
        activity.getWindow().setStatusBarColor(styles.getColorOrDefault("ir_statusBarColor", "#4cae4c"));
        // fonts
        Typeface actionBarFont = styles.getFontTypeface();

        // layout on which we add all our components
        LinearLayout topbar = new LinearLayout(activity);
        // Height is 55dp converted to pixels, but the padding below is in raw pixels, so its size
        // varies with screen density.
        topbar.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, styles.dpToPx(55)));
        topbar.setOrientation(LinearLayout.HORIZONTAL);
        topbar.setPadding(20, 30, 20, 30);

        // set background image or color
        int actionbarBackgroundId = styles.getStringId("ir_actionbarBackground");
        // With no "ir_actionbarBackground" resource the bar gets no background at all; the default
        // colour applies only when the resource exists but is unusable.
        if (actionbarBackgroundId != 0) {
            boolean isImage = false;
            boolean moveForward = false;
            String actionbarBackgroundResource = activity.getString(actionbarBackgroundId);
            int actionbarBackgroundDrawableId = styles.getDrawableId(actionbarBackgroundResource);
            // The checks run in order: empty string, image extension, drawable name, colour
            // literal. A value such as "header.png" is therefore treated as an image location even
            // if a drawable with a similar name exists.
            if (actionbarBackgroundResource == null || actionbarBackgroundResource.isEmpty()) {
                moveForward = false;
            } else if (actionbarBackgroundResource.endsWith(".jpg") ||
                    actionbarBackgroundResource.endsWith(".png") ||
                    actionbarBackgroundResource.endsWith(".jpeg") ||
                    actionbarBackgroundResource.endsWith(".gif")) {
                // Only the extension is checked here, so any string ending in .jpg, .png, .jpeg or
                // .gif goes to the bitmap loader.
                isImage = true;
                moveForward = true;
            } else if (actionbarBackgroundDrawableId != 0) {
                moveForward = true;
            } else {
                // The parsed array is used as alpha, red, green, blue, matching the argument order
                // of Color.argb.
                if (actionbarBackgroundResource.startsWith("rgba(")) {
                    colorInvalid = false;
                    int[] color = styles.parseRgbaToArgb(actionbarBackgroundResource);
                    topbar.setBackground(new ColorDrawable(Color.argb(color[0], color[1], color[2], color[3])));

                } else if (actionbarBackgroundResource.startsWith("#")) {
                    colorInvalid = false;
                    // Only the seven-character form passes: "#3F51B5" is applied, while
                    // "#803F51B5" (nine characters) sets colorInvalid and falls back to the
                    // default.
                    if (actionbarBackgroundResource.length() == 7) {
                        try {
                            topbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionbarBackgroundResource)));
                        } catch (IllegalArgumentException ex) {
                            colorInvalid = true;
                        }
                    } else {
                        colorInvalid = true;
                    }
                } else {
                    colorInvalid = true;
                }
            }
            // Image and drawable backgrounds clear colorInvalid before loading, so a failing
            // drawable is only logged and does not trigger the default colour.
            if (moveForward) {
                if (isImage) {
                    colorInvalid = false;
                    // The callback gets the builder and topbar, so the downloaded image is handled
                    // there rather than in this method; the bar is returned before that load
                    // finishes.
                    BitmapLoader bitmapLoader = new BitmapLoader(new ActionBackgroundCallback(this, topbar));
                    bitmapLoader.execute(actionbarBackgroundResource);
                } else {
                    try {
                        colorInvalid = false;
                        topbar.setBackgroundDrawable(activity.getResources().getDrawable(actionbarBackgroundDrawableId));
                    } catch (Exception ex) {
                        Logger.log(LogLevel.ERROR, "IR-CAb", "Error1 = " + ex, 1);
                    }
                }
            }

            // Uses the default from "ir_actionbarDefaultBg", or #3F51B5 when that resource is
            // absent.
            if (colorInvalid) {
                Logger.log(LogLevel.WARN, "IR-CAb", "**Color Code Warning** Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                topbar.setBackgroundDrawable(new ColorDrawable(styles.getColorOrDefault("ir_actionbarDefaultBg", "#3F51B5")));
            }
        }

        // align children with vertical center
        topbar.setGravity(Gravity.CENTER_VERTICAL);
        // With a weight sum of 1, the spacers split the width left over after the title, button,
        // edge spacer and padding in a 60/40 ratio. Example: a 1000px bar with 40px horizontal
        // padding, a 200px title, a 150px button and the 25px edge leaves 585px, giving 351px on
        // the left and 234px on the right.
        topbar.setWeightSum(1);
        // creating empty leftSpace
        View leftSpace = new View(activity);
        leftSpace.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, .6f));

        // creating middleTextView of action bar
        TextView middleTextView = new TextView(activity);
        middleTextView
                .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The title is chosen by the activity's simple class name; any other class gets the
        // login-screen title.
        String actNameTitle = activity.getClass().getSimpleName();
        if (actNameTitle.equals("ShareScreen")) {
            middleTextView.setText(
                    styles.getStringOrDefault("ir_actionbarShareScreenTitle", "Sharing Screen"));
        } else if (actNameTitle.equals("IRInActiveCampaign")) {
            middleTextView.setText(
                    styles.getStringOrDefault("ir_actionbarInActiveCampScreenTitle", "Refer and Earn"));
        } else {
            middleTextView.setText(styles.getStringOrDefault("ir_actionbarLoginScreenTitle", "Login Screen"));
        }
        middleTextView.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) middleTextView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        // Font size comes from "ir_titleFontSize", default 15, passed to setTextSize, which treats
        // it as scaled pixels.
        middleTextView.setTextSize(styles.getPositiveIntegerOrDefault("ir_titleFontSize", 15));
        // change title color
        int actionbarTitleColorId = styles.getStringId("ir_actionbarTitleColor");
        // Without an "ir_actionbarTitleColor" resource the title is a fixed green; the
        // "ir_actionbarDefaultTitleColor" fallback is used only when the resource exists but is
        // empty or malformed.
        if (actionbarTitleColorId != 0) {
            String actionbarTitleColor = activity.getResources().getString(actionbarTitleColorId);
            boolean colorCodeFound = false;
            boolean actionBarcolorInvalid = true;
            if (!actionbarTitleColor.isEmpty() && !actionbarTitleColor.equals(null)) {
                colorCodeFound = true;
            }
            if (colorCodeFound) {
                // The same two accepted formats as the background: "rgba(...)" or "#" followed by
                // exactly six hex digits.
                if (actionbarTitleColor.startsWith("rgba(")) {
                    actionBarcolorInvalid = false;
                    int[] color = styles.parseRgbaToArgb(actionbarTitleColor);
                    middleTextView.setTextColor(Color.argb(color[0], color[1], color[2], color[3]));

                } else if (actionbarTitleColor.startsWith("#")) {
                    actionBarcolorInvalid = false;
                    if (actionbarTitleColor.length() == 7) {
                        middleTextView.setTextColor(Color.parseColor(actionbarTitleColor));

                    } else {
                        actionBarcolorInvalid = true;
                    }
                } else {
                    actionBarcolorInvalid = true;
                }

            } else {
                actionBarcolorInvalid = true;
            }
            if (actionBarcolorInvalid) {
                Logger.log(LogLevel.WARN, "IR-CAb", "**Color Code Warning** Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                middleTextView.setTextColor(styles.getColorOrDefault("ir_actionbarDefaultTitleColor", "#4cae4c"));
            }
        } else {
            middleTextView.setTextColor(Color.parseColor("#4cae4c"));
        }
        // The same font and "ir_actionbarTitleStyle" style are reused for the text button, so
        // title and button always share a typeface.
        middleTextView.setTypeface(actionBarFont, styles.getFontStyle("ir_actionbarTitleStyle", Typeface.BOLD));

        // create empty rightSpace
        View rightSpace = new View(activity);
        rightSpace.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, .4f));

        // User does not wants to replace our image or text(Case = No).
        boolean useOurButtonTitle = false;
        // The single "ir_actionbarButtonTitle" string can be a drawable name, an image location or
        // literal button text; the branches below decide which.
        int actionbarButtonTitleId = styles.getStringId("ir_actionbarButtonTitle");
        if (actionbarButtonTitleId != 0) {
            String actionbarButtonTitle = activity.getResources().getString(actionbarButtonTitleId);
            if (!actionbarButtonTitle.isEmpty() && !actionbarButtonTitle.equals(null)) {
                // Resource id check for image
                int buttonBackgroundDrawableId = styles.getDrawableId(actionbarButtonTitle);
                boolean isImageButton = false;
                boolean isDrawableImage = false;

                // A matching drawable resource takes priority over the extension check.
                if (buttonBackgroundDrawableId != 0) {
                    isImageButton = true;
                    isDrawableImage = true;
                }
                // Url Checks
                else if (actionbarButtonTitle.endsWith(".jpg") || actionbarButtonTitle.endsWith(".png") ||
                        actionbarButtonTitle.endsWith(".gif") || actionbarButtonTitle.endsWith(".jpeg")) {
                    isImageButton = true;
                } else {
                    isImageButton = false;
                }
                // Read before the image branches so both can tint with it; a null or empty value
                // means no tint is applied.
                tintColor = styles.getStringByName("ir_btnTintColor");

                // Image buttons default to 50 by 50, while the text button defaults to 150 by 150.
                if (isImageButton) {
                    useOurButtonTitle = false;
                    // Set our instance variable closeButton with ImageButton
                    closeButton = new ImageButton(activity);
                    closeButton.setAdjustViewBounds(true);

                    RelativeLayout relative = new RelativeLayout(activity);
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The same sizes set both the layout params and the minimum size, so the
                    // button keeps at least this size once laid out.
                    relativeParams.width = styles.getPositiveIntegerOrDefault("ir_closeBtnWidth", 50);
                    relativeParams.height = styles.getPositiveIntegerOrDefault("ir_closeBtnHeight", 50);
                    relative.setLayoutParams(relativeParams);
                    closeButton.setMinimumWidth(relativeParams.width);
                    closeButton.setMinimumHeight(relativeParams.height);

                    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    // Remote image: the tint goes on the ImageButton's colour filter, which
                    // affects its image content, not on a background drawable.
                    if (!isDrawableImage) {
                        useOurButtonTitle = false;
                        // The loaded bitmap is handled by the callback through this builder, which
                        // is why closeButton is a field.
                        BitmapLoader bitmapLoader = new BitmapLoader(new ButtonImageCallback(this));
                        bitmapLoader.execute(actionbarButtonTitle);

                        // An invalid hex length logs an error and tints white; a string in no
                        // known format tints white without a log entry.
                        if (tintColor != null && !tintColor.isEmpty()) {
                            if (tintColor.startsWith("#")) {
                                if (tintColor.length() == 7) {
                                    closeButton.setColorFilter(Color.parseColor(tintColor), PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    Logger.log(LogLevel.ERROR, "IR-CAb", "**Color Code Warning** Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                                    closeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                }
                            } else if (tintColor.startsWith("rgba(")) {
                                int[] color = styles.parseRgbaToArgb(tintColor);
                                closeButton.setColorFilter(Color.argb(color[0], color[1], color[2], color[3]), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                closeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                            }

                        }

                    } else {
                        // drawable resource image
                        if (isDrawableImage) {
                            useOurButtonTitle = false;
                            // Drawable image: the tint is applied to the background drawable
                            // itself.
                            Drawable d = activity.getResources().getDrawable(buttonBackgroundDrawableId);
                            closeButton.setBackgroundDrawable(d);
                            try {
                                if (tintColor != null && !tintColor.isEmpty()) {
                                    if (tintColor.startsWith("#")) {
                                        if (tintColor.length() == 7) {
                                            d.setColorFilter(Color.parseColor(tintColor), PorterDuff.Mode.SRC_ATOP);
                                        } else {
                                            Logger.log(LogLevel.WARN, "IR-CAb", "**Color Code Warning** Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                                            d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                        }
                                    } else if (tintColor.startsWith("rgba(")) {
                                        int[] color = styles.parseRgbaToArgb(tintColor);
                                        d.setColorFilter(Color.argb(color[0], color[1], color[2], color[3]), PorterDuff.Mode.SRC_ATOP);
                                    } else {
                                        d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                    }
                                }
                            } catch (Exception ex) {
                                // If tinting throws, the image button is still assigned below, but
                                // the text-button block then replaces actionButton with a text
                                // button.
                                useOurButtonTitle = true;
                            }
                        } else {
                            useOurButtonTitle = true;
                        }
                    }
                    closeButton.setOnClickListener(new CloseClickListener(this));
                    closeButton.setLayoutParams(relativeParams);

                    // set our image button to action button.
                    actionButton = closeButton;
                } else {
                    useOurButtonTitle = true;
                }

            } else {
                useOurButtonTitle = true;
            }
            // otherwise fall back to a text button
            if (useOurButtonTitle) {
                // Fallback text button with a transparent background, so only its text colour
                // shows against the bar.
                Button makeButton = new Button(activity);
                makeButton.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout relativeLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayout.setLayoutParams(relativeParams);
                // The width default here is 150 and is read without the positive-value check used
                // for the height.
                relativeParams.width = styles.getIntegerOrDefault("ir_closeBtnWidth", 150);

                relativeParams.height = styles.getPositiveIntegerOrDefault("ir_closeBtnHeight", 150);
                makeButton.setMinimumWidth(relativeParams.width);
                makeButton.setMinimumHeight(relativeParams.height);

                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                makeButton.setAllCaps(false);
                makeButton.setTextSize(styles.getPositiveIntegerOrDefault("ir_closeBtnFontSize", 15));
                // Re-reads the tint from the string resource and stores it in the field, so later
                // readers of tintColor see this value.
                int btnBackgroundColorId = styles.getStringId("ir_btnTintColor");
                if (btnBackgroundColorId != 0) {
                    String tintColor = activity.getString(btnBackgroundColorId);
                    this.tintColor = tintColor;
                }
                if (tintColor != null && !tintColor.isEmpty()) {
                    if (tintColor.startsWith("#")) {
                        if (tintColor.length() == 7) {
                            makeButton.setTextColor(Color.parseColor(tintColor));
                        } else {
                            Logger.log(LogLevel.WARN, "IR-CAb", "**Color Code Warning** Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                            makeButton.setTextColor(Color.WHITE);
                        }
                    } else if (tintColor.startsWith("rgba(")) {
                        int[] color = styles.parseRgbaToArgb(tintColor);
                        makeButton.setTextColor(Color.argb(color[0], color[1], color[2], color[3]));
                    } else {
                        makeButton.setTextColor(Color.WHITE);
                    }
                }
                // Text of 1 to 15 characters is used as is; an empty string or, for example, a
                // 20-character title shows "Done" and logs a length warning.
                if (actionbarButtonTitle.length() <= 15 && actionbarButtonTitle.length() > 0) {
                    makeButton.setText(actionbarButtonTitle);
                } else {
                    makeButton.setText("Done");
                    Logger.log(LogLevel.WARN, "IR-CAb", "**Text Length Warning** Done button text cannot be more than 15 characters.", 1);
                }

                makeButton.setTypeface(actionBarFont, styles.getFontStyle("ir_actionbarTitleStyle", Typeface.BOLD));
                // The text button gets a DoneClickListener, while the image button gets a
                // CloseClickListener; both receive this builder.
                makeButton.setOnClickListener(new DoneClickListener(this));
                makeButton.setLayoutParams(relativeParams);
                actionButton = makeButton;
            }
        }

        View edgeSpace = new View(activity);
        // A fixed 25-pixel spacer keeps the button away from the right edge, in addition to the
        // bar's padding.
        edgeSpace.setLayoutParams(new LinearLayout.LayoutParams(25, LinearLayout.LayoutParams.MATCH_PARENT));

        // add all views to topbar
        topbar.addView(leftSpace);
        topbar.addView(middleTextView);
        topbar.addView(rightSpace);
        // The button is added only when one was built, so a missing "ir_actionbarButtonTitle"
        // leaves just the title and spacers.
        if (actionButton != null) {
            topbar.addView(actionButton);
        }
        topbar.addView(edgeSpace);

        return topbar;

    }

}
