/*
 * Builds two text lines in code, stacked and centred. The caller sets their text and the panel's
 * visibility, and any click listener goes on the panel itself.
 */
package com.obtevia.xilnex.fnbgo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A panel that tells what went wrong and offers a retry; the whole panel takes the click.
 */
public class ErrorRetryView extends LinearLayout {

    private final TextView descriptionText;
    private final TextView retryText;

    /**
     * The AttributeSet constructor lets the panel be declared in layout XML. Its children are
     * added in code, description first, then the retry text.
     */
    public ErrorRetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        descriptionText = new TextView(context);
        retryText = new TextView(context);
        addView(descriptionText);
        addView(retryText);
    }

    public void setErrorDescription(String description) {
        descriptionText.setText(description);
    }

    public void setRetryText(String text) {
        retryText.setText(text);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden panel gives up its space in the layout.
     */
    public void hide() {
        setVisibility(GONE);
    }
}
