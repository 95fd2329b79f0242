/*
 * Robolectric tests of the Facebook features reached from Menu and Midgame: logging in and out
 * with the auth button, keeping the local and posted high scores in step, the leaderboard's login,
 * friends-permission and ordering rules, its handling of an abandoned or failed score request, and
 * sharing a story. Each test starts online through Host.setUp(true). Scores are seeded into, and
 * read back from, the preferences that fb() opens, as score_<id> and name_<id>. Tests that call no
 * setAccount log in as id 1, as their checks on score_1 show.
 */
package com.ki.tiltaball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/**
	 * A plain Instrumentation runs single lifecycle steps without Robolectric running the queued
	 * tasks in between.
	 */
	private final Instrumentation instrumentation = new Instrumentation();

	@Before
	public void online() throws Exception {
		Host.setUp(true);
	}

	@Test
	public void loginTakesHigherFacebookScoreAndSignedInMenuGreetsByName() {
		// Account 7, named Ann, is set before Menu is built, so the later login signs in as her.
		Session.setAccount(Host.context(), "7", "Ann");
		seed("7", "Ann", 90);
		// The local best of 40 is below the seeded 90, so login copies the higher score into
		// highScore (90) and leaves the posted 90 as it is.
		Host.data().edit().putInt("highScore", 40).commit();
		Menu menu = Host.menu();
		shows(menu, "Log in to Facebook to share your score!", "Your High Score: 40");
		Host.tap(menu, R.id.authButton);
		shows(menu, "Welcome Ann!", "FB High Score: 90");
		assertEquals(90, Host.data().getInt("highScore", 0));
		assertEquals(90, fb().getInt("score_7", 0));
		// A newly built Menu shows the same signed-in texts, so the login outlives the activity.
		shows(Host.menu(), "Welcome Ann!", "FB High Score: 90");
	}

	@Test
	public void loginPostsHigherLocalScoreAndLogoutShowsIt() {
		seed("1", "Player", 90);
		// This time the local 120 beats the posted 90, so login posts 120 in its place.
		Host.data().edit().putInt("highScore", 120).commit();
		Menu menu = Host.menu();
		Host.tap(menu, R.id.authButton);
		shows(menu, "Welcome Player!", "FB High Score: 120");
		assertEquals(120, fb().getInt("score_1", 0));
		// A second tap on the same button logs out. The logged-out texts differ from the startup
		// ones checked in the first test: "facebook" is lower case and the score line has no
		// "Your".
		Host.tap(menu, R.id.authButton);
		shows(menu, "Log in to facebook to share your high score!", "High Score: 120");
		assertTrue(Session.getActiveSession().isClosed());
	}

	@Test
	public void newHighScoreOnGameOverIsPostedWhileSignedIn() {
		Host.data().edit().putInt("highScore", 12).commit();
		Host.tap(Host.menu(), R.id.authButton);
		// Level 15 beats the stored 12 while signed in, so Midgame both shows 15 and posts it. The
		// trailing space is part of Midgame's text.
		Midgame game = Host.gameOver(15);
		assertEquals("High Score: 15 ", Host.text(game, R.id.tvHscore));
		assertEquals(15, fb().getInt("score_1", 0));
	}

	@Test
	public void leaderboardNeedsLoginAndFriendsThenListsScoresHighestFirst() {
		Session.setAccount(Host.context(), "3", "Pat");
		Menu menu = Host.menu();
		// Before login the leaderboard button only shows a toast.
		Host.tap(menu, R.id.btnLeader);
		assertEquals("You need to log in to facebook to access leaderboard", toast());
		Host.tap(menu, R.id.authButton);
		Host.tap(menu, R.id.btnLeader);
		// Once logged in but without the friends permission, no board starts yet. A dialog asks
		// first, and its positive button grants user_friends.
		assertNull(shadowOf(menu).peekNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(Session.getActiveSession().isPermissionGranted("user_friends"));
		// No scores are seeded yet, so the board finishes at once with RESULT_CANCELED.
		LeaderboardActivity empty = leaderboard(menu);
		assertTrue(empty.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
		// Android hands the board's result back to Menu, which shows it.
		shadowOf(menu).receiveResult(new Intent(menu, LeaderboardActivity.class),
				shadowOf(empty).getResultCode(), shadowOf(empty).getResultIntent());
		// Menu turns the board's cancel into the no-scores error toast.
		assertEquals(empty.getString(R.string.error_no_scores), toast());
		// Stored in id order, so the board must sort them.
		seed("1", "Other", 10);
		seed("2", "Friend", 30);
		seed("3", "Pat", 50);
		// Scores 10, 30 and 50, stored under ids 1, 2 and 3, come back ranked highest first, each
		// row giving rank and name, then the score.
		assertEquals(Arrays.asList("1. Pat", "Score: 50", "2. Friend", "Score: 30", "3. Other", "Score: 10"),
				rows(leaderboard(menu)));
	}

	@Test
	public void leaderboardLeftBeforeItsAnswerIsUntouchedAndAFailedRequestClosesItWithTheError() {
		seed("1", "Player", 10);
		Menu menu = Host.menu();
		Host.tap(menu, R.id.authButton);
		Host.tap(menu, R.id.btnLeader);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The first board is torn down while its request is still open. The idle that follows lets
		// the answer arrive for a destroyed activity, and the test only needs this to finish
		// without an exception.
		LeaderboardActivity left = requested(menu);
		instrumentation.callActivityOnPause(left);
		instrumentation.callActivityOnStop(left);
		instrumentation.callActivityOnDestroy(left);
		Host.idle();
		LeaderboardActivity failed = requested(menu);
		// Closing the session while the second board's request is open makes the request fail. The
		// board then finishes with RESULT_CANCELED and an "error" extra that mentions an open
		// session.
		Session.getActiveSession().closeAndClearTokenInformation();
		Host.idle();
		assertTrue(failed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
		String error = shadowOf(failed).getResultIntent().getStringExtra("error");
		assertTrue(error, error.contains("open session"));
	}

	@Test
	public void shareNeedsAnOpenSessionAndPostsTheStory() {
		Midgame game = Host.gameOver(0);
		Host.tap(game, R.id.btnShare);
		// The Midgame was built with no session, so the first share shows a toast about the
		// official app.
		assertTrue(toast(), toast().contains("logged in using the official Facebook app"));
		Menu menu = Host.menu();
		Host.tap(menu, R.id.authButton);
		Host.tap(game, R.id.btnShare);
		// After Menu's login the share posts and shows the story id in a toast. After logging out,
		// the share asks for a login instead.
		assertEquals("Posted story, id: 1_1", toast());
		Host.tap(menu, R.id.authButton);
		Host.tap(game, R.id.btnShare);
		assertEquals("You need to login to Facebook to share your score", toast());
	}

	private static SharedPreferences fb() {
		return Host.context().getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
	}

	private static void seed(String id, String name, int score) {
		fb().edit().putInt("score_" + id, score).putString("name_" + id, name).commit();
	}

	/**
	 * Taps the leaderboard button, starts the board from Menu's intent and lets its request and
	 * its answer run to the end.
	 */
	private static LeaderboardActivity leaderboard(Menu menu) {
		Host.tap(menu, R.id.btnLeader);
		LeaderboardActivity board = Host.next(menu, LeaderboardActivity.class);
		Host.idle();
		return board;
	}

	/**
	 * The board that Menu opens, resumed with its score request sent and not yet answered. The
	 * steps go through Instrumentation because Robolectric's controller runs every posted task
	 * after each step, the answer included.
	 */
	private LeaderboardActivity requested(Menu menu) {
		Host.tap(menu, R.id.btnLeader);
		LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class,
				shadowOf(menu).getNextStartedActivity()).create().start().get();
		instrumentation.callActivityOnResume(board);
		// The fragments resume in the next task, which sends the request.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// A visible progress container shows that the answer has not been handled yet.
		assertEquals(View.VISIBLE, board.findViewById(R.id.progressContainer).getVisibility());
		return board;
	}

	private static void shows(Menu menu, String welcome, String score) {
		assertEquals(welcome, Host.text(menu, R.id.tvProfile));
		assertEquals(score, Host.text(menu, R.id.tvHscore));
	}

	private static String toast() {
		// String.valueOf gives "null" when no toast was shown, so callers such as contains() fail
		// the assertion instead of throwing a NullPointerException.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Each row's two texts: "<rank>. <name>", then "Score: N". */
	private static List<String> rows(Activity board) {
		// Looks at the LinearLayout children of each row and skips the row's other children. Each
		// LinearLayout must be vertical, and its text views give the row's lines in order.
		ViewGroup container = board.findViewById(R.id.scoreboardContainer);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) container.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (row.getChildAt(j) instanceof LinearLayout) {
					LinearLayout lines = (LinearLayout) row.getChildAt(j);
					assertEquals(LinearLayout.VERTICAL, lines.getOrientation());
					for (int k = 0; k < lines.getChildCount(); k++)
						texts.add(((TextView) lines.getChildAt(k)).getText().toString());
				}
			}
		}
		return texts;
	}
}
