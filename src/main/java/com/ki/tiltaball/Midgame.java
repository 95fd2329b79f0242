/*
 * Runs after a game ends. It takes the finished game's level from MainActivity.level and compares
 * it with the best level stored in the "data" preferences. A new best is saved and, when a
 * Facebook session is open, posted to the me/scores graph endpoint. onCreate builds the screen
 * through initialize, which updates the high score before the labels are filled; checkMission then
 * reports a one-time Giftiz mission from that stored best. The buttons return to Menu, share the
 * level through a Share Dialog or a feed dialog, or close the screen. Each lifecycle callback and
 * activity result is forwarded to uiHelper.
 */
package com.ki.tiltaball;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.purplebrain.giftiz.sdk.GiftizSDK;

import java.util.Arrays;

public class Midgame extends Activity implements View.OnClickListener {
    /**
     * Created first in onCreate with the saved state, and fed every later lifecycle call and
     * activity result, so the Facebook session and any pending dialog call carry across those
     * events.
     */
    private UiLifecycleHelper uiHelper;
    private InterstitialAd interstitial;
    private String myAdID = "ca-app-pub-0000000000000000/0000000000";


    /**
     * Given to the publish permission request in postScore, so the login result arrives in
     * onActivityResult and is passed on through uiHelper.
     */
    private static final int REAUTH_ACTIVITY_CODE = 100;

    Button btnRegame, btnOver, btnShare;
    ImageView ivTitle;
    TextView tvScore, tvHScore;
    /**
     * Static, so the values outlive this instance: determineHighScore sets both, and the sharing
     * and score-posting methods read them later.
     */
    public static int mScore, mHScore;
    /**
     * Preference key in "data" whose true value marks the purchased upgrade; Splash reads the same
     * key.
     */
    static final String SKU_ULTIMATE = "ultimateball";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.midgame);

        // initialize runs before checkMission because determineHighScore inside it writes the new
        // best that checkMission then reads.
        initialize();
        checkMission();

        checkPremium();

        RateThisApp.Config config = new RateThisApp.Config(3, 3);
        RateThisApp.init(config);
    }

    public void checkMission(){
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        // This local hides the static field. It holds the stored best, which already includes this
        // game. Example: stored best 12 and this game reached 15, so determineHighScore stored 15
        // and the mission fires now.
        int mHScore = sp.getInt("highScore", 0);
        boolean mission = sp.getBoolean("mission", false);
        // The "mission" flag turns the report into a one-time event: once it is stored true, later
        // games skip the check whatever their score.
        if(!mission){
            if(mHScore>=15){
                if(!mission){
                    Log.i("M", "You have completed your first mission!");

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("mission", true);
                    // commit writes synchronously, so the flag is on disk before Giftiz is told
                    // and a fast relaunch cannot report the mission twice.
                    editor.commit();
                    GiftizSDK.missionComplete(this);

                }}
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    public boolean checkPremium(){
        SharedPreferences sp = getSharedPreferences("data", 0);
        // False when the key was never written, so a device without the purchase counts as not
        // premium.
        boolean premium = sp.getBoolean(SKU_ULTIMATE, false);
        return premium;
    }
    public void loadInterstitial() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
    }
    // Shows the interstitial if one has finished loading.
    public void showInterstitial() {
        // When no ad has finished loading, nothing is shown and nothing waits for one.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes through uiHelper so that the Share Dialog call tracked in postToFB, or
        // the permission request from postScore, is matched and completed; both callbacks only
        // log.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("Activity", String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
    }

    public void initialize() {
        btnRegame = (Button) findViewById(R.id.btnRegame);
        btnOver = (Button) findViewById(R.id.btnOver);
        btnShare = (Button) findViewById(R.id.btnShare);

        tvScore = (TextView) findViewById(R.id.tvScore);
        tvHScore = (TextView) findViewById(R.id.tvHscore);

        ivTitle = (ImageView) findViewById(R.id.ivEndGame);

        // Runs before the labels are set because it assigns mScore and mHScore, which the labels
        // display.
        determineHighScore();

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/gulim.ttc");
        tvScore.setTypeface(myTypeface);
        tvHScore.setTypeface(myTypeface);
        tvScore.setText("Score: " + mScore + " ");
        tvHScore.setText("High Score: " + mHScore + " ");
        btnOver.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnRegame.setOnClickListener(this);

    }


    public void determineHighScore() {
        // The level reached in the finished game serves as its score.
        mScore = MainActivity.level;

        SharedPreferences prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        mHScore = prefs.getInt("highScore", 0);

        // Only a strictly higher level is saved and posted. Example: best 8 and level 9 stores 9
        // and posts it, while level 8 writes nothing.
        if (mScore > mHScore) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("highScore", mScore);
            editor.commit();
            mHScore = mScore;
            // Any exception from the session check or the posting is printed and dropped, so a
            // Facebook failure never stops the screen from being built.
            try{
                if (Session.getActiveSession() != null
                        && !Session.getActiveSession().isClosed()) {
                postScore();
                } }catch(Exception e){e.printStackTrace();}
        }
    }

    public void postToFB(){

        // The native Share Dialog needs an installed Facebook app that can present it; when it
        // can't, the web feed dialog carries the same text and link instead.
        if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            // Publish the post using the Share Dialog
            String scr = "<b>I reached level " + mScore + " in Bumper Ball!</b>";

            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
                    .setLink("http://game.example/app.html")
                    .setName("Bumper Ball")
                    .setDescription(Html.fromHtml(scr) + "\r\nGet it at: https://play.google.com/store/apps/details?id=com.ki.tiltaball Tilt your phone to sink the ball into the yellow hole, be careful evil bumpers will block your path! Find yourself in a ditch? Tap the screen to shrink and slip through gaps! The new game set to revolutionize android gaming by incorporating retro elements, strategy, reflexes and timing. What level will you reach? Can you topple your friends on the leader board? Get bumping and become the Bumper Ball Champion!")
                    .setCaption(Html.fromHtml(scr) + "") // This will NOT add html markups
                    .setPicture("http://i.imgur.com/nsxJI32.png")
                    .build();

            // present() returns a pending call; tracking it lets uiHelper match the result that
            // later arrives in onActivityResult.
            uiHelper.trackPendingDialogCall(shareDialog.present());

        } else {
            // Fallback: publish the post using the Feed Dialog

            try{
            // A failure while building or showing the feed dialog becomes a long toast asking the
            // user to log in through the Facebook app.
            publishFeedDialog();}catch(Exception e){
                Toast.makeText(this, "Something went wrong, please ensure you are "+
                        "logged in using the official Facebook app and have allowed this " +
                        "app to publish to your wall", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the same name, caption, description, link and picture as the Share Dialog, as a
     * parameter bundle. It uses the active session, which onClick checks is open before sharing.
     */
    private void publishFeedDialog() {
        Bundle params = new Bundle();

        String scr = "<b>I reached level " + mScore + " in Bumper Ball!</b>";

        params.putString("name", "Bumper Ball");
        params.putString("caption", Html.fromHtml(scr) + "");
        params.putString("description",  Html.fromHtml(scr) + "\r\nGet it at: https://play.google.com/store/apps/details?id=com.ki.tiltaball Tilt your phone to sink the ball into the yellow hole, be careful evil bumpers will block your path! Find yourself in a ditch? Tap the screen to shrink and slip through gaps! The new game set to revolutionize android gaming by incorporating retro elements, strategy, reflexes and timing. What level will you reach? Can you topple your friends on the leader board? Get bumping and become the Bumper Ball Champion!");
        params.putString("link", "http://game.example/app.html");
        params.putString("picture", "http://i.imgur.com/nsxJI32.png");

        WebDialog feedDialog = new WebDialog.FeedDialogBuilder(Midgame.this, Session.getActiveSession(), params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values,
                                   FacebookException error) {
                // Four outcomes: no error with a post_id means posted, no error without one means
                // cancelled, a canceled exception means cancelled, and anything else shows an
                // error toast.
                if (error == null) {
                    // When the story is posted, echo the success
                    // and the post Id.
                    final String postId = values.getString("post_id");
                    if (postId != null) {
                        Toast.makeText(Midgame.this,
                                "Posted story, id: "+postId,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // User clicked the Cancel button
                        Toast.makeText(Midgame.this,
                                "Publish cancelled",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof FacebookOperationCanceledException) {
                    // User clicked the "x" button
                    Toast.makeText(Midgame.this,
                            "Publish cancelled",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Generic, ex: network error
                    Toast.makeText(Midgame.this,
                            "Error posting story",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }).build();
        feedDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnRegame) {
            // both paths return to the menu; no interstitial is shown
            if(checkPremium()==false && Math.random() > 0.3) {
                Intent myIntent = new Intent(this, Menu.class);
                // SINGLE_TOP reuses Menu when it is already at the top instead of stacking a copy,
                // and finish removes this screen so Back does not return to it.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(myIntent);
                finish();
            }else{
                Intent myIntent = new Intent(this, Menu.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(myIntent);
                finish();
            }
        } else if(id == R.id.btnShare){
            // Sharing needs an open session; without one the user only gets a toast, and no dialog
            // or login is started.
            if (Session.getActiveSession() != null
                    && !Session.getActiveSession().isClosed()) {
        postToFB();}else{
            Toast.makeText(getApplicationContext(), "You need to login to Facebook to share your score", Toast.LENGTH_LONG).show();
        }

        } else if (id == R.id.btnOver) {
            // Closes only this screen, so the user lands on whatever activity lies beneath it.
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Paired with onPauseMainActivity in onPause so Giftiz sees each time this screen is shown
        // and hidden.
        GiftizSDK.onResumeMainActivity(this);

    }



    /**
     * When publish_actions is missing, asks for it with newPermissionsCallback and
     * REAUTH_ACTIVITY_CODE and still sends the request at once. Once the permission is granted,
     * the callback sends the score again through repostScore.
     */
    public void postScore() {
        Bundle fbParams = new Bundle();
        // The score is sent as a decimal string, so a best of 15 becomes "15".
        fbParams.putString("score", mHScore+ "");
        Session session = Session.getActiveSession();
        if (!session.getPermissions().contains("publish_actions")) {
            Log.i("PERM", "You do not have publish actions, requesting now");
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList("publish_actions"))
                    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                    .setCallback(newPermissionsCallback)
                    .setRequestCode(REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
        Request postScoreRequest = new Request(Session.getActiveSession(),"me/scores", fbParams, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if(error !=null){
                    Log.e("posting score", "Posting Score to Facebook failed: " + error.getErrorMessage());
                }else{
                    Log.i("posting score", "Score posted successfully to Facebook");
                }
            }
        });

        // Runs off the UI thread; the callback only logs, so the player never sees whether the
        // score was accepted.
        Request.executeBatchAsync(postScoreRequest);
    }

    /**
     * Called on session changes after the permission request; it reposts only when there is no
     * exception, the session is open and publish_actions is now granted.
     */
    private Session.StatusCallback newPermissionsCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if(exception == null && session.isOpened() && session.getPermissions().contains("publish_actions")) {
                repostScore();
            }
        }
    };

    /**
     * Same request as postScore without the permission check, relying on newPermissionsCallback
     * having confirmed publish_actions first.
     */
    public void repostScore() {
        Bundle fbParams = new Bundle();
        fbParams.putString("score", mHScore + "");

        Request postScoreRequest = new Request(Session.getActiveSession(),"me/scores", fbParams, HttpMethod.POST, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if(error !=null){
                    Log.e("posting score", "Posting Score to Facebook failed: " + error.getErrorMessage());

                }else{
                    Log.i("posting score", "Score posted successfully to Facebook");
                }
            }
        });

        Request.executeBatchAsync(postScoreRequest);
    }

    /**
     * Copies the name of the selected ball, "white" when none was stored, to "hsSelected".
     */
    public void saveSelectedBall(){
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String selected = sp.getString("selected", "white");

        editor.putString("hsSelected", selected);
        editor.commit();
    }


    /**
     * Posts mHScore as an integer parameter while a "Please wait" progress dialog blocks the
     * screen; the callback dismisses it whatever the response.
     */
    public void saveScoreToFB() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Please wait");
        Bundle param = new Bundle();
        param.putInt("score", mHScore);
        Request request = new Request(Session.getActiveSession(), "me/scores",
                param, HttpMethod.POST);

        request.setCallback(new Request.Callback() {
            public void onCompleted(Response response) {
                Log.d("log_tag", "response: " + response.toString());
                dialog.dismiss();
            }
        });
        request.executeAsync();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets uiHelper store session and pending-call state, which it gets back through
        // uiHelper.onCreate in onCreate.
        uiHelper.onSaveInstanceState(outState);

    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        GiftizSDK.onPauseMainActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
}
