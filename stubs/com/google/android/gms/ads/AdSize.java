/*
 * Stand-in for the ad network's banner sizes (see AdView).
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
