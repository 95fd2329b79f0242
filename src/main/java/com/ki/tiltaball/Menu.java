/*
 * Runs the game's main menu screen: it sends button taps to the game, how-to, shop, leaderboard or
 * exit, plays a click sound, and keeps the best score in step between the "data" SharedPreferences
 * file and the Facebook scores endpoint. onCreate sets up the Facebook lifecycle helper and a
 * full-screen layout, then init wires the buttons, sends first-time users to Howto and fills the
 * welcome and score labels based on the network and session state. When a session opens, the
 * helper's callback reaches onSessionStateChange and then getFbScores. That method stores the
 * fetched score as "fbScore" and lets determineHighScore either adopt it locally or post the
 * higher local score through postScore. The lifecycle overrides forward to uiHelper, and the
 * SoundPool created during init is released in onDestroy.
 */
package com.ki.tiltaball;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.giftiz.sdk.GiftizSDK;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles every menu button by switching on the view id, so a new button needs both a
 * case there and a setOnClickListener call in init.
 */
public class Menu extends Activity implements View.OnClickListener{
	//Declare all things to be used
	Button btnPlay;
	Button btnExit;
	Button btnShop;
	Button btnLeaderBoard;
	Button btnHowTo;
	/**
	 * Sound id returned by SoundPool.load in loadSounds and played by playPress.
	 */
	int playMe;
	SoundPool spMenu;
	TextView welcome;
	TextView tvHScore;
	//Facebook stuff
	LoginButton btnProfile;
	/**
	 * Mirrors the "highScore" preference; determineHighScore may raise it to the remote score.
	 */
	int highScore;
	/**
	 * Score read from the last entry of the Facebook scores response.
	 */
	int fbScore;
	String userName = "";

	boolean hi = true;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	private AdView adView;
	private String myAdID = "ca-app-pub-0000000000000000/0000000000";
	Session mCurrentSession;
	
	SessionTracker mSessionTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//facebook stuff
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		//init our menu
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.menu);
		
		fbAppID = getString(R.string.app_id);
		
		// init uses findViewById, so it must run after setContentView.
		init();
		// Upgrader /////////////////////////////////////////////
				RateThisApp.Config config = new RateThisApp.Config(3, 3);
			RateThisApp.init(config);

	}
	// method for getting premium status from shared prefs
	public boolean checkPremium(){
		 SharedPreferences getPrefs = getSharedPreferences("data",
		            Context.MODE_PRIVATE);
		    boolean isPremium = getPrefs.getBoolean(
		            SKU_ULTIMATE, false);
		    return isPremium;
	}
	@Override
	protected void onStart() {
		super.onStart();
		RateThisApp.onStart(this);
		
		RateThisApp.showRateDialogIfNeeded(this);
		//only show ads if not pro (about half the time)
		if(!checkPremium() && Math.random()>=.5){
			AdBuddiz.showAd(this);
		}
	}
	public void init(){
		ImageView ivChampTitle = (ImageView) findViewById(R.id.ivChampion);
		
		// Premium users see a different title image; no other branch in this method depends on
		// premium.
		if(checkPremium()){
			ivChampTitle.setBackgroundResource(R.drawable.ultimate_only);
		}
		
		//loadSounds
		loadSounds(getApplicationContext());
		
		//Let's get our menu items
		btnPlay = (Button) findViewById(R.id.bNew);
		btnExit = (Button) findViewById(R.id.bExit);
		btnLeaderBoard = (Button) findViewById(R.id.btnLeader);
		btnShop = (Button) findViewById(R.id.btnShop);
		btnProfile = (LoginButton) findViewById(R.id.authButton);
		btnHowTo = (Button) findViewById(R.id.btnHowto);
		
		welcome = (TextView) findViewById(R.id.tvProfile);
		
		
		//Add listeners
		btnPlay.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		btnLeaderBoard.setOnClickListener(this);
		btnShop.setOnClickListener(this);
		btnProfile.setOnClickListener(this);
		btnHowTo.setOnClickListener(this);
		// Let's get shared preferences
		
		tvHScore = (TextView)findViewById(R.id.tvHscore);
		// This field is also used later by postScore's success callback, so init must run before
		// any score is posted.
		prefs = getSharedPreferences("data",
	            Context.MODE_PRIVATE);
		highScore = prefs.getInt("highScore", 0);
    	
    	//Add if this is the first time running the app to start, go to howto
    	boolean firstStart = prefs.getBoolean("my_first_time", true);
    	
    	if (firstStart) {
            Log.d("Comments", "First time");
            Intent myIntent = new Intent(Menu.this, Howto.class);
			Menu.this.startActivity(myIntent);
            prefs.edit().putBoolean("my_first_time", false).commit();
        }
    	
		
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/gulim.ttc");
		welcome.setTypeface(myTypeface);
		tvHScore.setTypeface(myTypeface);
		
		Session s = Session.getActiveSession();
		// Without a network, or without an open session, the labels show the local score. Only an
		// open session with a network runs runFacebookCheck, and an exception from it falls back
		// to the same labels.
		if(!haveNetworkConnection()){
			welcome.setText("Log in to Facebook to share your score!");
			tvHScore.setText("Your High Score: " + highScore);
		}else{
		// If we're not logged in, don't run this
			if(!s.isOpened()){
				welcome.setText("Log in to Facebook to share your score!");
				tvHScore.setText("Your High Score: " + highScore);
			}else{
				try{
					runFacebookCheck();
				}catch(Exception e){
					welcome.setText("Log in to Facebook to share your score!");
					tvHScore.setText("Your High Score: " + highScore);
				}
			}
		}

	}
	/**
	 * Scales playback by the current music-stream volume over its maximum, so 7 of 15 gives about
	 * 0.47 on both channels. It plays at priority 1, with no loop, at normal rate.
	 */
	public void playPress(){
    	AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = actualVolume / maxVolume;
        spMenu.play(playMe, volume, volume, 1, 0, 1f);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			//Play solo mode -- start activity new game
			case R.id.bNew:
				playPress();
				// finish removes this menu from the back stack, so leaving the game does not
				// return to this instance.
				Intent myIntent = new Intent(Menu.this, MainActivity.class);
				Menu.this.startActivity(myIntent);
				finish();
				break;
			//Login Button
			case R.id.authButton:
				if(!haveNetworkConnection()){
					Toast.makeText( getApplicationContext(),"You are not connected to a network", Toast.LENGTH_SHORT ).show();
				}else{
					Session.getActiveSession().isOpened();
				}break;
			//How To
			case R.id.btnHowto:
    			playPress();
    			// Howto and Shop start without finish, so pressing back returns to this menu.
    			Intent myHT = new Intent(Menu.this, Howto.class);
    			Menu.this.startActivity(myHT);
				break;
			//Leaderboard
			case R.id.btnLeader:
				playPress();
				if(!haveNetworkConnection()){
					Toast.makeText( getApplicationContext(),"You are not connected to a network", Toast.LENGTH_SHORT ).show();
				}else{
					onScoresButtonTouched();
				}
				break;
			//Shop
			case R.id.btnShop:
				playPress();
				Intent shopIntent = new Intent(Menu.this, Shop.class);
				Menu.this.startActivity(shopIntent);
				
				break;
			//Exit
			case R.id.bExit:
				playPress();
				// finish closes the activity, and System.exit then ends the whole process.
				finish();
				System.exit(0);
				break;
		}			
	}
	// method for determining whether we have a network connection
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
	// method for creating and requesting banner ad
	public void createAd(){
		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(myAdID);
		
		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rL1);
		
		layout.addView(adView);
		adView.setX(70f);
		
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	
	// method for running facebook check
	public void runFacebookCheck() {
		// With allowLoginUI set to true, this may show the login screen. The callback runs on each
		// session state change, asks for read and then publish permissions when public_profile is
		// missing, and then fetches /me.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			// callback when session changes state
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					//check for public profile
					if(!session.isPermissionGranted("public_profile")){
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(Menu.this, Arrays.asList("public_profile"));
						session.requestNewReadPermissions(newPermissionsRequest);
						Session.NewPermissionsRequest newPermissionsRequest2 = new Session.NewPermissionsRequest(Menu.this, Arrays.asList("publish_actions"));
						session.requestNewPublishPermissions(newPermissionsRequest2);
					}
					// make request to the /me API
					Request.newMeRequest(session, new Request.GraphUserCallback() {

						// callback after Graph API response with user object
						@Override
						public void onCompleted(GraphUser user, Response response) {
							// A null user leaves the welcome label as it was.
							if (user != null) {
								welcome.setText("Welcome " + user.getName()
										+ "!");
								userName = user.getName();
							}
						}
					}).executeAsync();
				}
			}
		});

	}
	//Method for login button
    private void onClickLogin() {
        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed, for example just created, is opened for
        // read with public_profile. Otherwise a new active session is opened. Both report to
        // statusCallback.
        if (!session.isOpened() && !session.isClosed()) {
        	session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("public_profile")).setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, statusCallback);
        }

    }
    /**
     * Only opened and closed states change anything, and intermediate states such as opening are
     * ignored.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
        	getFbScores();

        } else if (state.isClosed()) {
        	tvHScore.setText("High Score: " + highScore);
			welcome.setText("Log in to facebook to share your high score!");
        }
    }
    // method for logging out
    public void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        // With no active session, a new one is created, made active and closed, so later
        // getActiveSession calls return a closed session rather than null.
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }
    public void getFbScores() {
    	
    	// GET me/scores on the active session; the callback runs when the request completes.
    	Request postScoreRequest = new Request(Session.getActiveSession(), "me/scores", null, HttpMethod.GET, new Request.Callback() {
    	    public void onCompleted(Response response) {
    	        FacebookRequestError error = response.getError();
    	        if(error != null) {
    	            Log.d( "getting score", "Getting Score from Facebook failed: " + error.getErrorMessage() );
    	        } else {
    	            Log.d( "getting score", "Got Score  successfully from Facebook" );
    	            Log.d("score object", response.getGraphObject().getInnerJSONObject().toString());
    	            try{
    	            	JSONArray dataArray = (JSONArray) response.getGraphObject().getProperty("data");
    	            	// Each entry overwrites fbScore and userName, so the last entry wins. With
    	            	// entries 120 then 80, fbScore ends as 80.
    	            	for (int i=0; i<dataArray.length(); i++) {
    	            		JSONObject oneData = dataArray.optJSONObject(i);
    	            		fbScore = oneData.optInt("score");
    	            		JSONObject userObj = oneData.optJSONObject("user");
    	            		userName = userObj.optString("name");
    	            	}
    	            	//add score to shared prefs
    	            	SharedPreferences  prefs = Menu.this.getSharedPreferences("data",Context.MODE_PRIVATE);    	            	
    	            	SharedPreferences.Editor editor = prefs.edit();
    	            	// Committed before determineHighScore, because that method reads "fbScore"
    	            	// back from preferences, not from the field.
    	            	editor.putInt("fbScore", fbScore);    	            	
    	            	editor.commit();
    	            	int dispScore = determineHighScore();
    	            	// display score in welcome pages
    	            	welcome.setText("Welcome " + userName + "!");
    	            	tvHScore.setText("FB High Score: " + dispScore);
    	            }
    	            catch(Exception e){
    	            	//catch errors in case something isn't posted
    	            	e.printStackTrace();
    	            	welcome.setText("Welcome !");
    	            	tvHScore.setText("High Score: " + highScore);
    	            }

    	        }
    	    }
    	} );
    	Request.executeBatchAsync(postScoreRequest);
    }
    // this method determines whether highest high score is local or cloud-saved, posts if local is higher
    public int determineHighScore(){
    	SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
		int mHScore = prefs.getInt("highScore", 0);
		int fbScore = prefs.getInt("fbScore", 0);
    	if(fbScore >= mHScore){
    		//set the new highScore in prefs
        	SharedPreferences.Editor editor = prefs.edit();
        	editor.putInt("highScore", fbScore);
        	editor.commit();
        	highScore = fbScore;
    	}else{
    		postScore(mHScore);
    		highScore = mHScore;
    		fbScore = highScore;
    	}
    	return fbScore;
    }
    // this method is for posting highscore to facebook
	public void postScore(final int newHighScore){
		Bundle fbParams = new Bundle();
		fbParams.putString("score", ""+newHighScore);
        Session session = Session.getActiveSession();

        if (!session.getPermissions().contains("publish_actions")) {
                Log.i("PERM", "You do not have publish actions, requesting now");
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList("publish_actions")).setDefaultAudience(SessionDefaultAudience.FRIENDS).setCallback(newPermissionsCallback).setRequestCode(REAUTH_ACTIVITY_CODE);
                session.requestNewPublishPermissions(newPermissionsRequest);
        }
        
		// Request a new post of type with our bundle.
		Request postScoreRequest = new Request(Session.getActiveSession(), "me/scores", fbParams, HttpMethod.POST, new Request.Callback() {
		    public void onCompleted(Response response) {
		        FacebookRequestError error = response.getError();
		        if(error != null) {
		            Log.e( "posting score", "Posting Score to Facebook failed: " + error.getErrorMessage() );
		        } else {
		            Log.i( "posting score", "Score posted successfully to Facebook" );
		            //here, we know the score was post properly
		            SharedPreferences.Editor editor = prefs.edit();
		            editor.putInt("fbScore", newHighScore);
		            editor.commit();
		        }
		    }
		} );						
		Request.executeBatchAsync(postScoreRequest);
	}
	//Facebook stuff
	private static final String TAG = "MainFragment";
    private UiLifecycleHelper uiHelper;
    private boolean pendingPost = false;
	
	private static final int REAUTH_ACTIVITY_CODE = 100;
	
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private static final String PENDING_POST_KEY = "pendingPost";
	
	/**
	 * Has an empty body, so sessions opened through onClickLogin take no action here.
	 */
	private class SessionStatusCallback implements Session.StatusCallback { 
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	    }
	}
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    	    // Forwarding the result lets login and permission requests started with request codes
    	    // such as 100 or 102 complete on the active session.
    	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    	    uiHelper.onActivityResult(requestCode, resultCode, data);
    	    // The leaderboard (request code 0) closes with an "error" extra when it has nothing to show.
    	    if (requestCode == 0 && data != null && data.hasExtra("error")) {
    	    	Toast.makeText(getApplicationContext(), data.getStringExtra("error"), Toast.LENGTH_SHORT).show();
    	    }
    }
	
	@Override
    protected void onPause() {
		super.onPause();
        // Pause and resume are forwarded to the Facebook helper and to the Giftiz SDK's
        // main-activity hooks.
        uiHelper.onPause();
        GiftizSDK.onPauseMainActivity(this);
    }
    @Override
    public void onResume() {
            super.onResume();
            uiHelper.onResume();
            GiftizSDK.onResumeMainActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // The SoundPool created by loadSounds is released here, so playPress must not be called
        // after onDestroy.
        spMenu.release();
    }
	/**
	 * Sends every state change of the session tracked by uiHelper into onSessionStateChange, which
	 * is how an opened session leads to getFbScores.
	 */
	private Session.StatusCallback callback = 
	    new Session.StatusCallback() {
	    @Override
	    public void call(Session session, 
	            SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};
	
	private Session.StatusCallback newPermissionsCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
                Exception exception) {
                // Posts only when the request succeeded, the session is open and publish_actions
                // is granted, and it uses the current highScore field.
                if (exception == null && session.isOpened() && session.getPermissions().contains("publish_actions")) {
                        postScore(highScore);
                }
        }
};
/*-----LEADERBOARD STUFF------*/
    private static final int AUTH_FRIENDS_PLAY_ACTIVITY_CODE = 101;
    /**
     * Passed as the request code when asking for user_friends from the leaderboard dialog, so the
     * result comes back through onActivityResult.
     */
    private static final int AUTH_FRIENDS_LEADERBOARD_ACTIVITY_CODE = 102;
    private static final int AUTH_PUBLISH_ACTIONS_SCORES_ACTIVITY_CODE = 103;
    private String fbAppID = null;
    /**
     * The leaderboard opens only for an open session that has user_friends. Without that
     * permission a dialog asks for it, and with no open session a toast is shown. Request code 0
     * matches the check in onActivityResult.
     */
    private void onScoresButtonTouched() {
        Session session = Session.getActiveSession();
         
        if (session != null && session.isOpened()) {
            if (!session.getPermissions().contains("user_friends")) {
                    askForFriendsForLeaderboard();
            }
            else {
                    Intent i = new Intent(this, LeaderboardActivity.class);
                     
                    startActivityForResult(i, 0);
            }
        } else {
        	Toast toast = Toast.makeText(getApplicationContext(), "You need to log in to facebook to access leaderboard", Toast.LENGTH_SHORT);
        	toast.show();
        }
    }
    
    private void askForFriendsForLeaderboard() {
        // Choosing no does nothing, so the next leaderboard tap shows this dialog again.
        new AlertDialog.Builder(this)
            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                        // Request friends permission
                        requestFriendsPermission(AUTH_FRIENDS_LEADERBOARD_ACTIVITY_CODE);
                }
            })
            .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                        // User clicked cancel button, don't double prompt about
                        // needing friends requests to play with friends
                }
            })
            .setTitle(R.string.leaderboard_dialog_title)
            .setMessage(R.string.leaderboard_dialog_message).show();
    }
    
    /**
     * Expects an active session, which holds when this is reached from onScoresButtonTouched after
     * its open-session check.
     */
    private void requestFriendsPermission(int requestCode) {
            Log.d(TAG, "Requesting friends permissions.");
            Session.NewPermissionsRequest newFriendsPermissionsRequest = new Session.NewPermissionsRequest(this, "user_friends").setRequestCode(requestCode);
             
            Session.getActiveSession().requestNewReadPermissions(newFriendsPermissionsRequest);
    }
    /*------PREMIUM STUFF---------*/
    static final String SKU_ULTIMATE = "ultimateball";

	////////////////////////////////////////////////////////////////////
	public void loadSounds(Context ctx){
		// Up to 10 simultaneous streams on the music stream. load is asynchronous, so a playPress
		// made before loading finishes may play nothing.
		spMenu = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		playMe = spMenu.load(ctx, R.raw.press1, 1);
	}
}
