/*
 * Holds shared string keys and codes for the util classes: SharedPreferences keys, Intent extra
 * keys, error codes and currency codes.
 */
package com.lantatia.snapdeal.util;

public class Constant {

    /**
     * Name of the single preferences file that PreferenceUtil reads and writes.
     */
    public static final String preferenceName = "lantatia_snapdeal";
    public static final String preferenceIsLoggedIn = "is_logged_in";
    public static final String preferenceUserEmail = "email";
    public static final String preferenceUserPassword = "password";
    public static final String preferenceUserUUID = "uuid";
    public static final String preferenceOptOutDisplayBookmarkTooltip = "opt_out_display_bookmark_tooltip";

    // USER
    public final static String ARG_USER_EMAIL = "user_email";
    /**
     * These user keys name the Intent extras that
     * PreferenceUtil.buildIntentWithSavedUserPreference fills from saved login data.
     */
    public final static String ARG_USER_PASSWORD = "user_password";
    public final static String ARG_USER_UUID = "user_uuid";

    // WEB
    public final static String ARG_URL = "web_url";

    // ERRORS
    public final static int EXCEPTION_NONE = 0;
    public final static int EXCEPTION_NETWORK = 1;

    // currency
    public static final String PREFERENCE_CURRENCY_USD = "USD";
    /**
     * PriceUtil compares currency strings with these codes ignoring case, and CAD gets no symbol
     * of its own there.
     */
    public static final String PREFERENCE_CURRENCY_CAD = "CAD";
    public static final String PREFERENCE_CURRENCY_EUR = "EUR";
    public static final String PREFERENCE_CURRENCY_GBP = "GBP";
    public static final String PREFERENCE_CURRENCY_AUD = "AUD";

    public final static String AUTHORIZATION_KEY = "YOUR_AUTHORIZATION_KEY";
    public static final String secret = "YOUR_SECRET";
}
