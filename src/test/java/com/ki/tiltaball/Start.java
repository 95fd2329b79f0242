package com.ki.tiltaball;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: `mvn -q test -Dtest=Start` launches Splash in Robolectric as Android's launcher would,
 * lets its three seconds pass, lands on Menu and prints what Menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Launches Splash as Android's launcher does. */
	static ActivityController<Splash> open() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(Host.context(), Splash.class.getName());
		return Robolectric.buildActivity(Splash.class, launcher).setup();
	}

	/** Lets the splash's timer run and returns the Menu it opens. */
	static Menu awaitMenu(ActivityController<Splash> splash) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(splash.get()).peekNextStartedActivity() == null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Host.idle();
		}
		Menu menu = Host.next(splash.get(), Menu.class);
		// Menu covers the splash, which pauses it.
		splash.pause();
		return menu;
	}

	@Test
	public void app() throws Exception {
		Host.setUp(false);
		Menu menu = awaitMenu(open());
		System.out.println("Menu shows:");
		print(menu.findViewById(R.id.rL1));
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
