/*
 * Checks that the How To screen shows one AdView banner normally and none once the "ultimateball"
 * upgrade is stored, and that its menu button starts Menu and finishes How To.
 */
package com.ki.tiltaball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowtoTest {

	/**
	 * Counts only the direct children of the rLhowto layout that are AdViews.
	 */
	private static int banners(Howto howto) {
		ViewGroup layout = (ViewGroup) howto.findViewById(R.id.rLhowto);
		int n = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			n += layout.getChildAt(i) instanceof AdView ? 1 : 0;
		}
		return n;
	}

	@Test
	public void showsABannerAndItsMenuButtonReturns() throws Exception {
		Host.setUp(false);
		Howto howto = Robolectric.buildActivity(Howto.class).setup().get();
		assertEquals(1, banners(howto));
		howto.findViewById(R.id.btnMenuHowto).performClick();
		Host.next(howto, Menu.class);
		assertTrue(howto.isFinishing());
	}

	@Test
	public void premiumShowsNoBanner() throws Exception {
		Host.setUp(false);
		Host.data().edit().putBoolean("ultimateball", true).commit();
		assertEquals(0, banners(Robolectric.buildActivity(Howto.class).setup().get()));
	}
}
