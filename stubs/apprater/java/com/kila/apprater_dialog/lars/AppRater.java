// Stand-in for the AppRater dialog library: a small star-rating prompt shown after a few launches.
package com.kila.apprater_dialog.lars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RatingBar;

/** Holds the rating prompt builder. */
public class AppRater {

    /** Launches counted before the prompt first appears. */
    static final int LAUNCHES_UNTIL_PROMPT = 3;
    static final String PREFS = "apprater";
    static final String KEY_LAUNCHES = "launch_count";
    static final String KEY_DONE = "dont_show_again";

    private AppRater() {
    }

    /** Configures and shows the star-rating prompt. */
    public static class StarBuilder {
        private final Context context;
        private final String packageName;
        private int minimumStars = 3;
        private String email;

        public StarBuilder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        /** Keeps the default settings. */
        public StarBuilder showDefault() {
            return this;
        }

        /** Ratings at or above this open the store page; lower ones open an email. */
        public StarBuilder minimumNumberOfStars(int stars) {
            minimumStars = stars;
            return this;
        }

        /** Address for feedback on low ratings. */
        public StarBuilder email(String address) {
            email = address;
            return this;
        }

        /** Counts this launch and shows the prompt once enough launches have passed. */
        public void appLaunched() {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs.getBoolean(KEY_DONE, false)) {
                return;
            }
            int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
            prefs.edit().putInt(KEY_LAUNCHES, launches).apply();
            if (launches >= LAUNCHES_UNTIL_PROMPT && context instanceof Activity
                    && !((Activity) context).isFinishing()) {
                showDialog(prefs);
            }
        }

        private void showDialog(final SharedPreferences prefs) {
            final RatingBar bar = new RatingBar(context);
            bar.setNumStars(5);
            bar.setStepSize(1f);
            new AlertDialog.Builder(context)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy this app, please take a moment to rate it.")
                    .setView(bar)
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean(KEY_DONE, true).apply();
                            if (bar.getRating() >= minimumStars) {
                                open(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageName)));
                            } else if (email != null) {
                                open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                            }
                        }
                    })
                    .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean(KEY_DONE, true).apply();
                        }
                    })
                    .setNeutralButton("Later", null)
                    .show();
        }

        private void open(Intent intent) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Nothing can handle it; the prompt just closes.
            }
        }
    }
}
