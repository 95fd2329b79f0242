/*
 * Tests of the game-over screen. It shows the reached level as the score, keeps the higher of the
 * stored and the new high score, offers Menu or close, and reports reaching level 15 only once.
 */
package com.ki.tiltaball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MidgameTest {

	@Test
	public void showsTheScoreAndStoresOnlyAHigherLevel() throws Exception {
		Host.setUp(false);
		Host.data().edit().putInt("highScore", 10).commit();
		// Level 12 beats the stored 10 and is saved. Level 5 afterwards leaves 12 in place.
		Midgame midgame = Host.gameOver(12);
		assertEquals("Score: 12 ", Host.text(midgame, R.id.tvScore));
		assertEquals("High Score: 12 ", Host.text(midgame, R.id.tvHscore));
		midgame = Host.gameOver(5);
		assertEquals("Score: 5 ", Host.text(midgame, R.id.tvScore));
		assertEquals("High Score: 12 ", Host.text(midgame, R.id.tvHscore));
		assertEquals(12, Host.data().getInt("highScore", 0));
	}

	@Test
	public void playAgainOpensMenuAndCloseCloses() throws Exception {
		Host.setUp(false);
		Midgame midgame = Host.gameOver(3);
		midgame.findViewById(R.id.btnRegame).performClick();
		Intent menu = shadowOf(midgame).peekNextStartedActivity();
		// The Menu intent carries exactly FLAG_ACTIVITY_SINGLE_TOP and no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, menu.getFlags());
		Host.next(midgame, Menu.class);
		assertTrue(midgame.isFinishing());
		midgame = Host.gameOver(3);
		assertFalse(midgame.isFinishing());
		midgame.findViewById(R.id.btnOver).performClick();
		assertTrue(midgame.isFinishing());
	}

	@Test
	public void reachingFifteenCompletesTheMissionOnce() throws Exception {
		Host.setUp(false);
		// Level 14 does not set the mission, and 15 does. A 16 after that adds no second log entry
		// under that tag, so there is exactly one in all.
		Host.gameOver(14);
		assertFalse(Host.data().getBoolean("mission", false));
		Host.gameOver(15);
		assertTrue(Host.data().getBoolean("mission", false));
		Host.gameOver(16);
		assertEquals(1, ShadowLog.getLogsForTag("GiftizSDK").size());
	}
}
