package com.obtevia.xilnex.fnbgo.app;

import android.app.Application;

import com.obtevia.xilnex.fnbgo.cache.room.database.AppDatabase;

import lib.kit.core.base.session.SessionManager;
import lib.pos.network.DependencyInjector;
import lib.pos.app.core.settings.AppSettings;

/**
 * The application: sets up the settings and the session store before any screen starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.init(this);
        SessionManager.init(this);
        DependencyInjector.getInstance(this);
        AppDatabase.init(this);
    }
}
