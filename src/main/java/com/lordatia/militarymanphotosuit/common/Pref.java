package com.lordatia.militarymanphotosuit.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, kept in a static field by the constructor so the static calls can
 * reach them.
 */
public class Pref {
    private static SharedPreferences sharedPreferences;

    public Pref(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean isExtract() {
        return sharedPreferences.getBoolean("isExtract", false);
    }

    public static void setExtract() {
        sharedPreferences.edit().putBoolean("isExtract", true).apply();
    }

    public static void setNotification(String date) {
        sharedPreferences.edit().putString("notification", date).apply();
    }

    public static String getNotification() {
        return sharedPreferences.getString("notification", "");
    }
}
