/*
 * Stores the session token in the app-private shared preferences file "session"; the drawer menu
 * treats any non-empty token as signed in.
 */
package com.zentetix.miacore.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's session token.
 */
public class SessionProvider {

    private static final String PREFERENCES_NAME = "session";
    private static final String KEY_TOKEN = "session_token";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the session token, or "" when signed out
     */
    public static String getSessionToken(Context context) {
        return preferences(context).getString(KEY_TOKEN, "");
    }

    public static void setSessionToken(Context context, String token) {
        // apply writes to disk in the background, but a read right after sees the new value;
        // storing "" or null makes the getter return "" again.
        preferences(context).edit().putString(KEY_TOKEN, token).apply();
    }
}
