/*
 * Turns plain text into a span with one clickable, coloured stretch that has no underline.
 */
package com.lanrenia.sdk.market.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class HtmlSpanUtils {

    /**
     * text with its first linkText in the given colour, calling onClick when tapped.
     */
    public static SpannableString createColorLink(final String color, String text, String linkText,
                                                  final View.OnClickListener onClick) {
        SpannableString span = new SpannableString(text);
        // Only the first match is linked: in "Read the Terms", "Terms" spans 9 to 14. If linkText
        // is absent, the text comes back with no span.
        int start = text.indexOf(linkText);
        if (start < 0) {
            return span;
        }
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // color must be a form Color.parseColor accepts, such as "#FF8800"; any other form
                // throws when the span is drawn.
                ds.setColor(Color.parseColor(color));
                ds.setUnderlineText(false);
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
