/*
 * Shows the how-to screen full screen and without a title bar, with the manual text in an asset
 * font and a button back to Menu. A banner ad is added only when the premium flag in the "data"
 * preferences is false. A SoundPool created in onCreate plays the press sound when the button is
 * tapped, at the music stream's current relative volume, and onDestroy releases the pool.
 */
package com.ki.tiltaball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Howto extends Activity implements OnClickListener {
	static final String SKU_ULTIMATE = "ultimateball";
	Button btnMenu;
	TextView tvManual, tvTitle, tvManual2;
	int playMe;
	SoundPool spHow;
	private AdView adView;
	private String myAdID = "YOUR_AD_UNIT_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.howto);
		// The ad is created only after the layout is set, because createAd looks up rLhowto in it.
		if (!checkPremium()) {
			createAd();
		}
		loadSounds(getApplicationContext());
		tvManual = (TextView) findViewById(R.id.tvManual);
		tvManual.setTypeface(Typeface.createFromAsset(this.getAssets(),
				"fonts/gulim.ttc"));
		btnMenu = (Button) findViewById(R.id.btnMenuHowto);
		btnMenu.setOnClickListener(this);
	}

	public boolean checkPremium() {
		// Reads the "ultimateball" key from the "data" preferences; a missing key counts as not
		// premium.
		SharedPreferences checkPrem = getSharedPreferences("data", 0);
		boolean premium = checkPrem.getBoolean(SKU_ULTIMATE, false);
		return premium;
	}

	public void createAd() {
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(myAdID);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rLhowto);
		layout.addView(adView);
		// Shifts the banner 75 pixels to the right within the RelativeLayout.
		adView.setX(75);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnMenuHowto) {
			playPress();
			Intent myIntent = new Intent(Howto.this, Menu.class);
			startActivity(myIntent);
			// Finishing here means Back from Menu does not return to this screen.
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		spHow.release();
	}

	public void loadSounds(Context context) {
		spHow = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		playMe = spHow.load(context, R.raw.press1, 1);
	}

	public void playPress() {
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Five of fifteen steps gives about 0.33 for both channels; the play call then uses
		// priority 1, no loop and normal rate.
		float volume = streamVolumeCurrent / streamVolumeMax;
		spHow.play(playMe, volume, volume, 1, 0, 1f);
	}
}
