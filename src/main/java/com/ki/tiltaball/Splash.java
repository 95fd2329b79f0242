/*
 * Launch screen. When the stored purchase flag is set, it opens Menu and finishes at once.
 * Otherwise it shows the splash layout and plays a sound, and a background thread waits three
 * seconds before starting Menu from the UI thread. onPause releases the player and finishes, so
 * the splash ends as soon as Menu covers it or the user leaves. AdBuddiz caching starts before the
 * purchase check, so it runs on both paths.
 */
package com.ki.tiltaball;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.google.android.gms.ads.InterstitialAd;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Splash extends Activity {
    private InterstitialAd interstitial;
    MediaPlayer ourSong;
    static final String SKU_ULTIMATE = "ultimateball";
    private String myAdID = "ca-app-pub-0000000000000000/0000000000";
    boolean hi = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
        AdBuddiz.cacheAds(this);
            // The check runs before any window or layout setup, and the return skips the layout,
            // the sound and the timer for users who bought the upgrade.
            if(checkPremium()==true){
                //if the user already purchased the upgrade don't show the splash, no ads needed.
                Intent myIntent = new Intent(this, Menu.class);
                startActivity(myIntent);
                finish();
                return;
            }

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    LayoutParams.FLAG_FULLSCREEN,
                    LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.splash);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ki.tiltaball",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

            // create returns a player that is already prepared, so start can follow at once;
            // onPause releases it.
            ourSong = MediaPlayer.create(Splash.this, R.raw.warp);
            ourSong.start();

            // Open the menu after three seconds
            Thread timer = new Thread() {

                @Override
                public void run() {
                    try {
                        // An interrupt still reaches the finally block, so Menu opens early rather
                        // than never.
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Splash is not finished here. It ends in onPause once Menu covers
                                // it. A splash that the user left before then opens nothing.
                                if (isFinishing()) {
                                    return;
                                }
                                Intent myIntent = new Intent(Splash.this, Menu.class);
                                startActivity(myIntent);


                            }
                        });
                    }
                }
            };
            timer.start();


    }

    public boolean checkPremium(){
        SharedPreferences sp = getSharedPreferences("data", 0);
        boolean premium = sp.getBoolean(SKU_ULTIMATE, false);
        return premium;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the sound and ends the splash here, the only place it is finished on the
        // non-premium path, whether Menu opened or the user left.
        ourSong.release();
        finish();
    }
}
