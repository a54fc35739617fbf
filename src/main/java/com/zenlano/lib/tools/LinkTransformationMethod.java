/*
 * Turns web addresses in a TextView into links that open through ChromeCustomTabs. Linkify first
 * adds URLSpans to the view's current text. The first of those spans is then swapped for a
 * CustomTabsUrlSpan built with the stored Activity.
 */
package com.zenlano.lib.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.method.TransformationMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class LinkTransformationMethod implements TransformationMethod {
    private static final String TAG = LinkTransformationMethod.class.getSimpleName();
    private Activity context;

    public LinkTransformationMethod(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Linkify reads the TextView's own text rather than charSequence. It returns false
            // when it finds no address, and in that case the text passes through unchanged.
            if (!Linkify.addLinks(textView, Linkify.WEB_URLS)) {
                return charSequence;
            }
            Spannable spans = (Spannable) textView.getText();
            // Only index 0 is replaced, so any further addresses keep a plain URLSpan.
            URLSpan[] urlspan = spans.getSpans(0, textView.length(), URLSpan.class);
            String url = urlspan[0].getURL();
            int start = spans.getSpanStart(urlspan[0]);
            int end = spans.getSpanEnd(urlspan[0]);
            spans.removeSpan(urlspan[0]);
            try {
                spans.setSpan(new CustomTabsUrlSpan(url, context), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } catch (Exception e) {
                Log.e(TAG, "getTransformation: exception: ", e);
            }
            return spans;
        }
        return charSequence;
    }

    @Override
    public void onFocusChanged(View view, CharSequence charSequence, boolean b, int i, Rect rect) {
    }
}
