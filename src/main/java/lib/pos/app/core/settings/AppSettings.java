/*
 * Keeps the app's settings in one private SharedPreferences file behind a single instance that
 * init builds from the application context, and getInstance hands that instance out. Each getter
 * reads one key and falls back to a fixed default when the key was never written, so a fresh
 * install behaves as the defaults say. Setters write one key each through apply, while setStore
 * writes all of the store's fields from the back-end's JSON in one edit. Only getAccountId reads
 * elsewhere, from the session held by SessionManager.
 */
package lib.pos.app.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import lib.kit.core.base.session.SessionManager;
import lib.kit.core.base.session.model.Session;

import java.util.Date;

/**
 * The app's settings, kept in SharedPreferences. App.onCreate calls init once.
 */
public class AppSettings {

    /**
     * Public so other code can open the same preferences file and read the currency key directly.
     */
    public static final String PREFERENCES = "app_settings";
    public static final String KEY_CURRENCY = "currency";
    private static final String KEY_STORE_ID = "store_id";
    private static final String KEY_REGION_ID = "region_id";
    private static final String KEY_BUSINESS_DATE = "business_date";
    private static final String KEY_BYOD_STORE_ID = "byod_store_id";
    private static final String KEY_LIVE_STORE_ID = "live_store_id";
    private static final String KEY_PRINT_MODE = "print_mode";
    private static final String KEY_PAYMENT_ENABLED = "payment_enabled";
    private static final String KEY_VOID_SALE_ENABLED = "void_sale_enabled";
    private static final String KEY_LOCAL_MODE = "local_mode";
    private static final String KEY_REMARK_ENABLED = "remark_enabled";
    private static final String KEY_PAX_PROMPT_ENABLED = "pax_prompt_enabled";
    private static final String KEY_TIME_FILTER_ENABLED = "time_filter_enabled";
    private static final String KEY_FILTER_START_TIME = "filter_start_time";
    private static final String KEY_FILTER_END_TIME = "filter_end_time";
    private static final String KEY_COMPLETED_FILTER_ENABLED = "completed_filter_enabled";
    private static final String KEY_ORDER_TYPE_FILTER = "order_type_filter";
    private static final String KEY_PLATFORM_FILTER = "platform_filter";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_ONLINE = "online";
    private static final String KEY_LICENSE_KEY = "license_key";
    private static final String KEY_SETUP_STEP = "setup_step";

    /**
     * Set only by init, so getInstance returns null until init has run.
     */
    private static AppSettings instance;

    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is kept so the lifelong instance never holds a screen's context.
        // Calling init again replaces the instance, and the new one reads the same file.
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /** The back-end's base address, such as http://host:port; set on the setup screen. */
    public String getServerUrl() {
        // An empty default means no address has been saved yet. ApiService prepends this value to
        // every path.
        return preferences.getString(KEY_SERVER_URL, "");
    }

    public void setServerUrl(String url) {
        // apply updates the in-memory values at once, so the next getter sees the new value, and
        // it writes the file in the background.
        preferences.edit().putString(KEY_SERVER_URL, url).apply();
    }

    /** Keeps the signed-in store's currency, ids, business date and terminal settings from the back-end. */
    public void setStore(JsonObject store) {
        // All fields go into one editor and one apply, so a reader never sees half a store. Each
        // named member must be present and non-null: JsonObject.get returns null for a missing
        // name, and the chain then throws before apply, which leaves the old values untouched.
        preferences.edit()
                .putString(KEY_CURRENCY, store.get("currency").getAsString())
                .putString(KEY_STORE_ID, store.get("storeId").getAsString())
                .putString(KEY_REGION_ID, store.get("regionId").getAsString())
                .putString(KEY_BUSINESS_DATE, store.get("businessDate").getAsString())
                .putString(KEY_BYOD_STORE_ID, store.get("byodStoreId").getAsString())
                .putString(KEY_LIVE_STORE_ID, store.get("liveStoreId").getAsString())
                .putString(KEY_PRINT_MODE, store.get("printMode").getAsString())
                .putBoolean(KEY_PAYMENT_ENABLED, store.get("paymentEnabled").getAsBoolean())
                .putBoolean(KEY_VOID_SALE_ENABLED, store.get("voidSaleEnabled").getAsBoolean())
                .putBoolean(KEY_LOCAL_MODE, store.get("localMode").getAsBoolean())
                .apply();
    }

    /** Whether sign-in goes through the online login. */
    public boolean isOnline() {
        // Defaults to true, so a terminal that never made a choice signs in online.
        return preferences.getBoolean(KEY_ONLINE, true);
    }

    public void setOnline(boolean online) {
        preferences.edit().putBoolean(KEY_ONLINE, online).apply();
    }

    public String getLicenseKey() {
        return preferences.getString(KEY_LICENSE_KEY, "");
    }

    public void setLicenseKey(String licenseKey) {
        preferences.edit().putString(KEY_LICENSE_KEY, licenseKey).apply();
    }

    /** 0 until the setup screen has been saved. */
    public int getSetupStep() {
        return preferences.getInt(KEY_SETUP_STEP, 0);
    }

    public void setSetupStep(int step) {
        preferences.edit().putInt(KEY_SETUP_STEP, step).apply();
    }

    /** Whether the sale screen offers payment; on until set otherwise. */
    public boolean isPaymentEnabled() {
        return preferences.getBoolean(KEY_PAYMENT_ENABLED, true);
    }

    /** How bills and receipts print: "Generic" on the receipt printer, the back-end's mode, or "Disable". */
    public String getPrintMode() {
        // Written only by setStore in this class, so every caller gets the disabling mode until
        // the first store is loaded.
        return preferences.getString(KEY_PRINT_MODE, "Disable");
    }

    /** The store's business day that orders are filed under, as the back-end writes it; null until set. */
    public String getBusinessDate() {
        // Null rather than empty, so callers can tell a missing date from a written one.
        return preferences.getString(KEY_BUSINESS_DATE, null);
    }

    /** Whether this terminal may void sales; off until the store allows it. */
    public boolean canVoidSale() {
        return preferences.getBoolean(KEY_VOID_SALE_ENABLED, false);
    }

    /** Whether a cart item takes a remark; on unless turned off. */
    public boolean isRemarkEnabled() {
        // No setter in this class writes this key, so it stays true unless the same file gets the
        // key some other way.
        return preferences.getBoolean(KEY_REMARK_ENABLED, true);
    }

    /** The store's id, or null before the store is known. */
    public String getStoreId() {
        return preferences.getString(KEY_STORE_ID, null);
    }

    /** The store's region, whose out-of-stock rules apply; null before it is known. */
    public String getRegionId() {
        return preferences.getString(KEY_REGION_ID, null);
    }

    /** The store id of the BYOD ordering channel. */
    public String getByodStoreId() {
        // Empty rather than null when unset, unlike getStoreId, so callers can concatenate it
        // without a null check.
        return preferences.getString(KEY_BYOD_STORE_ID, "");
    }

    /** The store id of the live ordering channel. */
    public String getLiveStoreId() {
        return preferences.getString(KEY_LIVE_STORE_ID, "");
    }

    /** Whether the third-party order list uses the saved start and end times instead of now +-2 hours. */
    public boolean isTimeFilterEnabled() {
        return preferences.getBoolean(KEY_TIME_FILTER_ENABLED, false);
    }

    public void setTimeFilterEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_TIME_FILTER_ENABLED, enabled).apply();
    }

    public Date getFilterStartTime() {
        // Stored as epoch milliseconds. With no saved value this returns the epoch itself (0 ms).
        return new Date(preferences.getLong(KEY_FILTER_START_TIME, 0));
    }

    public void setFilterStartTime(Date time) {
        // time must not be null. Only its millisecond value is kept, so later changes to the Date
        // object do not reach the setting.
        preferences.edit().putLong(KEY_FILTER_START_TIME, time.getTime()).apply();
    }

    public Date getFilterEndTime() {
        return new Date(preferences.getLong(KEY_FILTER_END_TIME, 0));
    }

    public void setFilterEndTime(Date time) {
        preferences.edit().putLong(KEY_FILTER_END_TIME, time.getTime()).apply();
    }

    /** Whether the third-party order list shows only completed orders. */
    public boolean isCompletedFilterEnabled() {
        return preferences.getBoolean(KEY_COMPLETED_FILTER_ENABLED, false);
    }

    public void setCompletedFilterEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_COMPLETED_FILTER_ENABLED, enabled).apply();
    }

    /** The order type the third-party order list shows; empty for all. */
    public String getOrderTypeFilter() {
        return preferences.getString(KEY_ORDER_TYPE_FILTER, "");
    }

    public void setOrderTypeFilter(String orderType) {
        preferences.edit().putString(KEY_ORDER_TYPE_FILTER, orderType).apply();
    }

    /** The platform the third-party order list shows; empty for all. */
    public String getPlatformFilter() {
        return preferences.getString(KEY_PLATFORM_FILTER, "");
    }

    public void setPlatformFilter(String platform) {
        preferences.edit().putString(KEY_PLATFORM_FILTER, platform).apply();
    }

    /** The signed-in user's account, whose tables and carts the order screens use; null until signed in. */
    public String getAccountId() {
        // Read from the live session rather than from the file, so it follows sign-in and sign-out
        // without being saved here. A null session gives null.
        Session session = SessionManager.getInstance().getSession();
        return session == null ? null : session.getAccountId();
    }

    /** Whether the store's printers are reached on the local network (guest checks need it). */
    public boolean isLocalMode() {
        // Set only through setStore, from the store's localMode flag.
        return preferences.getBoolean(KEY_LOCAL_MODE, false);
    }

    /** Whether a new dine-in order asks for its pax as it opens. */
    public boolean isPaxPromptEnabled() {
        return preferences.getBoolean(KEY_PAX_PROMPT_ENABLED, true);
    }
}
