package com.dorrevex.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.StringIds;
import com.dorrevex.android.ViewStyles;

/**
 * Asks the user to rate the app once it has been resumed LAUNCHES_UNTIL_PROMPT times over at least
 * DAYS_UNTIL_PROMPT days. The counters live in the activity's preferences: "later" starts them
 * over, "rate now" and "no" end the asking for good.
 */
public class RateMe implements DialogInterface.OnClickListener {

    static final int LAUNCHES_UNTIL_PROMPT = 10;
    static final int DAYS_UNTIL_PROMPT = 3;
    /**
     * 86,400,000 ms. Three days, DAYS_UNTIL_PROMPT * DAY_MILLIS, is 259,200,000 ms.
     */
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    static final String LAUNCH_COUNT = "rate_me_launch_count";
    static final String FIRST_LAUNCH_TIMESTAMP = "rate_me_first_launch_timestamp";
    static final String DONT_SHOW_AGAIN = "rate_me_dont_show_again";

    private static BaseActivity owner;
    private static AlertDialog dialog;

    /**
     * Counts one launch; the first one also stamps the time the counting started.
     */
    public static void init(BaseActivity activity) {
        // showIfNeeded does nothing until init has stored the activity.
        owner = activity;
        SharedPreferences prefs = activity.prefs;
        // Once the user has rated or declined, launches are no longer counted.
        if (!prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            SharedPreferences.Editor editor = prefs.edit();
            int launchCount = prefs.getInt(LAUNCH_COUNT, 0) + 1;
            editor.putInt(LAUNCH_COUNT, launchCount);
            // Zero means counting has not started yet, so the first counted launch stamps the
            // time.
            if (prefs.getLong(FIRST_LAUNCH_TIMESTAMP, 0L) == 0L) {
                editor.putLong(FIRST_LAUNCH_TIMESTAMP, System.currentTimeMillis());
            }
            editor.commit();
            AppInfo.log("rate_me_launch_count: ", launchCount);
        }
    }

    /**
     * Shows the prompt when it is due, or whenever force is set, unless the user has rated the app
     * or declined; returns true when it was shown.
     */
    public static boolean showIfNeeded(boolean force) {
        boolean res = false;
        // A dialog that is already showing blocks a second one. force skips only the due check,
        // not the user's refusal.
        if (owner != null && (force || isDue()) && !owner.prefs.getBoolean(DONT_SHOW_AGAIN, false)
                && (dialog == null || !dialog.isShowing()) && ViewStyles.canShowDialog()) {
            RateMe listener = new RateMe();
            dialog = new AlertDialog.Builder(owner)
                    .setTitle(AppInfo.getStringById(StringIds.rate_me))
                    .setMessage(AppInfo.getStringById(StringIds.rate_me_please))
                    .setPositiveButton(AppInfo.getStringById(StringIds.rate_me_now), listener)
                    .setNeutralButton(AppInfo.getStringById(StringIds.rate_me_later), listener)
                    .setNegativeButton(AppInfo.getStringById(StringIds.rate_me_not), listener)
                    .create();
            dialog.show();
            res = true;
        }
        return res;
    }

    static boolean isDue() {
        SharedPreferences prefs = owner.prefs;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH_TIMESTAMP, 0L);
        // Both limits must be met, for example 10 launches and at least 3 days since the first
        // one. A missing timestamp is never due.
        return prefs.getInt(LAUNCH_COUNT, 0) >= LAUNCHES_UNTIL_PROMPT
                && firstLaunch != 0L
                && System.currentTimeMillis() - firstLaunch >= DAYS_UNTIL_PROMPT * DAY_MILLIS;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the neutral button resets the counters. Positive and negative both end the asking.
        SharedPreferences.Editor editor = owner.prefs.edit();
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            // Later: counting starts over from this launch
            editor.putInt(LAUNCH_COUNT, 0);
            editor.putLong(FIRST_LAUNCH_TIMESTAMP, System.currentTimeMillis());
        }
        else {
            editor.putBoolean(DONT_SHOW_AGAIN, true);
        }
        // The choice is written before the store page opens, so leaving the app does not lose it.
        editor.commit();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppInfo.openAppStorePage();
        }
    }

}
