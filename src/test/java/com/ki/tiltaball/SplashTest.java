/*
 * Two Robolectric tests of Splash. Without the "ultimateball" flag, Splash plays its sound, starts
 * nothing at once, hands over to Menu only after at least three seconds and finishes itself. With
 * the flag in Host's data, it finishes during create, plays nothing and goes straight to Menu.
 */
package com.ki.tiltaball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashPlaysItsSoundAndOpensMenuAfterThreeSeconds() throws Exception {
		Host.setUp(false);
		// Read before open() so the 3000 ms check covers the whole real-time wait in awaitMenu.
		long started = System.currentTimeMillis();
		ActivityController<Splash> splash = Start.open();
		assertTrue(splash.get().ourSong.isPlaying());
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
		Menu menu = Start.awaitMenu(splash);
		assertTrue(System.currentTimeMillis() - started >= 3000);
		assertEquals("Your High Score: 0", Host.text(menu, R.id.tvHscore));
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void premiumOpensMenuAtOnce() throws Exception {
		Host.setUp(false);
		Host.data().edit().putBoolean("ultimateball", true).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).create().get();
		assertTrue(splash.isFinishing());
		assertNull(splash.ourSong);
		Host.next(splash, Menu.class);
	}
}
