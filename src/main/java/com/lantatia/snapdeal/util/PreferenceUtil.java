/*
 * Reads and writes the app's single private preferences file, named by Constant.preferenceName.
 * Login details are saved, copied into intents and cleared; exchange rates are stored as floats
 * under caller-given keys; and a flag records that the bookmark tooltip was dismissed for good.
 * Every write uses commit(), which writes synchronously before returning.
 */
package com.lantatia.snapdeal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lantatia.snapdeal.api.User;

public class PreferenceUtil {

    public static void savedUserPreference(Activity activity, User user) {

        // A null user leaves preferences unchanged; otherwise getUuid() must be non-null.
        if (user == null) {
            return;
        }

        SharedPreferences mySharedPreferences = activity.getSharedPreferences(Constant.preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // buildIntentWithSavedUserPreference checks this flag before copying the other three
        // values.
        editor.putBoolean(Constant.preferenceIsLoggedIn, true);
        editor.putString(Constant.preferenceUserEmail, user.getEmail());
        editor.putString(Constant.preferenceUserPassword, user.getPassword());
        editor.putString(Constant.preferenceUserUUID, user.getUuid().toString());
        editor.commit();
    }

    public static void setCurrency(Context context, String key, double val) {

        if (context == null) {
            return;
        }

        SharedPreferences mySharedPreferences = context.getSharedPreferences(Constant.preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // The value is narrowed to float, so a rate such as 6.123456789 keeps only about seven
        // significant digits.
        editor.putFloat(key, (float) val);
        editor.commit();
    }

    public static float getCurrency(Context context, String key) {

        if (context == null) {
            // Returns zero for a null context and for a key never set; getRMBPrice then adds only
            // its fixed amount.
            return 0;
        }

        SharedPreferences mySharedPreferences = context.getSharedPreferences(Constant.preferenceName, Activity.MODE_PRIVATE);
        return mySharedPreferences.getFloat(key, 0);
    }

    public static String getSavedUserUuid(Context context) {

        if (context == null) {
            return null;
        }

        SharedPreferences mySharedPreferences = context.getSharedPreferences(Constant.preferenceName, Activity.MODE_PRIVATE);
        // Returns null when no user has been saved.
        return mySharedPreferences.getString(Constant.preferenceUserUUID, null);
    }

    public static boolean isOptOutDisplayBookmarkTooltip(Context context) {

        boolean isOptOut = false;
        if (context == null) {
            return isOptOut;
        }

        SharedPreferences mySharedPreferences = context.getSharedPreferences(Constant.preferenceName, Activity.MODE_PRIVATE);
        isOptOut = mySharedPreferences.getBoolean(Constant.preferenceOptOutDisplayBookmarkTooltip, false);
        return isOptOut;
    }

    /**
     * Unlike the getters, this needs a non-null context.
     */
    public static void optOutDisplayBookmarkTooltip(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(Constant.preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(Constant.preferenceOptOutDisplayBookmarkTooltip, true);
        editor.commit();
    }

    public static void buildIntentWithSavedUserPreference(Activity activity, Intent intent) {

        if (intent == null || activity == null) {
            return;
        }

        SharedPreferences mySharedPreferences = activity.getSharedPreferences(Constant.preferenceName, Activity.MODE_PRIVATE);
        boolean isUserLoggedIn = mySharedPreferences.getBoolean(Constant.preferenceIsLoggedIn, false);
        // When the user is not logged in, the intent is left untouched. Each extra may still be
        // null if its key is missing.
        if (isUserLoggedIn) {
            intent.putExtra(Constant.ARG_USER_EMAIL, mySharedPreferences.getString(Constant.preferenceUserEmail, null));
            intent.putExtra(Constant.ARG_USER_PASSWORD, mySharedPreferences.getString(Constant.preferenceUserPassword, null));
            intent.putExtra(Constant.ARG_USER_UUID, mySharedPreferences.getString(Constant.preferenceUserUUID, null));
        }
    }

    public static void clearUserLoginPreference(Activity activity) {
        SharedPreferences mySharedPreferences = activity.getSharedPreferences(Constant.preferenceName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        // Removes every key in the file, not only the login data, so saved rates and the tooltip
        // opt-out are lost too.
        editor.clear();
        editor.commit();
    }


}
