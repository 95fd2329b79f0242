/*
 * Shows a Facebook friends' high-score board inside a retained fragment. On resume, a missing list
 * triggers a Graph request for the app's scores. The callback parses each entry into a
 * ScoreboardEntry, sorts the list, stores it and posts buildLeaderBoard to the UI thread, which
 * lays out one row per entry with a profile picture, rank and score. An error, or an empty or
 * absent list, finishes the host activity with RESULT_CANCELED and the message as an extra. The
 * Menu button plays a press sound from a SoundPool that is loaded in onCreateView and released in
 * onDestroyView.
 */
package com.ki.tiltaball;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Leaderboard extends Fragment implements OnClickListener {

	private static final String TAG = "";
	/**
	 * Because the instance is retained, this same handler outlives view rebuilds and stays bound
	 * to the main thread's looper.
	 */
	private Handler uiHandler;
	private LinearLayout scoreboardContainer;
	private FrameLayout progressContainer;
	/**
	 * Stays null until a fetch succeeds; onResume treats null as "fetch" and anything else as
	 * "rebuild", and retention keeps a filled list across rotation.
	 */
	private ArrayList<ScoreboardEntry> scoreboardEntriesList = null;
	Button btnMenuLeader;
	/**
	 * playMe is the sound ID returned by load; ownScore is written only by getPersonalScore.
	 */
	int playMe, ownScore;
	SoundPool spLeader;
	RoundedImageView circular;
	ImageView title;
	BumperApplication application;
	/**
	 * Refers only to the picture view of the last row built, since each row creates its own.
	 */
	ProfileViewCustom profilePictureView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHandler = new Handler();
		// Keeps this instance, with its list and handler, across configuration changes, so
		// onCreate runs once while onCreateView runs again.
		setRetainInstance(true);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to its
		// container itself.
		View v = inflater.inflate(R.layout.leaderboard, parent, false);
		title = (ImageView) v.findViewById(R.id.ivTitleLb);
		scoreboardContainer = (LinearLayout) v
				.findViewById(R.id.scoreboardContainer);
		progressContainer = (FrameLayout) v
				.findViewById(R.id.progressContainer);
		// The spinner stays hidden until onResume starts a fetch.
		progressContainer.setVisibility(View.INVISIBLE);
		btnMenuLeader = (Button) v.findViewById(R.id.btnMenuLeader);
		btnMenuLeader.setOnClickListener(this);
		loadSounds(getActivity().getApplicationContext());
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnMenuLeader) {
			playPress();
			Intent myIntent = new Intent(getActivity(), Menu.class);
			startActivity(myIntent);
			// Removes this fragment's back-stack entry after Menu has been started.
			getFragmentManager().popBackStack();
		}

	}

	public void getPersonalScore() {
		// Reads "fbScore" from the private "myPrefsKey" preferences, defaulting to 0 when it was
		// never stored.
		ownScore = getActivity().getSharedPreferences("myPrefsKey", Context.MODE_PRIVATE)
				.getInt("fbScore", 0);
	}

	private void getFriendsScores() {
		String fbAppID = getString(R.string.app_id);
		final Session session = Session.getActiveSession();
		// Requests the path "<app id>/scores" with the active session; onCompleted runs once the
		// batch finishes.
		Request request = Request.newGraphPathRequest(session, fbAppID
				+ "/scores", new Request.Callback() {

			@Override
			public void onCompleted(Response response) {
				final FacebookRequestError error = response.getError();
				if (error != null) {
					Log.e(TAG, error.toString());
					// Closes with the error, as for an empty board, instead of leaving the spinner up.
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							if (isAdded()) {
								closeAndShowError(error.getErrorMessage());
							}
						}
					});
				} else if (session == Session.getActiveSession()) {
					if (response != null) {
						// Each element of the "data" array holds a score and a nested user object
						// carrying the id and name.
						JSONArray dataArray = (JSONArray) response
								.getGraphObject().getProperty("data");
						ArrayList<ScoreboardEntry> scoreboardEntriesList = new ArrayList<ScoreboardEntry>();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject oneData = dataArray.optJSONObject(i);
							// Get Score
							int score = oneData.optInt("score");
							// Get nested user object
							JSONObject userObj = oneData
									.optJSONObject("user");
							// Get name and id from user obj
							String userID = userObj.optString("id");
							String userName = userObj.optString("name");
							// Create a new entry in scoreboardList
							scoreboardEntriesList.add(new ScoreboardEntry(userID,
									userName, score));
						}
						// Sort Scoreboard by score
						Comparator<ScoreboardEntry> comparator = Collections
								.reverseOrder();
						Collections.sort(scoreboardEntriesList, comparator);
						// The list is stored before the post, so buildLeaderBoard reads it through
						// the getter and a later onResume reuses it without fetching.
						setScoreboardEntriesList(scoreboardEntriesList);
						// The view tree is built through uiHandler, which was created in onCreate
						// on the main thread, so the rows are added on the UI thread. A board that
						// was left meanwhile builds nothing.
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								if (isAdded()) {
									buildLeaderBoard();
								}
							}
						});

					}
				}
			}
		});
		// Returns at once; the callback above runs when the response arrives.
		Request.executeBatchAsync(request);
	}

	/**
	 * Returns the stored "hsSelected" name in lower case when it matches one of the twelve listed
	 * names, ignoring case; "RED" gives "red", while any other value, or no value, gives "white".
	 */
	public String getBall() {
		String hsSelected = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("hsSelected", "white");
		return hsSelected.equalsIgnoreCase("white") ? "white" : hsSelected
				.equalsIgnoreCase("red") ? "red" : hsSelected
				.equalsIgnoreCase("blue") ? "blue" : hsSelected
				.equalsIgnoreCase("green") ? "green" : hsSelected
				.equalsIgnoreCase("soccer") ? "soccer" : hsSelected
				.equalsIgnoreCase("tennis") ? "tennis" : hsSelected
				.equalsIgnoreCase("beach") ? "beach" : hsSelected
				.equalsIgnoreCase("basket") ? "basket" : hsSelected
				.equalsIgnoreCase("official") ? "official" : hsSelected
				.equalsIgnoreCase("eight") ? "eight" : hsSelected
				.equalsIgnoreCase("champions") ? "champions" : hsSelected
				.equalsIgnoreCase("rainbow") ? "rainbow" : "white";
	}

	private void buildLeaderBoard() {

		// Clearing first means a rebuild on every resume does not stack duplicate rows.
		scoreboardContainer.removeAllViews();
		progressContainer.setVisibility(View.INVISIBLE);

		// A null or empty list falls to the else branch and closes the screen with the no-scores
		// message.
		if (getScoreboardEntriesList() != null && getScoreboardEntriesList().size() > 0) { // Found the required data; build the UI
			int index = 0; // Index of current scoreboard entry

			Iterator<ScoreboardEntry> scoreboardEntriesIterator = getScoreboardEntriesList()
					.iterator();
			while (scoreboardEntriesIterator.hasNext()) { // For all of the
															// data entries in
															// the returned data
															// array...
				ScoreboardEntry currentScoreboardEntry = scoreboardEntriesIterator
						.next();

				// Each row is a FrameLayout that layers a background image, the profile picture
				// and a text column, with top padding separating it from the previous row.
				FrameLayout frameLayout = new FrameLayout(getActivity());
				scoreboardContainer.addView(frameLayout);
				int topPadding = getResources().getDimensionPixelSize(
						R.dimen.scoreboard_entry_top_margin);
				frameLayout.setPadding(0, topPadding, 0, 0);

				ImageView backgroundImageView = new ImageView(getActivity());
				frameLayout.addView(backgroundImageView);
				// Get the view dimension
				Display display = getActivity().getWindowManager()
						.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				@SuppressWarnings("unused")
				int width = size.x; // Device's width
				@SuppressWarnings("unused")
				int height = size.y; 

				profilePictureView = new ProfileViewCustom(getActivity());

				frameLayout.addView(profilePictureView);
				// Both sides use the width dimension, so the picture is square.
				FrameLayout.LayoutParams profilePictureViewLayoutParams = new FrameLayout.LayoutParams(
						getResources()
								.getDimensionPixelSize(
										R.dimen.scoreboard_profile_picture_view_width),
						getResources()
								.getDimensionPixelSize(
										R.dimen.scoreboard_profile_picture_view_width));
				int profilePictureViewMarginTop = getResources()
						.getDimensionPixelSize(
								R.dimen.scoreboard_profile_picture_view_margin_top);
				int profilePictureViewMarginBottom = 0;
				int profilePictureViewMarginRight = 0;
				int profilePictureViewMarginLeft = getResources()
						.getDimensionPixelSize(
								R.dimen.scoreboard_profile_picture_view_margin_left);
				profilePictureViewLayoutParams.setMargins(
						profilePictureViewMarginLeft,
						profilePictureViewMarginTop,
						profilePictureViewMarginRight,
						profilePictureViewMarginBottom);
				profilePictureViewLayoutParams.gravity = Gravity.LEFT;
				profilePictureView.setLayoutParams(profilePictureViewLayoutParams);
				profilePictureView
						.setProfileId(currentScoreboardEntry.getId());

				LinearLayout textViewsLinearLayout = new LinearLayout(getActivity());
				frameLayout.addView(textViewsLinearLayout);
				FrameLayout.LayoutParams textViewsLinearLayoutLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				int textViewsLinearLayoutMarginTop = getResources()
						.getDimensionPixelSize(
								R.dimen.scoreboard_textviews_linearlayout_margin_top);
				int textViewsLinearLayoutMarginBottom = 0;
				int textViewsLinearLayoutMarginRight = 0;
				int textViewsLinearLayoutMarginLeft = getResources()
						.getDimensionPixelSize(
								R.dimen.scoreboard_textviews_linearlayout_margin_left);
				textViewsLinearLayoutLayoutParams
						.setMargins(textViewsLinearLayoutMarginLeft,
								textViewsLinearLayoutMarginTop,
								textViewsLinearLayoutMarginRight,
								textViewsLinearLayoutMarginBottom);
				textViewsLinearLayoutLayoutParams.gravity = Gravity.LEFT;
				textViewsLinearLayout
						.setLayoutParams(textViewsLinearLayoutLayoutParams);
				textViewsLinearLayout
						.setOrientation(LinearLayout.VERTICAL);

				// The rank comes from the position in the sorted list, so the third entry reads
				// "3. " followed by the name.
				String currentScoreboardEntryTitle = String.valueOf(index + 1)
						+ ". " + currentScoreboardEntry.getName();
				TextView titleTextView = new TextView(getActivity());
				textViewsLinearLayout.addView(titleTextView);
				titleTextView.setText(currentScoreboardEntryTitle);
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

				String currentScoreboardEntryScore = "Score: "
						+ currentScoreboardEntry.getScore();
				TextView scoreTextView = new TextView(getActivity());
				textViewsLinearLayout.addView(scoreTextView);
				scoreTextView.setText(currentScoreboardEntryScore);
				// The style is applied first and the size is set after it, so the 18sp size
				// overrides whatever size the style sets.
				scoreTextView.setTextAppearance(getActivity(),
						R.style.ScoreboardPlayerScoreFont);
				scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						18);
				index++;

			}
		} else {
			closeAndShowError(getResources().getString(R.string.error_no_scores));
		}
	}

	/**
	 * Returns the message to the activity's caller under the "error" extra and closes the whole
	 * activity, not just this fragment.
	 */
	private void closeAndShowError(String error) {
		Bundle bundle = new Bundle();
		bundle.putString("error", error);
		Intent i = new Intent();
		i.putExtras(bundle);

		getActivity().setResult(Activity.RESULT_CANCELED, i);
		getActivity().finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetch the scores if we don't have them yet, otherwise build the UI.
		if (getScoreboardEntriesList() == null) {
			// The spinner stays visible until buildLeaderBoard hides it, or the activity finishes
			// on error.
			progressContainer.setVisibility(View.VISIBLE);
			getFriendsScores();
		} else {
			buildLeaderBoard();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView loads a new pool each time.
		spLeader.release();
	}

	public ArrayList<ScoreboardEntry> getScoreboardEntriesList() {
		return scoreboardEntriesList;
	}

	public void setScoreboardEntriesList(
			ArrayList<ScoreboardEntry> scoreboardEntriesList) {
		this.scoreboardEntriesList = scoreboardEntriesList;
	}

	public void loadSounds(Context context) {
		// A new pool with up to 10 simultaneous streams is made on each call, matching one call
		// per onCreateView.
		spLeader = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		playMe = spLeader.load(context, R.raw.press1, 1);
	}

	public void playPress() {
		AudioManager mgr = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The play volume follows the music stream's level as a fraction of its maximum, the same
		// for both channels.
		float volume = streamVolumeCurrent / streamVolumeMax;
		spLeader.play(playMe, volume, volume, 1, 0, 1f);
	}
}
