/*
 * Hosts a new Leaderboard as this activity's single fragment.
 */
package com.ki.tiltaball;

import android.support.v4.app.Fragment;

public class LeaderboardActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new Leaderboard();
	}
}
