/*
 * STAND-IN for the WebView's renderer, which Robolectric doesn't have: a WebView takes the height
 * of its loaded HTML laid out as plain text, draws that text and reports the page finished, so
 * screens that wait for their WebView can go on and screenshots show the text. Registered for runs and tests
 * in robolectric.properties.
 */
package com.ixvora.stubs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Implements(WebView.class)
public class WebViewRenderer extends ShadowWebView {
    @RealObject
    WebView webView;

    private StaticLayout layout(int width) {
        LoadDataWithBaseURL data = getLastLoadDataWithBaseURL();
        // Only the HTML's text is laid out and drawn, as grey 14sp text, so heights and
        // screenshots differ from a real WebView, which renders the markup and its styles.
        String text = data == null || data.data == null ? "" : Html.fromHtml(data.data, Html.FROM_HTML_MODE_COMPACT).toString().trim();
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * webView.getResources().getDisplayMetrics().scaledDensity);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(width, 1)).build();
    }

    /** New content takes a new size, as a page that loads does. */
    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        webView.requestLayout();
        // The page finishes loading after this call returns, as a real load does.
        webView.post(() -> {
            if (getWebViewClient() != null) getWebViewClient().onPageFinished(webView, "about:blank");
        });
    }

    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        webView.setWillNotDraw(false);
        int width = View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.UNSPECIFIED ? 0 : View.MeasureSpec.getSize(widthSpec);
        int height = layout(width - webView.getPaddingLeft() - webView.getPaddingRight()).getHeight();
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY) {
            height = View.MeasureSpec.getSize(heightSpec);
        } else if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, View.MeasureSpec.getSize(heightSpec));
        }
        ReflectionHelpers.callInstanceMethod(View.class, webView, "setMeasuredDimension",
                ClassParameter.from(int.class, width), ClassParameter.from(int.class, height));
    }

    /** Takes its bounds as any view does. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Reflector.reflector(ViewFrame.class, webView).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(webView.getPaddingLeft(), webView.getPaddingTop());
        layout(webView.getWidth() - webView.getPaddingLeft() - webView.getPaddingRight()).draw(canvas);
        canvas.restore();
    }
}
