package com.dordelix.faketextmessage.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: whether it has been run before and the user's ad consent.
 */
public class Preferences {
    private static final String NAME = "preferences";
    private static final String KEY_FIRST_RUN = "FIRST_RUN";
    private static final String KEY_AD_CONSENT = "AD_CONSENT";

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Android caches the SharedPreferences behind this, so a new wrapper each call is cheap.
     */
    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public boolean isFirstRun() {
        return preferences.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        preferences.edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }

    public boolean getAdConsent() {
        return preferences.getBoolean(KEY_AD_CONSENT, false);
    }

    public void setAdConsent(boolean adConsent) {
        preferences.edit().putBoolean(KEY_AD_CONSENT, adConsent).apply();
    }
}
