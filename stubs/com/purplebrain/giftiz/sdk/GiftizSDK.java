/*
 * Stand-in for the Giftiz reward SDK, which can't be had here. It reaches no network; a completed
 * mission is only logged.
 */
package com.purplebrain.giftiz.sdk;

import android.app.Activity;
import android.util.Log;

public final class GiftizSDK {

	public static void onResumeMainActivity(Activity activity) {
	}

	public static void onPauseMainActivity(Activity activity) {
	}

	public static void missionComplete(Activity activity) {
		Log.i("GiftizSDK", "Mission complete");
	}
}
