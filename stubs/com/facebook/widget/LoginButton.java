// Stand-in for the Facebook SDK, not the real SDK: sign-in and the Graph servers cannot be had
// here, so this answers locally from the "facebook_standin" SharedPreferences.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Shows "Log in" or "Log out" for the active session. A tap opens or closes it, then calls the
 * listener given to setOnClickListener.
 */
public class LoginButton extends Button {
	private OnClickListener userListener;

	private final Session.StatusCallback watcher = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			refresh();
		}
	};

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggle();
				if (userListener != null) userListener.onClick(v);
			}
		});
		Session.addActiveSessionCallback(context, watcher);
		refresh();
	}

	/** Keeps the listener aside, so that the tap still logs in or out. */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		userListener = listener;
	}

	private void toggle() {
		Session s = Session.getActiveSession();
		if (s != null && s.isOpened()) {
			s.closeAndClearTokenInformation();
		} else {
			if (s == null || s.isClosed()) {
				s = new Session(getContext());
				Session.setActiveSession(s);
			}
			// The stand-in's OpenRequest does not use its activity.
			s.openForRead(new Session.OpenRequest(null));
		}
		refresh();
	}

	private void refresh() {
		Session s = Session.getActiveSession();
		setText(s != null && s.isOpened() ? "Log out" : "Log in");
	}
}
