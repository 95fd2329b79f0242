/*
 * Robolectric tests of Menu: the first start sends the player to How To once, the high-score and
 * login texts show both offline and online, the buttons open How To, Shop and the game, the
 * offline leaderboard shows a toast, and the exit button ends the process with status 0.
 */
package com.ki.tiltaball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static Menu open() {
		return Robolectric.buildActivity(Menu.class).setup().get();
	}

	@Test
	public void firstStartOpensHowToOnce() throws Exception {
		Host.setUp(false);
		Menu first = open();
		Host.next(first, Howto.class);
		assertFalse(Host.data().getBoolean("my_first_time", true));
		// my_first_time is now false, so a second Menu starts nothing.
		assertNull(shadowOf(open()).getNextStartedActivity());
	}

	@Test
	public void showsTheLocalHighScoreOfflineAndWhenNotSignedIn() throws Exception {
		Host.setUp(false);
		Host.data().edit().putInt("highScore", 42).commit();
		assertEquals("Your High Score: 42", Host.text(open(), R.id.tvHscore));
		Host.setOnline(true);
		Menu menu = open();
		assertEquals("Your High Score: 42", Host.text(menu, R.id.tvHscore));
		assertEquals("Log in to Facebook to share your score!", Host.text(menu, R.id.tvProfile));
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		Host.setUp(false);
		Menu menu = Host.menu();
		Host.tap(menu, R.id.btnHowto);
		Host.next(menu, Howto.class);
		Host.tap(menu, R.id.btnShop);
		Host.next(menu, Shop.class);
		// How To and Shop open on top of Menu, but Play finishes it.
		assertFalse(menu.isFinishing());
		Host.tap(menu, R.id.bNew);
		Host.next(menu, MainActivity.class);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void leaderboardOfflineSaysNotConnected() throws Exception {
		Host.setUp(false);
		Menu menu = open();
		Host.tap(menu, R.id.btnLeader);
		assertEquals("You are not connected to a network", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@SuppressWarnings("removal")
	public void exitFinishesMenuAndEndsTheProcess() throws Exception {
		Host.setUp(false);
		Menu menu = open();
		// The process's end is caught, so that it does not end the test run.
		final int[] status = { -1 };
		// The manager allows every permission check, so the rest of the run still works, and turns
		// System.exit into an exception that records the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			Host.tap(menu, R.id.bExit);
		} catch (SecurityException expected) {
		} finally {
			// The manager is removed in finally, so later tests run without it even if the tap
			// throws something else.
			System.setSecurityManager(null);
		}
		// status stays -1 if exit was never called.
		assertEquals(0, status[0]);
		assertTrue(menu.isFinishing());
	}
}
