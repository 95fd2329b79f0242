/*
 * Counts app starts and keeps the time of the first start in a private preferences file;
 * showRateDialogIfNeeded then asks the user to rate the app once the whole days since that first
 * start reach config.installDays or the start count reaches config.launchTimes. Each onStart call
 * adds one to the count that the check reads. "Rate now" and "No thanks" both set the opt-out
 * flag, so the dialog never returns. "Later" removes the first-start time and the count, so both
 * thresholds start again from zero.
 */
package com.ki.tiltaball;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been used for a while: when the days since the first
 * start or the number of starts reach the config's numbers, unless the user said no.
 */
public class RateThisApp {
	private static final String PREFS = "RateThisApp";
	private static final String KEY_FIRST_START = "first_start";
	private static final String KEY_STARTS = "starts";
	private static final String KEY_OPT_OUT = "opt_out";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * The default thresholds are three days or three starts. init replaces them for every later
	 * check.
	 */
	private static Config config = new Config(3, 3);

	public static class Config {
		final int installDays;
		final int launchTimes;

		public Config(int installDays, int launchTimes) {
			this.installDays = installDays;
			this.launchTimes = launchTimes;
		}
	}

	public static void init(Config config) {
		RateThisApp.config = config;
	}

	/**
	 * Stores the date of the first start and counts the starts.
	 */
	public static void onStart(Context context) {
		SharedPreferences prefs = prefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the very first start writes the timestamp, so later starts keep the original date.
		if (!prefs.contains(KEY_FIRST_START)) {
			editor.putLong(KEY_FIRST_START, System.currentTimeMillis());
		}
		editor.putInt(KEY_STARTS, prefs.getInt(KEY_STARTS, 0) + 1);
		editor.commit();
	}

	public static void showRateDialogIfNeeded(final Context context) {
		final SharedPreferences prefs = prefs(context);
		// With no stored first start the default is now, so days is 0 and only the start count can
		// bring up the dialog. Integer division drops part days: 4.5 days is 388800000 / 86400000
		// = 4, which meets the default of 3.
		long days = (System.currentTimeMillis()
				- prefs.getLong(KEY_FIRST_START, System.currentTimeMillis())) / DAY_MILLIS;
		// The dialog is skipped when the user opted out, or while both thresholds are still unmet,
		// so reaching either one is enough. With the defaults, 3 starts on day 0 give 0 < 3 but
		// not 3 < 3, so it shows.
		if (prefs.getBoolean(KEY_OPT_OUT, false)
				|| (days < config.installDays && prefs.getInt(KEY_STARTS, 0) < config.launchTimes)) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + context.getPackageName())));
						// Rating also sets the opt-out flag, so the dialog is not shown again
						// after the store opens.
						prefs.edit().putBoolean(KEY_OPT_OUT, true).commit();
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Starts counting again from now.
						prefs.edit().remove(KEY_FIRST_START).remove(KEY_STARTS).commit();
					}
				})
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_OPT_OUT, true).commit();
					}
				}).show();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
