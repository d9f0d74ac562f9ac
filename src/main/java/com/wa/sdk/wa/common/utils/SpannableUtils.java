/*
 * Copies the text into a SpannableStringBuilder and adds spans where plain indexOf searches find
 * the given strings: colour spans on every match, a click span on the first match only. Only
 * complete() uses the TextView; get() just returns the builder with its spans.
 */
package com.wa.sdk.wa.common.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Styles the parts of a text that match given strings: with(TextView, text) ... complete() puts
 * the result into the view, onlySpan(text) ... get() hands it back.
 */
public class SpannableUtils {

    private final TextView textView;
    private final SpannableStringBuilder builder;
    private boolean clickable = false;

    private SpannableUtils(TextView textView, String text) {
        this.textView = textView;
        // A null text becomes an empty builder, so later searches find nothing instead of failing.
        this.builder = new SpannableStringBuilder(text == null ? "" : text);
    }

    public static SpannableUtils with(TextView textView, String text) {
        return new SpannableUtils(textView, text);
    }

    public static SpannableUtils onlySpan(String text) {
        return new SpannableUtils(null, text);
    }

    /**
     * Colours every occurrence of target.
     */
    public SpannableUtils setColor(String target, int color) {
        if (target == null || target.isEmpty()) {
            return this;
        }
        String text = builder.toString();
        // The search resumes at the end of the previous match, so matches never overlap: "aa" in
        // "aaaa" colours 0–2 and 2–4, never 1–3.
        for (int start = text.indexOf(target); start >= 0; start = text.indexOf(target, start + target.length())) {
            builder.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableUtils Color(String target, int color) {
        return setColor(target, color);
    }

    /**
     * Makes the first occurrence of target clickable.
     */
    public SpannableUtils setClick(String target, ClickableSpan span) {
        // A null or empty target gives -1, so no span is set; an empty target would otherwise
        // match at 0 with a zero-length span.
        int start = target == null || target.isEmpty() ? -1 : builder.toString().indexOf(target);
        if (start >= 0) {
            builder.setSpan(span, start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Recorded so complete() installs the link movement method only when a click span was
            // actually placed; a ClickableSpan reacts to taps only with that movement method.
            clickable = true;
        }
        return this;
    }

    public SpannableStringBuilder get() {
        return builder;
    }

    public void complete() {
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight keeps the pressed range from being painted in the highlight
            // colour while it is tapped.
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        textView.setText(builder);
    }
}
