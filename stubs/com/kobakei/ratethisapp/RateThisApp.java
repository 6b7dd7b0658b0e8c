package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Small working replacement for the rating-prompt library (not served by any registry): a() counts
 * the app's launches; b() asks once for a rating when the count has reached LAUNCHES, and its Rate
 * button opens the app's store page.
 */
public class RateThisApp {
    static final int LAUNCHES = 5;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
    }

    public static void a(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    public static void b(final Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean("asked", false) || prefs.getInt("launches", 0) < LAUNCHES) {
            return;
        }
        prefs.edit().putBoolean("asked", true).apply();
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = context.getPackageName();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                    }
                })
                .setNegativeButton("No, thanks", null)
                .show();
    }
}
