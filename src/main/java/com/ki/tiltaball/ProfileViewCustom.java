package com.ki.tiltaball;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

/**
 * Shows a player's profile picture on the leaderboard.
 */
public class ProfileViewCustom extends ImageView {

	public ProfileViewCustom(Context context) {
		super(context);
	}

	public void setProfileId(String profileId) {
		setContentDescription(profileId);
		// The sign-in stand-in serves no pictures, so every player gets the same plain
		// placeholder.
		setImageDrawable(new ColorDrawable(Color.LTGRAY));
	}
}
