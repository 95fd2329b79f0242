// Stand-in for the Facebook SDK, not the real SDK: sign-in and the Graph servers cannot be had
// here, so this answers locally from the "facebook_standin" SharedPreferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Opening grants at once, without a password, as the account set with setAccount (default id "1",
 * name "Player"). Every state change is told to the callbacks later, posted to the main looper.
 */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Context app;
	private static Session active;
	// Callbacks that follow whatever session is active (UiLifecycleHelper, LoginButton).
	private static final List<StatusCallback> followers = new ArrayList<StatusCallback>();

	final Context context;
	String accountId, accountName;
	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
		useApp(context);
		this.context = context.getApplicationContext();
	}

	/** Chooses the account that the next sign-in uses. */
	public static void setAccount(Context context, String id, String name) {
		useApp(context);
		store(context).edit().putString("account_id", id).putString("account_name", name).commit();
	}

	/** Keeps callback registered with whichever session is active, until removed. */
	public static void addActiveSessionCallback(Context context, StatusCallback callback) {
		useApp(context);
		if (!followers.contains(callback)) followers.add(callback);
	}

	public static void removeActiveSessionCallback(StatusCallback callback) {
		followers.remove(callback);
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	/**
	 * allowLoginUI is ignored. The SDK opens only from a cached token when it is false and may
	 * return null, while this always opens at once as the stored account.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		useApp(activity);
		Session s = active;
		if (s == null || s.isClosed()) {
			s = new Session(activity);
			active = s;
		}
		s.addCallback(callback);
		if (s.isOpened()) s.tell(s.state);
		else s.open(null);
		return s;
	}

	public void openForRead(OpenRequest request) {
		if (isOpened() || isClosed())
			throw new UnsupportedOperationException("Session: cannot open a session that is " + state);
		addCallback(request.callback);
		open(request.permissions);
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public boolean isPermissionGranted(String permission) {
		return permissions.contains(permission);
	}

	/**
	 * New read and publish permissions are granted at once with no dialog, where the SDK asks the
	 * user through an activity and the request can be declined.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	public void closeAndClearTokenInformation() {
		if (isClosed()) return;
		permissions.clear();
		state = SessionState.CLOSED;
		tell(state);
	}

	/** Nothing is ever pending, since sign-in and permissions are granted at once. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void open(List<String> asked) {
		SharedPreferences p = store(context);
		accountId = p.getString("account_id", "1");
		accountName = p.getString("account_name", "Player");
		permissions.clear();
		permissions.add("public_profile");
		if (asked != null) add(asked);
		state = SessionState.OPENED;
		tell(state);
	}

	private void grant(final NewPermissionsRequest request) {
		if (!isOpened())
			throw new UnsupportedOperationException("Session: new permissions need an open session, this one is " + state);
		add(request.permissions);
		state = SessionState.OPENED_TOKEN_UPDATED;
		tell(state);
		if (request.callback != null) {
			post(new Runnable() {
				public void run() {
					request.callback.call(Session.this, SessionState.OPENED_TOKEN_UPDATED, null);
				}
			});
		}
	}

	private void add(List<String> asked) {
		for (String p : asked)
			if (!permissions.contains(p)) permissions.add(p);
	}

	private void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
	}

	private boolean registered(StatusCallback callback) {
		return callbacks.contains(callback) || (this == active && followers.contains(callback));
	}

	private void tell(final SessionState s) {
		Set<StatusCallback> all = new LinkedHashSet<StatusCallback>(callbacks);
		if (this == active) all.addAll(followers);
		for (final StatusCallback cb : all) {
			post(new Runnable() {
				public void run() {
					if (registered(cb)) cb.call(Session.this, s, null);
				}
			});
		}
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
	}

	// Robolectric makes a new Application for each test: the active session and the followers
	// left by an older one are dropped.
	static void useApp(Context context) {
		Context a = context.getApplicationContext();
		if (a != app) {
			app = a;
			active = null;
			followers.clear();
		}
	}

	public static class OpenRequest {
		List<String> permissions;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this(activity, Arrays.asList(permissions));
		}

		/**
		 * The audience is dropped here; the SDK applies it to the publish request.
		 */
		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * The request code is dropped too, since no activity result ever comes back.
		 */
		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}
}
