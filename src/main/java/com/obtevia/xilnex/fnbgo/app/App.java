/*
 * Runs app-wide setup in onCreate, before any activity starts. It also keeps the id of a pending
 * account registration in the settings' preferences file. SessionManager.getInstance and
 * AppDatabase.getInstance return null until this onCreate has run.
 */
package com.obtevia.xilnex.fnbgo.app;

import android.app.Application;
import android.content.Context;

import com.obtevia.xilnex.fnbgo.cache.room.database.AppDatabase;

import lib.kit.core.base.session.SessionManager;
import lib.pos.network.DependencyInjector;
import lib.pos.app.core.settings.AppSettings;

/**
 * The application: sets up the settings and the session store before any screen starts.
 */
public class App extends Application {

    private static final String KEY_PENDING_REGISTRATION = "pending_registration";

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.init(this);
        SessionManager.init(this);
        // Called only for its effect; the returned injector is not kept here.
        DependencyInjector.getInstance(this);
        AppDatabase.init(this);
    }

    /** The id of a registration sent but not yet approved, or null. */
    public static String getPendingRegistration(Context context) {
        return context.getSharedPreferences(AppSettings.PREFERENCES, MODE_PRIVATE)
                .getString(KEY_PENDING_REGISTRATION, null);
    }

    /**
     * apply writes to disk in the background, but later reads of the same preferences see the
     * value at once. Passing null removes the key, which makes getPendingRegistration return null
     * again.
     */
    public static void setPendingRegistration(Context context, String registrationId) {
        context.getSharedPreferences(AppSettings.PREFERENCES, MODE_PRIVATE).edit()
                .putString(KEY_PENDING_REGISTRATION, registrationId).apply();
    }
}
