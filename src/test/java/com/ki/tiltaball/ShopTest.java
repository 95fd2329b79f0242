/*
 * Robolectric tests of the Shop opened from Menu. They cover button labels for owned, selected and
 * unowned balls, and purchases that IabHelper either declines or pays after payNextPurchase. They
 * also cover the selection stored as "selected" in the data preferences and used by the game, the
 * premium upgrade, and an offline shop that reads purchases from the data preferences.
 */
package com.ki.tiltaball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import java.util.Collections;

import com.android.vending.billing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * BALLS and NAMES are parallel arrays: the label of BALLS[i] starts with NAMES[i].
	 */
	private static final int[] BALLS = { R.id.btnRed, R.id.btnBlue, R.id.btnGreen, R.id.btnRainbow,
			R.id.btnSoccer, R.id.btnBasket, R.id.btnTennis, R.id.btnOfficial, R.id.btnChampions,
			R.id.btnBeach, R.id.btnEight };
	private static final String[] NAMES = { "Red Ball", "Blue Ball", "Green Ball",
			"Color-Changing Ball", "Soccer Ball", "Basket Ball", "Tennis Ball", "Official Ball",
			"Champion Ball", "Beach Ball", "8-Ball" };

	@Test
	public void opensFromMenuWithOriginalSelectedAndTheRestForSale() throws Exception {
		Shop shop = openShop(true);
		// Loading has finished by the time the shop is returned, so the progress container is not
		// visible.
		assertNotEquals(View.VISIBLE, shop.findViewById(R.id.progressContainer2).getVisibility());
		assertEquals("Original Ball\nSELECTED", Host.text(shop, R.id.btnWhite));
		for (int i = 0; i < BALLS.length; i++) {
			// With no price known, each unowned ball reads its name, then BUY, two tabs and N/A.
			assertEquals(NAMES[i] + "\nBUY\t\tN/A", Host.text(shop, BALLS[i]));
		}
		String ultimate = Host.text(shop, R.id.btnUltimate);
		assertTrue(ultimate, ultimate.contains("BUY") && ultimate.contains("N/A"));
	}

	@Test
	public void unpaidPurchaseLeavesTheBallForSale() throws Exception {
		Shop shop = openShop(true);
		// Without payNextPurchase the purchase fails: the label is unchanged, nothing is saved and
		// an error is logged under the Shop tag.
		Host.tap(shop, R.id.btnRed);
		assertEquals("Red Ball\nBUY\t\tN/A", Host.text(shop, R.id.btnRed));
		// Only what Menu put there.
		assertEquals(Collections.singleton("my_first_time"), Host.data().getAll().keySet());
		assertTrue(ShadowLog.getLogsForTag("Shop").stream()
				.anyMatch(l -> l.msg.contains("Error purchasing")));
	}

	@Test
	public void boughtBallIsSelectedAndDrawnInTheGame() throws Exception {
		Shop shop = openShop(true);
		// payNextPurchase lets the next purchase succeed. The tap then shows a thank-you, stores
		// "soccerball" and relabels the button SELECT, and a second tap selects the ball.
		IabHelper.payNextPurchase();
		Host.tap(shop, R.id.btnSoccer);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thank you for purchasing the soccer ball!", shadowOf(alert).getMessage());
		assertTrue(Host.data().getBoolean("soccerball", false));
		assertEquals("Soccer Ball\nSELECT", Host.text(shop, R.id.btnSoccer));

		Host.tap(shop, R.id.btnSoccer);
		assertEquals("soccer", Host.data().getString("selected", null));
		assertEquals("Soccer Ball\nSELECTED", Host.text(shop, R.id.btnSoccer));
		assertEquals("Original Ball\nSELECT", Host.text(shop, R.id.btnWhite));

		Host.tap(shop, R.id.btnMenuShop);
		Menu menu = Host.next(shop, Menu.class);
		Host.tap(menu, R.id.bNew);
		// The game started from Menu after the selection uses the soccer ball.
		assertTrue(Host.next(menu, MainActivity.class).isSoccerBall);

		Host.tap(menu, R.id.btnShop);
		Shop again = Host.next(menu, Shop.class);
		// Idling lets the reopened shop finish loading before the tap.
		Host.idle();
		Host.tap(again, R.id.btnWhite);
		assertEquals("white", Host.data().getString("selected", null));
		assertEquals("Original Ball\nSELECTED", Host.text(again, R.id.btnWhite));
		assertEquals("Soccer Ball\nSELECT", Host.text(again, R.id.btnSoccer));
	}

	@Test
	public void ultimateUpgradeHidesItsButtonAndCrownsTheMenu() throws Exception {
		Shop shop = openShop(true);
		IabHelper.payNextPurchase();
		Host.tap(shop, R.id.btnUltimate);
		assertTrue(Host.data().getBoolean("ultimateball", false));
		assertNotEquals(View.VISIBLE, shop.findViewById(R.id.btnUltimate).getVisibility());
		Menu menu = Host.menu();
		// After the upgrade, Menu's champion image is the ultimate_only drawable.
		assertEquals(R.drawable.ultimate_only,
				shadowOf(menu.findViewById(R.id.ivChampion).getBackground()).getCreatedFromResId());
	}

	@Test
	public void offlineShopTakesPurchasesFromData() throws Exception {
		// Offline, the "blackball99" key marks the beach ball as owned, while the red ball stays
		// for sale.
		Host.data().edit().putBoolean("blackball99", true).commit();
		Shop shop = openShop(false);
		assertEquals("Beach Ball\nSELECT", Host.text(shop, R.id.btnBeach));
		assertEquals("Red Ball\nBUY\t\tN/A", Host.text(shop, R.id.btnRed));
	}

	@Test
	public void menuButtonGoesBackToMenu() throws Exception {
		Shop shop = openShop(true);
		Host.tap(shop, R.id.btnMenuShop);
		Host.next(shop, Menu.class);
		assertTrue(shop.isFinishing());
	}

	/** Opens the Shop as Menu does, with LoadDataTask run on the calling thread and the billing answered. */
	private static Shop openShop(boolean online) throws Exception {
		Host.setUp(online);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Menu menu = Host.menu();
		Host.tap(menu, R.id.btnShop);
		Shop shop = Host.next(menu, Shop.class);
		Host.idle();
		return shop;
	}

}
