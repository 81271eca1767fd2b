/*
 * Reads the currency code straight from the preferences file AppSettings uses, so it needs only a
 * context and no AppSettings instance.
 */
package com.obtevia.xilnex.fnbgo.app;

import android.content.Context;

import lib.pos.app.core.settings.AppSettings;

/**
 * Store-wide configuration read from the settings' preferences.
 */
public class AppConfig {

    /**
     * The store's currency code, saved at sign-in; "RM" until a store says otherwise.
     */
    public static String getCurrency(Context context) {
        return context.getSharedPreferences(AppSettings.PREFERENCES, Context.MODE_PRIVATE)
                .getString(AppSettings.KEY_CURRENCY, "RM");
    }
}
