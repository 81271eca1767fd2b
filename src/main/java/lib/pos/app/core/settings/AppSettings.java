package lib.pos.app.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. App.onCreate calls init once.
 */
public class AppSettings {

    public static final String PREFERENCES = "app_settings";
    public static final String KEY_CURRENCY = "currency";
    private static final String KEY_SERVER_URL = "server_url";

    private static AppSettings instance;

    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /** The back-end's base address, such as http://host:port; set on the setup screen. */
    public String getServerUrl() {
        return preferences.getString(KEY_SERVER_URL, "");
    }

    public void setServerUrl(String url) {
        preferences.edit().putString(KEY_SERVER_URL, url).apply();
    }

    public void setCurrency(String currency) {
        preferences.edit().putString(KEY_CURRENCY, currency).apply();
    }

    public static final String KEY_STORE_ID = "store_id";
    public static final String KEY_REGION_ID = "region_id";

    /** The store's id, or null before the store is known. */
    public String getStoreId() {
        return preferences.getString(KEY_STORE_ID, null);
    }

    /** The store's region, whose out-of-stock rules apply; null before it is known. */
    public String getRegionId() {
        return preferences.getString(KEY_REGION_ID, null);
    }
}
