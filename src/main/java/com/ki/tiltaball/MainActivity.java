/*
 * Runs a tilt-controlled ball game: accelerometer readings stored by the activity drive a ball
 * that a render thread moves and draws on a SurfaceView until a countdown runs out. Each frame,
 * ShapeThread calls updateOvalCenter, which bounces the ball off screen edges and obstacle
 * rectangles, integrates velocity and position, and checks whether the ball reached the hole; it
 * then calls onDraw with a locked canvas. Reaching the hole raises the level, adds time, rebuilds
 * random obstacles and may grant a shrink that a touch spends. The screen size must be stored in
 * initialize before ShapeView is built, because the view's field initializers read it. When time
 * reaches zero, endGame opens Midgame and finishes the activity.
 */
package com.ki.tiltaball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity-side state: the inner view and thread read mAx, mAy, shrinks, firstTouch and the ball
 * flags directly from here.
 */
public class MainActivity extends Activity implements SensorEventListener,
		View.OnTouchListener, View.OnClickListener {
	SoundPool sp;
	/**
	 * Static, so every instance shares it; ShapeView's constructor resets score and level at the
	 * start of each game.
	 */
	public static int score = 0;
	/**
	 * Raised by one per hole in checkGameState; it also sets how many obstacles and how much edge
	 * bounce a level gets.
	 */
	public static int level = 1;
	public static int width;
	public static int height;
	/**
	 * Set once level reaches 101 and read by endGame to choose the win sound over the game-over
	 * sound.
	 */
	public static boolean trueChampion = false;

	/**
	 * SoundPool sample ids in fixed slots: 1 hole, 3 shrink and expand, 4 tick, 5 game over, 7
	 * win; other slots stay 0.
	 */
	private int[] soundIds;

	private ShapeView mShapeView;

	private SensorManager mSensorManager;
	private Sensor mAccelerometer;// (Acceleration vector, sensor readout)
	private float mAx; // x-axis acceleration
	private float mAy; // y-axis acceleration

	// acceleration might made by tilting
	private final float FACTOR_FRICTION = 0.4f; // to prevent from scooping from
												// flat surface
	private final float GRAVITY = 9.8f; // gravitational acceleration
	/**
	 * Fixed step per frame used in both the velocity and position updates, so ball speed follows
	 * the frame rate rather than elapsed time.
	 */
	private final float mDeltaT = 0.5f;

	/**
	 * Screen size in pixels, read in initialize; ShapeView derives ball radius, obstacle sizes and
	 * hole margin from these.
	 */
	private int mWidthScreen;
	private int mHeightScreen;

	/**
	 * True while the ball is shrunk; blocks another shrink until checkExpandBall clears it.
	 */
	public boolean firstTouch = false;
	/**
	 * Shrinks banked: a hole grants one with 25 percent chance and each qualifying touch-down
	 * spends one.
	 */
	public int shrinks;

	// image stuff
	public boolean isRedSelect, isBlueSelect, isGreenSelect, isSoccerBall,
			isBasketBall, isRainbowSelect, isOfficialBall, isTennisBall,
			isBallOfChampions;

	/**
	 * checkSelected sets at most one of these flags through its else-if chain, and every later
	 * branch on ball type tests them in turn.
	 */
	public boolean isBeachBall, is8Ball;
	// selected ball
	public Ball soccer, basket, official, tennis, champions, beach, eight;
	public int nWidth, nHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locking the screen in portrait orientation; the sensor handling
		// assumes this orientation.

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before setContentView, as window feature requests require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// hiding the status bar on the top
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Readings arrive on the main thread and only overwrite mAx and mAy; the render thread
		// picks them up on its next step.
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		// Must precede setContentView, since it creates mShapeView.
		initialize();

		setContentView(mShapeView);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		initialize();
	}

	public void initialize() {

		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();

		display.getSize(size);

		mWidthScreen = size.x;

		mHeightScreen = size.y;

		shrinks = 0;

		// ShapeView's field initializers read mWidthScreen and mHeightScreen, so both must be
		// stored above before this constructor runs; otherwise radius, obstacle sizes and hole
		// margin would all be 0.
		mShapeView = new ShapeView(this);
		// Starts the ball 20 pixels right of and below the screen center; on a 1080 by 1776 screen
		// that is (560, 908).
		mShapeView.setOvalCenter((int) ((mWidthScreen * 0.5) + 20),
				(int) (mHeightScreen * 0.5 + 20));

	}

	@Override
	public void onAccuracyChanged(Sensor s, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent e) {
		mAx = e.values[0];// acceleration along the x-axis
		mAy = e.values[1];// acceleration along the y-axis
		// z is the reading across the screen; both planar readings are scaled by 1 - abs(z) * 0.4
		// / 9.8, and signum times abs keeps the sign. Lying flat with z = 9.8 the factor is 0.6,
		// so x = 2 becomes 1.2; held upright with z = 0 the readings pass unchanged.
		float mAz = e.values[2];

		// GRAVITY =9.8m/s^2 (force applied by a mass m under Earth’s gravity)

		mAx = Math.signum(mAx) * Math.abs(mAx)
				* (1 - Math.abs(mAz) * FACTOR_FRICTION / GRAVITY);
		mAy = Math.signum(mAy) * Math.abs(mAy)
				* (1 - Math.abs(mAz) * FACTOR_FRICTION / GRAVITY);

	}

	@Override
	protected void onResume() {

		super.onResume();
		// resume listening to sensor events.

		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	protected void onPause() {

		// on pause, stop listening to sensor events.

		super.onPause();

		// While time remained, the SoundPool is released and pausing leaves for Midgame. An
		// ended game has already started Midgame in endGame. Pausing always finishes this activity.
		if (mShapeView.secondsLeft > 0) {
			try {
				// Any exception here is ignored so the Midgame start and finish below still run.
				sp.release();
			} catch (Exception e) {

			}

			Intent myIntent = new Intent(this, Midgame.class);

			startActivity(myIntent);
		}

		finish();

		// Stops sensor delivery; the listener was registered in onCreate and again in onResume.
		mSensorManager.unregisterListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown and the last bump sound's player go with the game.
		mShapeView.mThread.mCountDownTimer.cancel();
		if (mShapeView.FXPlayer != null) {
			mShapeView.FXPlayer.release();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a fresh press counts, and only when a shrink is banked and the ball is not already
		// shrunk.
		if (event.getAction() == MotionEvent.ACTION_DOWN && shrinks > 0
				&& !firstTouch) {
			if (isSoccerBall) {
				// Bitmap balls are rescaled to bmWidth / 2; painted balls have no bitmap and
				// shrink through RADIUS alone.
				Bitmap bm = soccer.getBitmap();

				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, mShapeView.bmWidth / 2,
						mShapeView.bmWidth / 2, true);
				soccer.setBitmap(bm);
			} else if (isBasketBall) {
				Bitmap bm = basket.getBitmap();
			
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, mShapeView.bmWidth / 2,
						mShapeView.bmWidth / 2, true);
				basket.setBitmap(bm);
			} else if (isOfficialBall) {
				Bitmap bm = official.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, mShapeView.bmWidth / 2,
						mShapeView.bmWidth / 2, true);
				official.setBitmap(bm);
			} else if (isBeachBall) {
				Bitmap bm = beach.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, mShapeView.bmWidth / 2,
						mShapeView.bmWidth / 2, true);
				beach.setBitmap(bm);
			} else if (isTennisBall) {
				Bitmap bm = tennis.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, mShapeView.bmWidth / 2,
						mShapeView.bmWidth / 2, true);
				tennis.setBitmap(bm);
			} else if (is8Ball) {
				Bitmap bm = eight.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, mShapeView.bmWidth / 2,
						mShapeView.bmWidth / 2, true);
				eight.setBitmap(bm);
			} else if (isBallOfChampions) {
				Bitmap bm = champions.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, mShapeView.bmWidth / 2,
						mShapeView.bmWidth / 2, true);
				champions.setBitmap(bm);
			}
			// Halves RADIUS by counting down originalRADIUS / 2 steps: with 50 the loop runs 25
			// times leaving 25; with 51 it also runs 25 times leaving 26. onDraw builds the
			// collision box from RADIUS, so the smaller ball also collides as smaller.
			double y = mShapeView.originalRADIUS / 2;
			for (int i = 0; i < y; i++) {
				mShapeView.RADIUS--;
			}

			firstTouch = true;
			shrinks--;
			// Starts the three-second timer after which checkExpandBall may restore the size.
			mShapeView.shrinkTimer();
			// The event is reported as not consumed in both branches.
			return false;
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	/**
	 * Render loop thread. mRun is static, so setRunning on any instance starts or stops every loop
	 * that checks it.
	 */
	public static class ShapeThread extends Thread {
		private SurfaceHolder mSurfaceHolder;
		ShapeView mShapeView;

		public static boolean mRun = false;

		public ShapeThread(SurfaceHolder surfaceHolder, ShapeView shapeView) {
			this.mSurfaceHolder = surfaceHolder;
			this.mShapeView = shapeView;
		}

		public void setRunning(boolean running) {
			mRun = running;
		}

		public SurfaceHolder getSurfaceHolder() {
			return mSurfaceHolder;
		}

		/**
		 * Created and restarted only from the UI thread, because CountDownTimer posts through a
		 * Handler on the creating thread's Looper and the render thread has none.
		 */
		CountDownTimer mCountDownTimer;
		/**
		 * Exact milliseconds left, overwritten on each tick; checkGameState restarts the timer
		 * from it.
		 */
		long remTime = 20000;
		long countdownPeriod;

		/**
		 * Replaces mCountDownTimer with a new started timer of remTime + timeBonus ms; callers
		 * cancel the old one first. With 9400 ms left and a 2500 bonus the new timer runs 11900
		 * ms.
		 */
		private void createCountDownTimer(long remTime, long timeBonus) {

			// Fires every second. remTime keeps the exact milliseconds left, and secondsLeft keeps
			// the whole seconds shown.
			mCountDownTimer = new CountDownTimer(remTime + timeBonus, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

					ShapeThread.this.remTime = millisUntilFinished;
					// Whole seconds by integer division: 2999 ms shows 2.
					mShapeView.secondsLeft = millisUntilFinished / 1000;

				}

				@Override
				public void onFinish() {
					mShapeView.secondsLeft = 0;
				}

			}.start();
		}

		@Override
		public void run() {
			Canvas c;
			// Each pass moves the ball, then draws; onDraw sets mRectF from the new center, and
			// the next pass's obstacle checks read it.
			while (mRun) {

				mShapeView.updateOvalCenter();
				c = new Canvas();
				try {
					// lockCanvas returns null when the surface is not ready; the finally posts
					// only a canvas that was actually locked.
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						try {
							// A NullPointerException while drawing is printed and the loop goes on
							// to the next frame.
							mShapeView.onDraw(c);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				} finally {

					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}

			}
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Game state, physics, collision, sounds and drawing for one game, driven by ShapeThread and
	 * reading the activity's screen size, sensor values, ball flags and shrink state.
	 */
	public class ShapeView extends SurfaceView implements SurfaceHolder.Callback {

		/**
		 * Sizes scale with the screen: on 1080 by 1776 pixels RADIUS is 50, vertical obstacles are
		 * 100 by 200, horizontal ones 200 by 100, and holeMod is 15.
		 */
		public int RADIUS = (int) (mWidthScreen / 21.6);
		/**
		 * Hole center; the ball scores when its center is within originalRADIUS + holeMod of it on
		 * both axes.
		 */
		private int HOLEX = 200, HOLEY = 200;
		/**
		 * Share of speed kept after hitting a screen edge; setLevel raises it with the level.
		 */
		private float FACTOR_BOUNCEBACK = 0.5f;
		private float mVx;
		private float mVy;
		// rectV[n][2]
		private int rectVWidth = (int) (mWidthScreen / 10.8);
		private int rectVHeight = (int) (mHeightScreen / 8.88);
		private int rectHWidth = (int) (mWidthScreen / 5.4);
		private int rectHHeight = (int) (mHeightScreen / 17.76);
		private final Paint paint2, holePaint, textPaint;// rectangle,
															// hole

		private final Paint mPaint;// ball
		private int selectedColor;
		public boolean firstDraw;
		/**
		 * RADIUS before any shrink; hole size and obstacle clearance use this value, so they stay
		 * fixed while the ball is shrunk.
		 */
		public int originalRADIUS;
		/**
		 * Full bitmap side, twice originalRADIUS; a shrunk ball is drawn at half this.
		 */
		private int bmWidth;
		private ShapeThread mThread;
		private int mXCenter, mYCenter;
		/**
		 * Ball's bounding box, set in onDraw from the center and current RADIUS; obstacle checks
		 * in the next physics step read it.
		 */
		private RectF mRectF;
		/**
		 * Top-left corners of the obstacles; the Path and Region arrays have 10 slots, and
		 * checkGameState caps each count at 6.
		 */
		private int[][] rectV;
		private int[][] rectH;
		private Path[] hRect;
		private Path[] vRect;
		private Region[] hReg;
		private Region[] vReg;
		/**
		 * Whole seconds shown on screen; timer ticks write it, and checkGameState adds a bonus
		 * that the next tick overwrites.
		 */
		public long secondsLeft;
		/**
		 * remTime recorded when the last hole restarted the timer; checkGameState compares it with
		 * secondsLeft.
		 */
		long timeDif;
		private RectF intersection;
		private int nRectH, nRectV;
		private int colorR, colorG, colorB;
		/**
		 * Extra margin around the hole, 1/72 of the screen width.
		 */
		public int holeMod = mWidthScreen / 72;
		boolean newlevel;
		boolean isBitmap = false;
		int clear = 100;
		int clearance = RADIUS;
		/**
		 * Share of speed kept when bouncing off an obstacle, the same at every level.
		 */
		float OBS_BOUNCEBACK = .6f;
		boolean shrinkDone = false;
		CountDownTimer shrinkTimer;
		/**
		 * Set once the tick sound starts, so onDraw plays it only once while under 4 s remain.
		 */
		boolean tickFlag = false;
		MediaPlayer FXPlayer;
		int streamIdTick;
		/**
		 * Set by the SoundPool load listener; the SoundPool play methods do nothing until it is
		 * true.
		 */
		private boolean loaded = false;

		Region clip;
		Path path1;
		Region region1;

		public ShapeView(Context context) {
			super(context);
			getHolder().addCallback(this);
			mThread = new ShapeThread(getHolder(), this);
			setFocusable(true);
			newlevel = true;
			originalRADIUS = RADIUS;
			bmWidth = originalRADIUS * 2;
			intersection = new RectF();
			int MY_DIP_VALUE = 22;

			// 22 dp converted to pixels for the HUD text.
			int myTextSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, MY_DIP_VALUE, getResources()
							.getDisplayMetrics());

			paint2 = new Paint();
			paint2.setColor(getResources().getColor(R.color.CadetBlue));
			paint2.setStyle(Paint.Style.FILL);
			holePaint = new Paint();
			holePaint.setColor(Color.YELLOW);
			holePaint.setStyle(Paint.Style.FILL);
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/gulim.ttc");
			textPaint = new Paint();
			textPaint.setColor(R.color.DarkBlue);
			textPaint.setTypeface(tf);

			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextSize(myTextSize);
			mPaint = new Paint();

			// Runs after mPaint exists and bmWidth is set, since it configures the paint and
			// scales bitmaps to bmWidth.
			checkSelected();

			loadSounds(context);

			rectV = new int[255][2];
			rectH = new int[255][2];
			hRect = new Path[10];
			vRect = new Path[10];
			hReg = new Region[10];
			vReg = new Region[10];
			nRectH = 0;
			nRectV = 0;
			mRectF = new RectF();

			// initial settings!

			level = 1;
			// Each new view starts a new game at level 1 with score 0.
			score = 0;

			// The first hole sits at half the width and three quarters down; the nudges below move
			// it by RADIUS only when that spot lies within RADIUS + holeMod of an edge. On 1080 by
			// 1776 it stays at (540, 1332).
			HOLEX = mWidthScreen / 2;
			HOLEY = 3 * mHeightScreen / 4;

			if (HOLEX < RADIUS + holeMod) {
				HOLEX += RADIUS;
			} else if (HOLEX > mWidthScreen - RADIUS - holeMod) {
				HOLEX -= RADIUS;
			}
			if (HOLEY < RADIUS + holeMod) {
				HOLEY += RADIUS;
			} else if (HOLEY > mHeightScreen - RADIUS - holeMod) {
				HOLEY -= RADIUS;
			}
			// randomize background color

			colorR = (int) (Math.random() * 254);
			// Each channel is drawn from 0 to 253 and lifted by 127 when below 127, so it lands in
			// 127 to 253; a draw of 40 becomes 167. The background therefore stays light behind
			// the black text.
			if (colorR < 127) {
				colorR += 127;
			}
			colorG = (int) (Math.random() * 254);
			if (colorG < 127) {
				colorG += 127;
			}
			colorB = (int) (Math.random() * 254);
			if (colorB < 127) {
				colorB += 127;
			}
			textPaint.setColor(Color.BLACK);

			// The first game gets 21000 ms; holes extend it later through createCountDownTimer.
			mThread.createCountDownTimer(21000, 0);

			clip = new Region(0, 0, mWidthScreen, mHeightScreen);
			path1 = new Path();
			path1.addCircle(mWidthScreen / 2, mHeightScreen / 2, RADIUS,
					Path.Direction.CW);
			region1 = new Region();
			region1.setPath(path1, clip);
		}

		public void loadSounds(Context context) {
			// Ten simultaneous streams on the music stream; sample ids go into fixed slots of
			// soundIds.
			sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			soundIds = new int[10];
			soundIds[1] = sp.load(context, R.raw.hole, 1);
			soundIds[3] = sp.load(context, R.raw.shrink, 1);
			soundIds[4] = sp.load(context, R.raw.tick, 2);
			soundIds[5] = sp.load(context, R.raw.gameover, 1);

			// The listener sets loaded on each completion without checking sampleId or status.
			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId,
						int status) {

					loaded = true;
				}
			});
			soundIds[7] = sp.load(context, R.raw.opera, 2);
		}

		public void checkSelected() {

			SharedPreferences sharedPreferences = getSharedPreferences("data",
					Context.MODE_PRIVATE);

			// Comparison ignores case; a value matching no branch gets the white painted ball
			// below.
			final String selected = sharedPreferences.getString("selected",
					"white");

			if (selected.equalsIgnoreCase("red")) {
				isRedSelect = true;
			} else if (selected.equalsIgnoreCase("blue")) {
				isBlueSelect = true;
			} else if (selected.equalsIgnoreCase("green")) {
				isGreenSelect = true;
			} else if (selected.equalsIgnoreCase("soccer")) {
				isSoccerBall = true;
			} else if (selected.equalsIgnoreCase("basket")) {
				isBasketBall = true;
			} else if (selected.equalsIgnoreCase("tennis")) {
				isTennisBall = true;
			} else if (selected.equalsIgnoreCase("beach")) {
				isBeachBall = true;
			} else if (selected.equalsIgnoreCase("eight")) {
				is8Ball = true;
			} else if (selected.equalsIgnoreCase("rainbow")) {
				isRainbowSelect = true;
			} else if (selected.equalsIgnoreCase("official")) {
				isOfficialBall = true;

			} else if (selected.equalsIgnoreCase("champions")) {
				isBallOfChampions = true;

			}
			// Bitmap balls are decoded, scaled to a bmWidth square and flagged with isBitmap so
			// onDraw draws the bitmap instead of a painted circle.
			if (isSoccerBall) {

				soccer = new Ball(BitmapFactory.decodeResource(getResources(),
						R.drawable.soccer), mWidthScreen / 2, mHeightScreen / 2);
				Bitmap bm = soccer.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
				soccer.setBitmap(bm);
				isBitmap = true;
			} else if (isBasketBall) {

				basket = new Ball(BitmapFactory.decodeResource(
						getResources(), R.drawable.basket),
						mWidthScreen / 2, mHeightScreen / 2);
				Bitmap bm = basket.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
				basket.setBitmap(bm);
				isBitmap = true;
			} else if (isTennisBall) {

				tennis = new Ball(BitmapFactory.decodeResource(getResources(),
						R.drawable.tennis), mWidthScreen / 2, mHeightScreen / 2);
				Bitmap bm = tennis.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
				tennis.setBitmap(bm);
				isBitmap = true;
			} else if (isBeachBall) {

				beach = new Ball(BitmapFactory.decodeResource(getResources(),
						R.drawable.beach), mWidthScreen / 2, mHeightScreen / 2);
				Bitmap bm = beach.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
				beach.setBitmap(bm);
				isBitmap = true;
			} else if (is8Ball) {

				eight = new Ball(BitmapFactory.decodeResource(getResources(),
						R.drawable.eight), mWidthScreen / 2, mHeightScreen / 2);
				Bitmap bm = eight.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
				eight.setBitmap(bm);
				isBitmap = true;
			} else if (isBallOfChampions) {

				champions = new Ball(BitmapFactory.decodeResource(
						getResources(), R.drawable.earth), mWidthScreen / 2,
						mHeightScreen / 2);
				Bitmap bm = champions.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
				champions.setBitmap(bm);
				isBitmap = true;
			}

			else if (isOfficialBall) {
				official = new Ball(BitmapFactory.decodeResource(getResources(),
						R.drawable.basket), mWidthScreen / 2, mHeightScreen / 2);
				Bitmap bm = official.getBitmap();
				// resize the image (shrink it!)
				bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
				official.setBitmap(bm);
				isBitmap = true;
			} else if (isRedSelect) {
				selectedColor = Color.RED;
				mPaint.setAlpha(192);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setAntiAlias(true);
			} else if (isBlueSelect) {
				selectedColor = Color.BLUE;
				mPaint.setAlpha(192);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setAntiAlias(true);
			} else if (isGreenSelect) {

				selectedColor = Color.GREEN;
				mPaint.setAlpha(192);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setAntiAlias(true);
			} else if (isRainbowSelect) {
				// Rainbow picks one of five colors at random; checkGameState repeats the pick
				// after each hole.
				double rColor = Math.random();
				if (rColor >= 0 && rColor <= .2) {
					selectedColor = Color.GREEN;
				} else if (rColor >= .21 && rColor <= .4) {
					selectedColor = Color.BLUE;
				} else if (rColor >= .41 && rColor <= .6) {
					selectedColor = Color.RED;
				} else if (rColor >= .61 && rColor <= .8) {
					selectedColor = Color.MAGENTA;
				} else {
					selectedColor = Color.CYAN;
				}
				mPaint.setAlpha(192);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setAntiAlias(true);
			} else {
				selectedColor = Color.WHITE;
				mPaint.setAlpha(192);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setAntiAlias(true);
			}
		}

		/**
		 * Called from onDraw on the render thread once time runs out.
		 */
		public void endGame() {
			sp.autoPause();
			// The win sound plays only while trueChamp is not yet saved; the flag is then written
			// true on every such win.
			if (trueChampion) {
				SharedPreferences prefs = getSharedPreferences("myPrefsKey",
						MODE_PRIVATE);
				boolean mtrueChamp = prefs.getBoolean("trueChamp", false);

				if (!mtrueChamp) {
					playWin();

				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("trueChamp", true);
				editor.commit();
			} else playGameOver();

			// Clearing mRun ends the render loop once this frame returns; finish then leads to
			// onDestroy, which cancels the countdown.
			mThread.interrupt();
			Intent myIntent = new Intent(MainActivity.this, Midgame.class);
			startActivity(myIntent);

			ShapeThread.mRun = false;
			finish();
		}

		public void playBoing() {
			// The bump plays only when both speed components are at least 3 in size: vx 5 with vy
			// 1 stays silent.
			if ((mVx < 3 && mVx > -3) || (mVy < 3 && mVy > -3)) {

			} else {
				playSound(R.raw.bump);
			}

		}

		/**
		 * Plays a raw resource through a single MediaPlayer field and skips the request while a
		 * sound is still playing.
		 */
		public void playSound(int _id) {
			try {
				// With no player yet, the NullPointerException is caught and the first player is
				// created below.
				if (FXPlayer.isPlaying()) {
					return;
				}
			} catch (IllegalStateException | NullPointerException e) {

			}

			// The previous player is stopped and released before a new one replaces it, so one
			// player is held at a time.
			if (FXPlayer != null) {
				try {
					FXPlayer.stop();
					FXPlayer.release();
				} catch (Exception e) {
					return;
				}

			}

			// MediaPlayer.create returns null when creation fails; setVolume then throws and the
			// method returns without playing.
			FXPlayer = MediaPlayer
					.create(getApplicationContext(), // Context
							_id); // raw resource ID of the sound
			AudioManager audioManager = (AudioManager) MainActivity.this
					.getSystemService(Context.AUDIO_SERVICE);
			// Get the current volume
			float actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Get the maximum volume
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Calculate the volume to a number between 0 and 1
			float volume = actualVolume / maxVolume;
			try {
				FXPlayer.setVolume(volume, volume);
			} catch (Exception e) {
				return;
			}

			// Let's play music!
			if (FXPlayer != null) {
				FXPlayer.start();
			}
		}

		public void playWin() {
			if (loaded) {
				sp.play(soundIds[7], 1, 1, 1, 0, 1);
			}
		}

		/**
		 * Builds obstacle slot _i as a rounded-rectangle path for drawing and a Region clipped to
		 * the same box; the collision code reads only the Region's bounds.
		 */
		public void drawHRect(int _i, int _x0, int _y0, int _x1, int _y1) {
			RectF newRect = new RectF(_x0, _y0, _x1, _y1);
			hRect[_i] = new Path();
			hRect[_i].addRoundRect(newRect, 12, 12, Path.Direction.CW);

			hReg[_i] = new Region();

			Region clipH = new Region(_x0, _y0, _x1, _y1);

			hReg[_i].setPath(hRect[_i], clipH);
		}

		/**
		 * Same as drawHRect, for the vertical obstacle slots.
		 */
		public void drawVRect(int _i, int _x0, int _y0, int _x1, int _y1) {
			RectF newRect = new RectF(_x0, _y0, _x1, _y1);
			vRect[_i] = new Path();
			vRect[_i].addRoundRect(newRect, 12, 12, Path.Direction.CW);

			vReg[_i] = new Region();

			Region clipV = new Region(_x0, _y0, _x1, _y1);

			vReg[_i].setPath(vRect[_i], clipV);
		}

		// rectV[i][0]: x
		// rectV[i][1]: y
		public void setLevel(int _n, int _nRectV, int _nRectH) {//

			// The hole is redrawn at random until its center is at least originalRADIUS + holeMod
			// from every edge; starting from 0, 0 forces at least one draw.
			HOLEX = 0;
			HOLEY = 0;

			int tempRad = originalRADIUS;
			// to set hole on
			while ((HOLEX < (holeMod + tempRad)
					|| HOLEX > mWidthScreen - tempRad - holeMod
					|| HOLEY < (holeMod + tempRad) || HOLEY > mHeightScreen
					- tempRad - holeMod)) {
				HOLEX = (int) (Math.random() * (mWidthScreen));
				HOLEY = (int) (Math.random() * (mHeightScreen));
			}
			// The loops use the fields nRectV and nRectH, which checkGameState sets to the values
			// it also passes in.
			for (int i = 0; i < nRectV; i++) {
				rectV[i][0] = (int) (Math.random() * (mWidthScreen - rectVWidth));
				rectV[i][1] = (int) (Math.random() * (mHeightScreen - rectVHeight));
				// A position can be negative only when the screen is narrower or shorter than the
				// rectangle.
				if (rectV[i][0] < 0) {
					rectV[i][0] = rectV[i][0] + rectVWidth;
				}
				if (rectV[i][1] < 0) {
					rectV[i][1] = rectV[i][1] + rectVHeight;
				}

				// The rect of rectangle should not affect Hole
				while (((rectV[i][0] < (HOLEX + tempRad + holeMod)) && (rectV[i][1] < (HOLEY
						+ tempRad + holeMod)))
						&& ((rectV[i][1] + rectVHeight) > HOLEY - tempRad
								- holeMod)
						&& ((rectV[i][0] + rectVWidth) > HOLEX - tempRad
								- holeMod)
						// The rect of rectangle should not affect ball.
						|| ((mXCenter + originalRADIUS * 2) >= rectV[i][0])
						&& ((mXCenter - originalRADIUS * 2) <= rectV[i][0]
								+ rectVWidth)
						&& ((mYCenter + originalRADIUS >= rectV[i][1]))
						&& ((mYCenter - originalRADIUS <= rectV[i][1]
								+ rectVHeight))) {
					// Redrawn while the rectangle overlaps the square of half-size originalRADIUS
					// + holeMod around the hole, or a zone reaching 2 * originalRADIUS sideways
					// and originalRADIUS vertically from the ball center; && binds before ||, so
					// either overlap alone forces another draw.
					rectV[i][0] = (int) (Math.random() * (mWidthScreen - rectVWidth));
					rectV[i][1] = (int) (Math.random() * (mHeightScreen - rectVHeight));
				}
				drawVRect(i, rectV[i][0], rectV[i][1], rectV[i][0] + rectVWidth,
						rectV[i][1] + rectVHeight);

			}
			// Horizontal obstacles follow the same placement rules with their own size.
			for (int i = 0; i < nRectH; i++) {
				rectH[i][0] = (int) (Math.random() * (mWidthScreen - rectHWidth));
				rectH[i][1] = (int) (Math.random() * (mHeightScreen - rectHHeight));
				if (rectH[i][0] < 0) {
					rectH[i][0] = rectH[i][0] + rectHWidth;
				}
				if (rectH[i][1] < 0) {
					rectH[i][1] = rectH[i][1] + rectHHeight;
				}
				// The rect of rectangle should not affect Hole
				while ((rectH[i][0] < (HOLEX + tempRad + holeMod))
						&& ((HOLEX - tempRad - holeMod) < (rectH[i][0] + rectHWidth))
						&& ((rectH[i][1] < (HOLEY + tempRad + holeMod)) && ((rectH[i][1] + rectHHeight) > HOLEY
								- tempRad - holeMod))
						// The rect of rectangle should not affect ball.
						|| ((mXCenter + originalRADIUS * 2) >= rectH[i][0])
						&& ((mXCenter - originalRADIUS * 2) <= rectH[i][0]
								+ rectHWidth)
						&& ((mYCenter + originalRADIUS >= rectH[i][1]))
						&& ((mYCenter - originalRADIUS <= rectH[i][1]
								+ rectHHeight))) {
					rectH[i][0] = (int) (Math.random() * (mWidthScreen - rectHWidth));
					rectH[i][1] = (int) (Math.random() * (mHeightScreen - rectHHeight));
				}
				drawHRect(i, rectH[i][0], rectH[i][1], rectH[i][0] + rectHWidth,
						rectH[i][1] + rectHHeight);
			}

			firstDraw = true;
			// BOUNCEBACK 0 ~ 1
			if (_n >= 10 && _n < 20) {
				FACTOR_BOUNCEBACK = 0.5f;
			} else if (_n >= 20 && _n < 30) {
				FACTOR_BOUNCEBACK = 0.6f;
			} else if (_n >= 30 && _n < 40) {
				FACTOR_BOUNCEBACK = 0.65f;
			} else if (_n >= 40 && _n < 50) {
				FACTOR_BOUNCEBACK = 0.75f;
			} else if (_n >= 50 && _n < 60) {
				FACTOR_BOUNCEBACK = 0.8f;
			} else if (_n >= 60) {
				FACTOR_BOUNCEBACK = .9f;
			}
			// randomize background color

			colorR = (int) (Math.random() * 254);
			if (colorR < 127) {
				colorR += 127;
			}
			colorG = (int) (Math.random() * 254);
			if (colorG < 127) {
				colorG += 127;
			}
			colorB = (int) (Math.random() * 254);
			if (colorB < 127) {
				colorB += 127;
			}
		}

		public boolean setOvalCenter(int x, int y) {
			this.mXCenter = x;
			this.mYCenter = y;
			return true;
		}

		/**
		 * One physics step: clamp to the edges with damped reversed velocity, add the tilt to
		 * velocity, resolve obstacle bounces, move, then test the hole.
		 */
		public boolean updateOvalCenter() {

			// Edge checks use the current RADIUS, so a shrunk ball gets closer to the walls.
			if (mXCenter < RADIUS) {
				mXCenter = RADIUS;
				mVx = -(mVx * FACTOR_BOUNCEBACK);
				playBoing();
			}
			if (mYCenter < RADIUS) {
				mYCenter = RADIUS;
				mVy = -(mVy * FACTOR_BOUNCEBACK);
				playBoing();
			}
			if (mXCenter > mWidthScreen - RADIUS) {
				mXCenter = mWidthScreen - RADIUS;
				mVx = -(mVx * FACTOR_BOUNCEBACK);
				playBoing();
			}
			if (mYCenter > mHeightScreen - RADIUS) {
				mYCenter = mHeightScreen - RADIUS;
				mVy = -(mVy * FACTOR_BOUNCEBACK);
				playBoing();
			}

			// acceleration-->velocity!!!
			// v=v0+at
			mVx -= mAx * mDeltaT;// velocity due to the change of velocity
			mVy += mAy * mDeltaT;
			// Obstacle bounces adjust velocity before the move below, using mRectF from the last
			// drawn frame.
			if (nRectH > 0) {
				recHint();
			}
			if (nRectV > 0) {
				recVint();
			}
			// positions!!!
			// x = x0 + v0t + 1/2at^2
			mXCenter += (int) ((mVx + (mAx * mDeltaT * 0.5)) * mDeltaT);
			mYCenter += (int) ((mVy + (mAy * mDeltaT * 0.5)) * mDeltaT);

			checkGameState();

			return true;
		}

		/**
		 * Bounces off the first horizontal obstacle whose bounds meet the ball box, then returns;
		 * a null Region ends the scan.
		 */
		public void recHint() {
			RectF rectH;
			for (int i = 0; i < nRectH; i++) {
				if (hReg[i] == null) {
					break;
				}
				rectH = new RectF(hReg[i].getBounds());

				if (RectF.intersects(rectH, mRectF)) {

					// The overlap edge that matches an obstacle edge tells which face was hit: for
					// an obstacle spanning x 100 to 200 and a ball box from 80 to 120, the overlap
					// starts at 100, so the left face was hit.
					intersection.setIntersect(mRectF, rectH);

					boolean horizontal, vertical, isLeft, isTop;
					horizontal = vertical = isLeft = isTop = false;
					if (intersection.left == rectH.left) {
						horizontal = isLeft = true;
					} else if (intersection.right == rectH.right) {
						horizontal = true;
					}
					if (intersection.top == rectH.top) {
						vertical = isTop = true;
					} else if (intersection.bottom == rectH.bottom) {
						vertical = true;
					}
					// On a corner both axes match; an overlap wider than tall counts as a top or
					// bottom hit, otherwise as a side hit.
					if (horizontal && vertical) {
						if (intersection.width() > intersection.height()) {
							horizontal = false;
						} else {
							vertical = false;
						}
					}
					if (horizontal) {
						if (isLeft) {
							leftBounce();
						} else {
							rightBounce();
						}
						return;
					} else if (vertical) {
						if (isTop) {
							topBounce();
						} else {
							botBounce();
						}
						return;
					}
				}
			}
			return;
		}

		/**
		 * Same side detection as recHint for the vertical obstacles; it runs after recHint, so one
		 * frame can bounce off one obstacle of each kind.
		 */
		public void recVint() {
			RectF rectV;
			for (int i = 0; i < nRectV; i++) {
				if (vReg[i] == null) {
					break;
				}
				rectV = new RectF(vReg[i].getBounds());
				if (RectF.intersects(rectV, mRectF)) {
					intersection.setIntersect(mRectF, rectV);
					boolean horizontal, vertical, isLeft, isTop;
					horizontal = vertical = isLeft = isTop = false;
					if (intersection.left == rectV.left) {
						horizontal = isLeft = true;
					} else if (intersection.right == rectV.right) {
						horizontal = true;
					}
					if (intersection.top == rectV.top) {
						vertical = isTop = true;
					} else if (intersection.bottom == rectV.bottom) {
						vertical = true;
					}
					if (horizontal && vertical) {
						if (intersection.width() > intersection.height()) {
							horizontal = false;
						} else {
							vertical = false;
						}
					}
					if (horizontal) {
						if (isLeft) {
							leftBounce();
						} else {
							rightBounce();
						}
						return;
					} else if (vertical) {
						if (isTop) {
							topBounce();
						} else {
							botBounce();
						}
						return;
					}
				}
			}
			return;
		}

		/**
		 * Reports whether the ball box, moved 25 pixels right and down, meets any horizontal
		 * obstacle; onDraw uses it to hold off expanding the ball next to an obstacle.
		 */
		public boolean recHshrint() {
			boolean bool = false;
			RectF rectH, psmRectF;
			for (int i = 0; i < nRectH; i++) {
				if (hReg[i] == null) {
					break;
				}
				rectH = new RectF(hReg[i].getBounds());
				psmRectF = new RectF(mRectF);
				psmRectF.left = mRectF.left + 25;
				psmRectF.right = mRectF.right + 25;
				psmRectF.top = mRectF.top + 25;
				psmRectF.bottom = mRectF.bottom + 25;
				// intersect changes only the copy, so mRectF keeps the drawn box.
				if (psmRectF.intersect(rectH)) {
					bool = true;
					break;
				}
			}

			return bool;
		}

		/**
		 * Same test as recHshrint, for the vertical obstacles.
		 */
		public boolean recVshrint() {
			boolean bool = false;
			RectF rectV, psmRectF;
			for (int i = 0; i < nRectV; i++) {
				if (vReg[i] == null) {
					break;
				}
				rectV = new RectF(vReg[i].getBounds());
				psmRectF = new RectF(mRectF);
				psmRectF.left = mRectF.left + 25;
				psmRectF.right = mRectF.right + 25;
				psmRectF.top = mRectF.top + 25;
				psmRectF.bottom = mRectF.bottom + 25;
				if (psmRectF.intersect(rectV)) {
					bool = true;
					break;
				}
			}

			return bool;
		}

		/**
		 * Sends the ball up from an obstacle's top face: speed is scaled by 0.6 and forced
		 * negative, so 10 down becomes 6 up, and the center moves by the new velocity at once.
		 */
		public void topBounce() {
			mVy = -(mVy * OBS_BOUNCEBACK);
			if (mVy > 0) {
				mVy = mVy * -1;
			}
			mYCenter += mVy;
			playBoing();
		}

		/**
		 * Mirror of topBounce that forces downward motion.
		 */
		public void botBounce() {
			mVy = -(mVy * OBS_BOUNCEBACK);
			if (mVy < 0) {
				mVy = mVy * -1;
			}
			mYCenter += mVy;
			playBoing();
		}

		/**
		 * Forces rightward motion after a hit on an obstacle's right face.
		 */
		public void rightBounce() {
			mVx = -(mVx * OBS_BOUNCEBACK);
			if (mVx < 0) {
				mVx = mVx * -1;
			}
			mXCenter += mVx;
			playBoing();
		}

		/**
		 * Forces leftward motion after a hit on an obstacle's left face.
		 */
		public void leftBounce() {
			mVx = -(mVx * OBS_BOUNCEBACK);
			if (mVx > 0) {
				mVx = mVx * -1;
			}
			mXCenter += mVx;
			playBoing();
		}

		/**
		 * The hole test is a square, not a circle: on a 1080-wide screen the center must be within
		 * 65 pixels of the hole on both axes.
		 */
		public void checkGameState() {
			// check if the ball has run into a hole
			if ((mXCenter >= HOLEX - originalRADIUS - holeMod)
					&& (mXCenter <= HOLEX + originalRADIUS + holeMod)
					&& (mYCenter >= HOLEY - originalRADIUS - holeMod)
					&& (mYCenter <= HOLEY + originalRADIUS + holeMod)) {
				level++;
				if (level == 101) {
					trueChampion = true;
				}
				// timeDif holds the milliseconds left when the previous hole was reached. If more
				// whole seconds remain now than then, the bonus is 3 plus twice the difference.
				// For example, 15 s now against 12000 ms before gives 15 + 3 + 6 = 24. The
				// restarted timer's next onTick overwrites secondsLeft from remTime + 2500 ms.
				if (secondsLeft - (timeDif / 1000) > 0) {
					secondsLeft += 3 + (2 * (secondsLeft - (timeDif / 1000)));

				} else {
					secondsLeft += 3;
				}
				if (mThread.mCountDownTimer != null) {
					// The timer is restarted on the UI thread because this code runs on the render
					// thread.
					runOnUiThread(new Runnable() {
						// restart the countdown with a time bonus
						public void run() {
							timeDif = mThread.remTime;
							mThread.mCountDownTimer.cancel();
							mThread.createCountDownTimer(mThread.remTime, 2500);

						}
					});
				}

				// Counts are random below level / 4 with integer division, so up to level 7 there
				// are none and at level 8 each count is 0 or 1; both are capped at 6.
				nRectH = (int) (Math.random() * (level / 4));
				nRectV = (int) (Math.random() * (level / 4));
				if (nRectH > 6) {
					nRectH = 6;
				}
				if (nRectV > 6) {
					nRectV = 6;
				}

				// A shrink is granted with 25 percent chance per hole.
				if (Math.random() > (.75)) {
					shrinks++;
				}
				newlevel = true;
				// Placement avoids the ball's current center, which at this point still lies
				// inside the old hole's box.
				setLevel(level, nRectV, nRectH);
				sp.play(soundIds[1], 1, 1, 1, 0, 1);
				if (isRainbowSelect) {
					double rColor = Math.random();
					if (rColor >= 0 && rColor <= .2) {
						selectedColor = Color.GREEN;
					} else if (rColor >= .21 && rColor <= .4) {
						selectedColor = Color.BLUE;
					} else if (rColor >= .41 && rColor <= .6) {
						selectedColor = Color.RED;
					} else if (rColor >= .61 && rColor <= .8) {
						selectedColor = Color.MAGENTA;
					} else {
						selectedColor = Color.CYAN;
					}
					mPaint.setAlpha(192);
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setAntiAlias(true);
				}
				// Clearing tickFlag lets onDraw start the tick again if time is still short after
				// the bonus.
				if (secondsLeft <= 3) {
					tickFlag = false;
				}
			}
		}

		/**
		 * The ball may expand only after these 3000 ms; onFinish sets shrinkDone, and
		 * checkExpandBall also needs firstTouch.
		 */
		private void shrinkTimer() {
			playShrink();
			shrinkTimer = new CountDownTimer(3000, 1000) {

				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					shrinkDone = true;
				}
			}.start();
		}

		public void playShrink() {
			AudioManager audioManager = (AudioManager) MainActivity.this
					.getSystemService(Context.AUDIO_SERVICE);
			// Get the current volume
			float actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Get the maximum volume
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Calculate the volume to a number between 0 and 1
			float volume = actualVolume / maxVolume;
			if (loaded) {
				sp.play(soundIds[3], volume, volume, 1, 0, 1);
			}
		}

		/**
		 * Stops the previous tick stream before starting another, keeping the new id so stopTick
		 * can silence it.
		 */
		public void playTick() {

			try {
				sp.stop(streamIdTick);
			} catch (Exception e) {

			}
			AudioManager audioManager = (AudioManager) MainActivity.this
					.getSystemService(Context.AUDIO_SERVICE);
			// Get the current volume
			float actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Get the maximum volume
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Calculate the volume to a number between 0 and 1
			float volume = actualVolume / maxVolume;
			if (loaded) {
				streamIdTick = sp.play(soundIds[4], volume, volume, 1, 0, 1);
			}
		}

		public void stopTick() {
			sp.stop(streamIdTick);
		}

		/**
		 * Uses the same sample slot as playShrink.
		 */
		public void playExpand() {
			AudioManager audioManager = (AudioManager) MainActivity.this
					.getSystemService(Context.AUDIO_SERVICE);
			// Get the current volume
			float actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Get the maximum volume
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Calculate the volume to a number between 0 and 1
			float volume = actualVolume / maxVolume;
			if (loaded) {
				sp.play(soundIds[3], volume, volume, 1, 0, 1);
			}
		}

		public void playGameOver() {
			AudioManager audioManager = (AudioManager) MainActivity.this
					.getSystemService(Context.AUDIO_SERVICE);
			// Get the current volume
			float actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Get the maximum volume
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Calculate the volume to a number between 0 and 1
			float volume = actualVolume / maxVolume;
			if (loaded) {
				sp.play(soundIds[5], volume, volume, 1, 0, 1);
			}
		}

		/**
		 * Restores a shrunk ball once the shrink timer has finished; onDraw calls it only when no
		 * obstacle lies next to the ball.
		 */
		public void checkExpandBall() {
			if (firstTouch && shrinkDone) {
				firstTouch = false;
				shrinkDone = false;
				playExpand();
				if (isSoccerBall) {
					Bitmap bm = soccer.getBitmap();

					// resize the image back to its original size
					bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
					soccer.setBitmap(bm);
				} else if (isBasketBall) {
					Bitmap bm = basket.getBitmap();

					// resize the image back to its original size
					bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
					basket.setBitmap(bm);
				}

				else if (isTennisBall) {
					Bitmap bm = tennis.getBitmap();
					// resize the image back to its original size
					bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
					tennis.setBitmap(bm);
				} else if (isOfficialBall) {
					Bitmap bm = official.getBitmap();
					// resize the image back to its original size
					bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
					official.setBitmap(bm);
				}

				else if (isBeachBall) {
					Bitmap bm = beach.getBitmap();
					// resize the image back to its original size
					bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
					beach.setBitmap(bm);
				} else if (is8Ball) {
					Bitmap bm = eight.getBitmap();
					// resize the image back to its original size
					bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
					eight.setBitmap(bm);
				} else if (isBallOfChampions) {
					Bitmap bm = champions.getBitmap();
					// resize the image back to its original size
					bm = Bitmap.createScaledBitmap(bm, bmWidth, bmWidth, true);
					champions.setBitmap(bm);
				}

				// Counts RADIUS back up until it equals originalRADIUS, in at most originalRADIUS
				// / 2 + 1 steps: 25 back to 50 takes 25 steps, and 26 back to 51 takes 25.
				for (int i = 0; i <= (originalRADIUS / 2)
						&& RADIUS != originalRADIUS; i++) {
					RADIUS++;
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The countdown's onFinish sets secondsLeft to 0, which ends the game on the next frame.
			if (secondsLeft == 0) {
				endGame();
			}

			// remTime / 1000 < 4 means under 4000 ms; the tick starts once, and a bonus that lifts
			// time to 4 s or more stops it so it can start again later.
			if (mThread.remTime / 1000 < 4) {
				if (tickFlag == false) {
					playTick();

					tickFlag = true;
				}
			} else if (mThread.remTime / 1000 >= 4) {
				if (tickFlag == true) {
					stopTick();
					tickFlag = false;
				}
			}
			if (firstTouch
					&& (recHshrint() == false && recVshrint() == false)) {
				checkExpandBall();
			}
			if (mRectF != null) {
				// mRectF is refreshed here from the current RADIUS, and the next physics step's
				// collision checks read it.
				mRectF.set(mXCenter - RADIUS, mYCenter - RADIUS, mXCenter
						+ RADIUS, mYCenter + RADIUS);
				try {
					canvas.drawColor(Color.rgb(colorR, colorG, colorB));
				} catch (NullPointerException e) {
					canvas.drawColor(Color.rgb(200, 200, 200));// use another
																// color in case
																// of null
				}

				if (nRectH > 0) {
					for (int i = 0; i < nRectH; i++) {
						canvas.drawPath(hRect[i], paint2);
					}
				}
				if (nRectV > 0) {
					for (int i = 0; i < nRectV; i++) {
						canvas.drawPath(vRect[i], paint2);
					}
				}
				holePaint.setStyle(Paint.Style.FILL);
				holePaint.setColor(Color.YELLOW);
				// The hole is drawn with radius originalRADIUS + holeMod, the half-size of the
				// square hit test, then outlined in black.
				canvas.drawCircle(HOLEX, HOLEY, originalRADIUS + holeMod,
						holePaint);
				holePaint.setStyle(Paint.Style.STROKE);
				holePaint.setStrokeWidth(1);
				holePaint.setColor(Color.BLACK);
				canvas.drawCircle(HOLEX, HOLEY, originalRADIUS + holeMod,
						holePaint);

				// HUD positions are screen fractions: on 1080 wide, the shrinks text starts at
				// 144, time at 648 and the level at 540.
				canvas.drawText("shrinks: " + shrinks, mWidthScreen / 3
						- (mWidthScreen / 5), 80, textPaint);
				canvas.drawText("time: " + secondsLeft, mWidthScreen / 5 * 3, 80,
						textPaint);

				canvas.drawText(level + "", mWidthScreen / 2,
						mHeightScreen - 50, textPaint);

				// Painted balls are rebuilt from path1 each frame: filled in the selected color,
				// then outlined with a black stroke.
				if (isBitmap) {
					checkBitmaps(canvas);
				} else {

					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(selectedColor);
					path1.rewind();
					path1.addCircle(mXCenter, mYCenter, RADIUS,
							Path.Direction.CW);
					canvas.drawPath(path1, mPaint);

					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setColor(Color.BLACK);
					canvas.drawPath(path1, mPaint);
					region1.setPath(path1, clip);

				}

			}
		}

		public void checkBitmaps(Canvas canvas) {

			if (isSoccerBall) {
				soccer.setX(mXCenter);
				soccer.setY(mYCenter);
				soccer.draw(canvas);
			} else if (isBasketBall) {
				basket.setX(mXCenter);
				basket.setY(mYCenter);
				basket.draw(canvas);
			} else if (is8Ball) {
				eight.setX(mXCenter);
				eight.setY(mYCenter);
				eight.draw(canvas);
			} else if (isBeachBall) {
				beach.setX(mXCenter);
				beach.setY(mYCenter);
				beach.draw(canvas);
			} else if (isTennisBall) {
				tennis.setX(mXCenter);
				tennis.setY(mYCenter);
				tennis.draw(canvas);
			} else if (isBallOfChampions) {
				champions.setX(mXCenter);
				champions.setY(mYCenter);
				champions.draw(canvas);
			} else if (isOfficialBall) {
				official.setX(mXCenter);
				official.setY(mYCenter);
				official.draw(canvas);
			} else {
				canvas.drawOval(mRectF, mPaint);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			// The loop starts only once the surface exists, so lockCanvas has a surface to lock.
			mThread.setRunning(true);
			mThread.start();

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Ends the loop and waits for the thread to finish, retrying on interruption, so no
			// frame is drawn after the surface goes away.
			mThread.setRunning(false);
			boolean retry = true;
			while (retry) {
				try {
					mThread.join();
					retry = false;
				} catch (InterruptedException e) {

				}

			}

		}
	}

}
