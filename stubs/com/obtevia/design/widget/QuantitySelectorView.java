/*
 * Stand-in for the maker's quantity picker widget, which can't be had here: a small working
 * number picker (minus, the value, plus). The value never goes below zero; with float enabled
 * it may have decimals, and with touch editing on it can be typed.
 */
package com.obtevia.design.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

public class QuantitySelectorView extends LinearLayout {

    private final EditText valueText;
    private boolean floatEnabled;
    private double value;

    public QuantitySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentValue(Math.max(0, getCurrentValue() - 1));
            }
        });
        valueText = new EditText(context);
        valueText.setMinEms(3);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentValue(getCurrentValue() + 1);
            }
        });
        addView(minus);
        addView(valueText);
        addView(plus);
        setTouchEditable(false);
        setCurrentValue(1);
    }

    public void setFloatEnabled(boolean enabled) {
        floatEnabled = enabled;
        valueText.setInputType(InputType.TYPE_CLASS_NUMBER | (enabled ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
    }

    public void setTouchEditable(boolean editable) {
        valueText.setFocusable(editable);
        valueText.setFocusableInTouchMode(editable);
    }

    public void setCurrentValue(double value) {
        this.value = Math.max(0, floatEnabled ? value : Math.rint(value));
        valueText.setText(this.value == Math.rint(this.value)
                ? String.valueOf((long) this.value) : String.format(Locale.US, "%.2f", this.value));
    }

    /** The value shown, as typed when it reads as a number; else the last value set. */
    public double getCurrentValue() {
        try {
            double typed = Double.parseDouble(valueText.getText().toString());
            return Math.max(0, floatEnabled ? typed : Math.rint(typed));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
