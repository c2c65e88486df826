/*
 * Looks up app resources by name at run time and applies them to views with fallbacks. Names are
 * resolved with getIdentifier in the app's own package, where 0 means no such resource; the
 * OrDefault getters keep the caller's default in that case or when the lookup throws, logging
 * errors. The color helpers turn "rgba(...)" or "#..." strings into Android color ints,
 * showErrorToast can post its toast to the main thread through ToastRunnable, and
 * applyCustomLocale overrides the resource locale from a stored preference.
 */
package com.ixvora.ixvora.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvora.ixvora.campaign.Logger;
import com.ixvora.ixvora.campaign.PrefsStore;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ResourceHelper {

    Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public int getDrawableId(String value) {
        return context.getResources().getIdentifier(value, "drawable", context.getPackageName());
    }

    public int getStringId(String value) {
        return context.getResources().getIdentifier(value, "string", context.getPackageName());
    }

    public int getIntegerId(String value) {
        return context.getResources().getIdentifier(value, "integer", context.getPackageName());
    }

    private int getColorId(String id) {
        return context.getResources().getIdentifier(id, "color", context.getPackageName());
    }

    public void showErrorToast(boolean backgroundCall) {
        String errorMessage = "Something went wrong";
        try {
            errorMessage = getStringOrDefault("ir_err_msg", errorMessage);
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-UIU ", "Error1 = " + e, 0);
        }
        // A toast must be shown from a thread with a Looper, so background callers post it to the
        // main looper instead of calling Toast directly.
        if (backgroundCall) {
            new Handler(context.getMainLooper()).post(new ToastRunnable(this, errorMessage));
        } else {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public Typeface getFontTypeface() {
        Typeface fontStyle = Typeface.DEFAULT;
        try {
            // The "ir_fontStyle" string names a font file in assets; an empty value, a missing
            // resource or a load failure leaves Typeface.DEFAULT.
            int font = context.getResources().getIdentifier("ir_fontStyle", "string", context.getPackageName());
            if (font != 0) {
                String fontString = context.getString(font);
                if (!fontString.isEmpty()) {
                    fontStyle = Typeface.createFromAsset(context.getAssets(), fontString);
                }
            }

        } catch (Exception ignored) {

        }
        return fontStyle;
    }

    // Converts "rgba(r,g,b,a)" into {alpha, red, green, blue}.
    public int[] parseRgbaToArgb(String rgba) {
        // Locale.US fixes '.' as the decimal separator, so the formatted text parses back
        // correctly whatever the device locale is.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String rgbString = rgba.substring(rgba.indexOf("(") + 1, rgba.lastIndexOf(")"));
        String[] rgbaValues = rgbString.split(",");
        int red = (int) Double.parseDouble(rgbaValues[0]);
        int green = (int) Double.parseDouble(rgbaValues[1]);
        int blue = (int) Double.parseDouble(rgbaValues[2]);
        // Example: "rgba(255,128,0,0.5)" gives opacity "50.00", which is 50.0; alpha is then
        // 50*255/100 = 127.5, truncated to 127, and the method returns {127, 255, 128, 0}.
        double opacity = Double.parseDouble(df.format(Double.parseDouble(rgbaValues[3]) * 100).trim());
        int alpha = (int) (opacity * 255 / 100);
        return new int[]{alpha, red, green, blue};
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel; 3 dp at density 1.5 is 4.5 +
        // 0.5 = 5.0, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);

    }

    public String getStringOrDefault(String id, String defaultValue) {
        try {
            int stringId = getStringId(id);
            if (stringId != 0) {
                String str = context.getResources().getString(stringId);
                // An empty resource string keeps the default, unlike getStringByName, which
                // returns it as is.
                if (!str.isEmpty()) {
                    defaultValue = str;
                }
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-UIU ", "Error7 = " + e, 1);
        }
        return defaultValue;
    }

    public String getStringByName(String name) {
        // Stays null when the name has no string resource.
        String value = null;
        try {
            int stringId = getStringId(name);
            if (stringId != 0) {
                value = context.getResources().getString(stringId);
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-UIU ", "Error2 = " + e, 1);
        }
        return value;
    }

    public int getFontStyle(String id, int defaultStyle) {
        int value = defaultStyle;
        String valueStr;
        try {
            valueStr = getStringByName(id);
            // A missing name makes valueStr null, and the switch then throws NullPointerException,
            // which the catch turns into defaultStyle; an unrecognised value also keeps
            // defaultStyle.
            switch (valueStr) {
                case "bold": {
                    value = Typeface.BOLD;
                    break;
                }
                case "italic": {
                    value = Typeface.ITALIC;
                    break;
                }
                case "normal": {
                    value = Typeface.NORMAL;
                    break;
                }
                case "bold-italic": {
                    value = Typeface.BOLD_ITALIC;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-UIU ", "Error3 = " + e, 1);
        }
        return value;
    }

    public int getIntegerOrDefault(String id, int defaultValue) {
        try {
            int intId = getIntegerId(id);
            if (intId != 0) {
                defaultValue = context.getResources().getInteger(intId);
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-UIU ", "Error4 = " + e, 1);
        }
        return defaultValue;
    }

    public int getPositiveIntegerOrDefault(String id, int defaultValue) {
        try {
            int intId = getIntegerId(id);
            if (intId != 0) {
                int val = context.getResources().getInteger(intId);
                // A configured value of zero or less keeps the default; for example, a resource of
                // 0 returns defaultValue.
                if (val > 0) defaultValue = val;
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-UIU ", "Error5 = " + e, 1);
        }
        return defaultValue;
    }

    public int getColorOrDefault(String id, String defaultValue) {
        // The default is parsed outside the try, so a malformed default string throws
        // IllegalArgumentException to the caller instead of being logged.
        int defaultAndroidColor = Color.parseColor(defaultValue);
        try {
            int colorId = getColorId(id);
            if (colorId != 0) {
                defaultAndroidColor = context.getResources().getColor(colorId);
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-UIU ", "Error6 = " + e, 1);
        }
        return defaultAndroidColor;
    }


    /**
     * Sets the color as the view's background, or as its text color when isTextView is true, and
     * returns the parsed color int. Failures while applying the color are swallowed, but parsing
     * errors outside those try blocks still throw.
     */
    public int applyColor(String colorValue, View reference, boolean isTextView) {
        int color;

        if (colorValue.length() != 0) {
            switch (colorValue.substring(0, 1)) {
                case "r": // rgba(r,g,b,a)
                    // Drops the 5-character "rgba(" prefix and the final ')'; the components must
                    // be plain integers without spaces, or Integer.parseInt throws
                    // NumberFormatException out of this method.
                    List<String> colorParts = Arrays.asList(colorValue.substring(5, colorValue.length() - 1).split(","));
                    float a = Float.parseFloat(colorParts.get(3));
                    int r = Integer.parseInt(colorParts.get(0));
                    int g = Integer.parseInt(colorParts.get(1));
                    int b = Integer.parseInt(colorParts.get(2));
                    // Alpha is a fraction from 0 to 1, scaled by 255 and truncated; 0.5 gives 127.
                    int alpha = (int) (a * 255f);
                    try {
                        if (!isTextView) {
                            reference.setBackgroundColor(Color.argb(alpha, r, g, b));
                        } else {
                            ((TextView) reference).setTextColor(Color.argb(alpha, r, g, b));
                        }
                    } catch (Exception ignored) {

                    }
                    color = Color.argb(alpha, r, g, b);
                    break;
                case "#":
                    try {
                        if (!isTextView) {
                            reference.setBackgroundColor(Color.parseColor(colorValue));
                        } else {
                            ((TextView) reference).setTextColor(Color.parseColor(colorValue));
                        }
                    } catch (Exception ignored) {

                    }
                    // An invalid hex string is swallowed above but throws IllegalArgumentException
                    // here when it is parsed again.
                    color = Color.parseColor(colorValue);
                    break;
                // Any other first character, or an empty string, yields Color.WHITE and leaves the
                // view untouched.
                default:
                    color = Color.WHITE;
                    break;
            }
        } else {
            color = Color.WHITE;
        }
        return color;
    }

    public void applyCustomLocale() {
        Logger.log(Logger.LogLevel.INFO, "IR-UIU ", "Checking for Custom Locale!!", 0);
        String newLocale = null;
        try {
            PrefsStore prefsStore = new PrefsStore(context);
            newLocale = prefsStore.getPrefs().getString("ir_custom_locale", null);
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-UIU ", "Error9 = " + e, 1);
        }
        try {
            // The literal "null" is skipped along with null and empty values, so a stored "null"
            // text never becomes a locale.
            if (newLocale != null && !newLocale.isEmpty() && !newLocale.equals("null")) {
                Resources res = context.getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // new Locale treats the whole stored value as a language code, and
                // updateConfiguration changes this context's resources in place, so later lookups
                // through the context use the new locale.
                conf.setLocale(new Locale(newLocale));
                res.updateConfiguration(conf, dm);
                Logger.log(Logger.LogLevel.INFO, "IR-UIU ", "Custom Locale added!!", 1);
            }
        } catch (Exception e) {
            Logger.log(Logger.LogLevel.ERROR, "IR-UIU ", "Error8 = " + e, 1);
        }
    }
}
