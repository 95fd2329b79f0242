/*
 * Stand-in for the ad network's full-screen ad, which can't be had here: no ad ever loads.
 */
package com.google.android.gms.ads;

public final class InterstitialAd {

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
