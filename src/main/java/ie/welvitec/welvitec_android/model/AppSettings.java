/*
 * Keeps the base URL, session cookie, current address, account details and app config in one
 * private SharedPreferences file, with objects stored as Gson JSON through read and write. init
 * creates the single instance and must run before getInstance or any class that calls it, such as
 * Basket and LocationSingleton. Writes use apply, so they show in memory at once and reach disk in
 * the background.
 */
package ie.welvitec.welvitec_android.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.model.net.AccountDetailServerModel;
import ie.welvitec.welvitec_android.model.net.AppConfigServerModel;
import ie.welvitec.welvitec_android.model.net.DeliveryAddressServerModel;

import java.util.Locale;

/** App settings and the signed-in user's data, kept in SharedPreferences. */
public class AppSettings {
    /**
     * Public key; setCurrentAddress keeps it true exactly when an address is stored.
     */
    public static final String KEY_IS_DELIVERY = "is_delivery";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_ADDRESS = "current_address";
    private static final String KEY_ACCOUNT = "account_detail";
    private static final String KEY_APP_CONFIG = "app_config";

    /**
     * Replaced on each init call; callers that got the instance earlier keep the old object.
     */
    private static AppSettings sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    private AppSettings(Context context) {
        // Keeps the application context so this long-lived singleton does not hold an activity.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        sInstance = new AppSettings(context);
    }

    public static AppSettings getInstance() {
        // Fails fast instead of returning null when init has not run.
        if (sInstance == null) throw new IllegalStateException("AppSettings.init was not called");
        return sInstance;
    }

    public SharedPreferences getPreferences() { return mPreferences; }

    /**
     * Package-private; LocationSingleton takes its context from here.
     */
    Context getContext() { return mContext; }

    /**
     * An unset key falls back to the base_url string resource.
     */
    public String getBaseUrl() { return mPreferences.getString(KEY_BASE_URL, mContext.getString(R.string.base_url)); }

    public void setBaseUrl(String url) { mPreferences.edit().putString(KEY_BASE_URL, url).apply(); }

    /** The session cookie, "" when signed out. */
    public String getCookie() { return mPreferences.getString(KEY_COOKIE, ""); }

    /**
     * Null is stored as the empty string, matching the signed-out value.
     */
    public void setCookie(String cookie) { mPreferences.edit().putString(KEY_COOKIE, cookie == null ? "" : cookie).apply(); }

    public DeliveryAddressServerModel getCurrentAddress() { return read(KEY_ADDRESS, DeliveryAddressServerModel.class); }

    /** A null address means collection. */
    public void setCurrentAddress(DeliveryAddressServerModel address) {
        write(KEY_ADDRESS, address);
        // The delivery flag is true when an address is given and false for collection; it is
        // written in a second edit after the address.
        mPreferences.edit().putBoolean(KEY_IS_DELIVERY, address != null).apply();
    }

    public AccountDetailServerModel getUserAccountDetail() { return read(KEY_ACCOUNT, AccountDetailServerModel.class); }

    public void setUserAccountDetail(AccountDetailServerModel detail) { write(KEY_ACCOUNT, detail); }

    public AppConfigServerModel getAppConfigServerModel() { return read(KEY_APP_CONFIG, AppConfigServerModel.class); }

    public void setAppConfigServerModel(AppConfigServerModel config) { write(KEY_APP_CONFIG, config); }

    public String getChefNoteHint(Context context) { return context.getString(R.string.chef_note_hint); }

    /**
     * Fills a template's placeholders: {restaurant}, {cafe}, {store} with the given words,
     * {currency} with the currency symbol and {price} with the price (two decimals).
     */
    public String convertString(String template, String restaurantWord, String cafeWord, String storeWord,
                                String currencySymbol, double price) {
        // Example: "{currency}{price}" with "$" and 3.5 gives "$3.50"; Locale.US keeps a dot
        // separator whatever the device locale. A null symbol becomes empty, but a null word or
        // template throws.
        return template.replace("{restaurant}", restaurantWord)
                .replace("{cafe}", cafeWord)
                .replace("{store}", storeWord)
                .replace("{currency}", currencySymbol == null ? "" : currencySymbol)
                .replace("{price}", String.format(Locale.US, "%.2f", price));
    }

    private <T> T read(String key, Class<T> cls) {
        String json = mPreferences.getString(key, null);
        // A missing key gives null without any parsing.
        return json == null ? null : mGson.fromJson(json, cls);
    }

    private void write(String key, Object value) {
        // A null value removes the key, so a later read returns null.
        if (value == null) mPreferences.edit().remove(key).apply();
        else mPreferences.edit().putString(key, mGson.toJson(value)).apply();
    }
}
