/*
 * Robolectric tests of the game screen, MainActivity, with native graphics so that drawn pixels
 * can be read back. play() opens the game from Menu's Play button with a chosen ball, keeps the
 * controller and the ShapeView, and makes a bitmap of the size in the screen fields. frame() then
 * runs one loop turn by hand. The tests read and set private fields through ReflectionHelpers: the
 * ball centre, the hole position, the bumper counts and the remaining time.
 */
package com.ki.tiltaball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	private ActivityController<MainActivity> controller;
	private MainActivity game;
	private MainActivity.ShapeView view;
	private Bitmap screen;

	/** Opens the game from Menu's Play button with the given ball selected in the Shop. */
	private void play(String ball) throws Exception {
		Host.setUp(false);
		Host.data().edit().putString("selected", ball).commit();
		Menu menu = Host.menu();
		Host.tap(menu, R.id.bNew);
		controller = Robolectric.buildActivity(MainActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		game = controller.get();
		view = (MainActivity.ShapeView) ((ViewGroup) game.findViewById(android.R.id.content))
				.getChildAt(0);
		// The bitmap has the game's screen size, so ball coordinates map straight to pixels.
		screen = Bitmap.createBitmap((Integer) field(game, "mWidthScreen"),
				(Integer) field(game, "mHeightScreen"), Bitmap.Config.ARGB_8888);
	}

	/** One turn of ShapeThread's loop: move, then draw. */
	private void frame() {
		view.updateOvalCenter();
		view.onDraw(new Canvas(screen));
	}

	private static Object field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	private int x() {
		return (Integer) field(view, "mXCenter");
	}

	private int y() {
		return (Integer) field(view, "mYCenter");
	}

	@Test
	public void tiltRollsTheBallThatWayAndTheWallBouncesIt() throws Exception {
		play("white");
		SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer reading of 5 on x and 0 on the other axes tilts the ball toward smaller
		// x.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 5f, 0f, 0f }).build());
		// Over 60 frames the loop keeps the smallest x and notes whether x rose again after
		// reaching the left wall at x <= RADIUS, which is the bounce. y must not change, because
		// only x is tilted.
		int startX = x(), startY = y(), minX = startX, prev = startX;
		boolean bounced = false;
		for (int i = 0; i < 60; i++) {
			frame();
			bounced |= minX <= view.RADIUS && x() > prev;
			minX = Math.min(minX, x());
			prev = x();
		}
		assertTrue(minX <= view.RADIUS);
		assertTrue(bounced);
		assertEquals(startY, y());
	}

	@Test
	public void holeRaisesTheLevelAddsTimeAndLaysOutANewHole() throws Exception {
		play("white");
		// remTime is read before the hole is hit, so the expected countdown can be worked out from
		// it.
		long left = (Long) field(field(view, "mThread"), "remTime");
		int[] hole = { (Integer) field(view, "HOLEX"), (Integer) field(view, "HOLEY") };
		// Putting the ball on the hole's centre makes the next frame score it.
		view.setOvalCenter(hole[0], hole[1]);
		frame();
		assertEquals(2, MainActivity.level);
		// Idling runs the posted countdown restart. With 19400 ms left, (19400 + 2500) / 1000
		// shows as 21 seconds.
		Host.idle();
		// The countdown restarts with 2.5 s more than was left.
		assertEquals((left + 2500) / 1000, view.secondsLeft);
		// x * 10000 + y compares both coordinates at once, so the new hole must differ in at least
		// one of them.
		assertNotEquals(hole[0] * 10000 + hole[1],
				(Integer) field(view, "HOLEX") * 10000 + (Integer) field(view, "HOLEY"));
		// At level 2 the new hole comes with no bumpers.
		assertEquals(0, (int) (Integer) field(view, "nRectH") + (Integer) field(view, "nRectV"));
		// Bumpers come from level 4 on; at level 40 each hole lays out up to 6 of each kind.
		MainActivity.level = 40;
		int bumpers = 0;
		// Bumper counts are random, so up to 20 holes are tried at level 40 until one lays out
		// any. The total must then be from 1 to 12.
		for (int i = 0; i < 20 && bumpers == 0; i++) {
			view.setOvalCenter((Integer) field(view, "HOLEX"), (Integer) field(view, "HOLEY"));
			frame();
			bumpers = (Integer) field(view, "nRectH") + (Integer) field(view, "nRectV");
		}
		assertTrue(bumpers > 0 && bumpers <= 12);
	}

	@Test
	public void tapShrinksTheBallUntilTheTimerEndsAndNoBumperIsInTheWay() throws Exception {
		play("white");
		int radius = view.RADIUS;
		// One shrink charge is given, so the tap has one to spend.
		game.shrinks = 1;
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The tap halves the radius and the ball keeps the larger half: a radius of 25 becomes 25
		// - 12 = 13. It also uses up the charge.
		assertEquals(radius - radius / 2, view.RADIUS);
		assertEquals(0, game.shrinks);
		frame();
		assertEquals(radius - radius / 2, view.RADIUS);
		// After three seconds the shrink timer has ended. A horizontal bumper drawn over the ball
		// (slot 0, starting 5 px above and left of the centre, counted once nRectH is 1) still
		// keeps the ball small. Once the count is back to 0, the next frame restores the full
		// radius.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		view.drawHRect(0, x() - 5, y() - 5, x() + 40, y() + 40);
		ReflectionHelpers.setField(view, "nRectH", 1);
		frame();
		assertEquals(radius - radius / 2, view.RADIUS);
		ReflectionHelpers.setField(view, "nRectH", 0);
		frame();
		assertEquals(radius, view.RADIUS);
	}

	@Test
	public void countdownRunningOutEndsTheGameInMidgame() throws Exception {
		play("white");
		// 19 seconds and a frame leave the game running. 3 more seconds, 22 in all, use up the
		// countdown, and the next frame finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		frame();
		assertFalse(game.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		frame();
		assertTrue(game.isFinishing());
		// A finishing activity is paused, stopped and destroyed; that opens no second Midgame.
		controller.pause().stop().destroy();
		Midgame midgame = Host.next(game, Midgame.class);
		// The level was never raised, so the score is 1.
		assertEquals("Score: 1 ", Host.text(midgame, R.id.tvScore));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void leavingWhileTimeRemainsEndsTheGameInMidgame() throws Exception {
		play("white");
		// Pausing while time remains finishes the game and starts Midgame.
		controller.pause();
		assertTrue(game.isFinishing());
		Host.next(game, Midgame.class);
	}

	@Test
	public void theSelectedBallIsDrawnCentredOnItsPosition() throws Exception {
		play("red");
		frame();
		// The pixel at the red ball's centre is pure red.
		assertEquals(Color.RED, screen.getPixel(x(), y()));
		play("eight");
		frame();
		int r = view.RADIUS;
		// The eight ball's picture is a dark disc, scaled to the ball's width.
		int eight = BitmapFactory.decodeResource(game.getResources(), R.drawable.eight)
				.getPixel(32, 32);
		// Pixels 2 inside each edge and at the centre match the picture's middle pixel, while
		// pixels 3 beyond the radius on each side do not. This shows the bitmap is centred on the
		// ball's position.
		for (int dx : new int[] { -r + 2, 0, r - 2 }) {
			assertEquals(eight, screen.getPixel(x() + dx, y()));
		}
		assertNotEquals(eight, screen.getPixel(x() - r - 3, y()));
		assertNotEquals(eight, screen.getPixel(x() + r + 3, y()));
	}
}
