/*
 * Tests the rating prompt as Menu and Midgame bring it up. It appears on the third start and again
 * after three more starts once the user picks Later. It never returns after No thanks or Rate now,
 * and Rate now opens the app's store page.
 */
package com.ki.tiltaball;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {

	/** Starts Menu the given number of times; returns the last one. */
	private static Menu startMenu(int times) {
		Menu menu = null;
		for (int i = 0; i < times; i++) {
			// Each build runs the activity through setup, which counts as one start.
			menu = Robolectric.buildActivity(Menu.class).setup().get();
		}
		return menu;
	}

	private static int dialogs() {
		// Shown dialogs add up over the whole test, so the checks compare running totals.
		return ShadowDialog.getShownDialogs().size();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.idle();
	}

	@Test
	public void asksOnTheThirdStartAgainAfterLaterAndNeverAfterNoThanks() throws Exception {
		Host.setUp(false);
		startMenu(2);
		assertEquals(0, dialogs());
		startMenu(1);
		assertEquals(1, dialogs());
		answer(AlertDialog.BUTTON_NEUTRAL);
		startMenu(2);
		// Later reset the count, so two more Menu starts show nothing, and a Midgame start is the
		// third start.
		assertEquals(1, dialogs());
		// Midgame counts the same starts.
		Robolectric.buildActivity(Midgame.class).setup();
		assertEquals(2, dialogs());
		answer(AlertDialog.BUTTON_NEGATIVE);
		startMenu(3);
		assertEquals(2, dialogs());
	}

	@Test
	public void rateNowOpensTheStorePage() throws Exception {
		Host.setUp(false);
		// With my_first_time false, Menu starts no How To, so the next started activity is the
		// store intent.
		Host.data().edit().putBoolean("my_first_time", false).commit();
		Menu menu = startMenu(3);
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ki.tiltaball", store.getDataString());
		startMenu(3);
		// Rate now opted the user out, so three more starts show no second dialog.
		assertEquals(1, dialogs());
	}
}
