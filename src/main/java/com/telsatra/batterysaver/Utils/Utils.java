/*
 * Stores and reads option flags in the app's private preferences file named "settings".
 */
package com.telsatra.batterysaver.Utils;

import android.content.Context;

public class Utils {

    public static void saveToPreference(Context context, String key, boolean value) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static Object getValueFromPreference(Context context, Class type, String key, Object defaultValue) {
        // Going through getAll lets an absent key yield defaultValue, even null; a stored value of
        // another type makes the cast throw.
        Object value = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defaultValue : type.cast(value);
    }
}
