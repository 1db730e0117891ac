/*
 * Counts app opens and offers a store rating once enough opens have been recorded, in a
 * preferences file of its own. OnOpen only raises the counter, and ShowDialog only reads it, so
 * opens must be recorded through OnOpen before ShowDialog can ever show anything. Either button
 * sets ANSWERED, after which ShowDialog always returns at once. Dismissing the dialog without a
 * button leaves ANSWERED false, so a later ShowDialog asks again.
 */
package com.dordelix.faketextmessage.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app in the store, once the app has been opened a few times, until the
 * user has either rated it or declined.
 */
public final class RatingPrompt {
    private static final String NAME = "rating_prompt";
    private static final String KEY_OPENS = "OPENS";
    private static final String KEY_ANSWERED = "ANSWERED";
    /**
     * With 3, opens 0 to 2 return early; the third OnOpen brings the count to 3, which passes the
     * check.
     */
    private static final int OPENS_BEFORE_PROMPT = 3;

    private RatingPrompt() {}

    public static void OnOpen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Reads the stored count, defaulting to 0 on the first call, and writes it back plus one.
        preferences.edit().putInt(KEY_OPENS, preferences.getInt(KEY_OPENS, 0) + 1).apply();
    }

    public static void ShowDialog(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_ANSWERED, false)
                || preferences.getInt(KEY_OPENS, 0) < OPENS_BEFORE_PROMPT) {
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle("Enjoying the app?")
                .setMessage("Please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    // The answer is stored before the store is opened, so the prompt stays
                    // answered whatever the store intent does.
                    preferences.edit().putBoolean(KEY_ANSWERED, true).apply();
                    // The market URI carries this app's own package name, so it points at this
                    // app's store page.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNegativeButton("No thanks", (dialog, which) ->
                        preferences.edit().putBoolean(KEY_ANSWERED, true).apply())
                .show();
    }
}
