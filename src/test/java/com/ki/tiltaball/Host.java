package com.ki.tiltaball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/**
 * What a device gives by itself and Robolectric does not, for the start and the tests: the app's
 * signature, typed network infos and media info for MediaPlayer. Also starts the next activity
 * that one activity asked for, as Android would.
 */
final class Host {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void setUp(boolean online) throws Exception {
		PackageManager pm = context().getPackageManager();
		PackageInfo info = pm.getPackageInfo(context().getPackageName(), 0);
		info.signatures = new Signature[] { new Signature("0a0b0c0d") };
		shadowOf(pm).installPackage(info);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		SensorManager sm = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		setOnline(online);
		// The level is static and would outlive a test.
		MainActivity.level = 1;
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		String[] types = { "WIFI", "MOBILE" };
		for (int i = 0; i < types.length; i++) {
			NetworkInfo ni = ShadowNetworkInfo.newInstance(null, i == 0
					? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
					online && i == 0 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			ReflectionHelpers.setField(ni, "mTypeName", types[i]);
			shadowOf(cm).setNetworkInfo(ni.getType(), ni);
		}
	}

	/** The "data" preferences that the screens share. */
	static android.content.SharedPreferences data() {
		return context().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds and shows the next activity that `from` started, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The game-over screen after a game that reached the given level. */
	static Midgame gameOver(int level) {
		MainActivity.level = level;
		Midgame midgame = Robolectric.buildActivity(Midgame.class).setup().get();
		idle();
		return midgame;
	}

	/** Builds Menu as a later start does, with the first start's How To behind it. */
	static Menu menu() {
		data().edit().putBoolean("my_first_time", false).commit();
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		idle();
		return menu;
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
