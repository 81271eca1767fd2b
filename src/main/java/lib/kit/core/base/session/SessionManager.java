/*
 * Stores one Session as JSON under a fixed key in its own preferences file, separate from the
 * settings file. Gson converts in both directions. init must run before getInstance returns a
 * usable object.
 */
package lib.kit.core.base.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import lib.kit.core.base.session.model.Session;

/**
 * Keeps the signed-in user's session as JSON in SharedPreferences. App.onCreate calls init once.
 */
public class SessionManager {

    private static final String KEY_SESSION = "session";

    /**
     * Null until init runs; a second call to init replaces it.
     */
    private static SessionManager instance;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private SessionManager(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SessionManager(context.getApplicationContext());
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /** The stored session, or null when nobody is signed in. */
    public Session getSession() {
        String json = preferences.getString(KEY_SESSION, null);
        return json == null ? null : gson.fromJson(json, Session.class);
    }

    public boolean save(Session session) {
        // commit writes synchronously and returns whether it succeeded, so the caller knows the
        // session is on disk before moving on.
        return preferences.edit().putString(KEY_SESSION, gson.toJson(session)).commit();
    }

    public void clear() {
        // Also synchronous, so a getSession call straight after returns null.
        preferences.edit().remove(KEY_SESSION).commit();
    }
}
