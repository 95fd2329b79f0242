// Stand-in for the Facebook SDK, not the real SDK: sign-in and the Graph servers cannot be had
// here, so this answers locally from the "facebook_standin" SharedPreferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves GET me, GET and POST me/scores, GET <app id>/scores and POST me/feed (used by the feed
 * dialog) from the scores kept per account in "facebook_standin". Answers are posted to the main
 * looper, in order.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String path;
	private final Bundle parameters;
	private final HttpMethod method;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters;
		this.method = httpMethod == null ? HttpMethod.GET : httpMethod;
		this.callback = callback;
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				GraphObject o = response.getGraphObject();
				if (callback != null)
					callback.onCompleted(o == null ? null : new GraphUser(o.getInnerJSONObject()), response);
			}
		});
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void executeAsync() {
		executeBatchAsync(this);
	}

	/**
	 * The SDK sends the requests as one network batch on a background task and returns that task.
	 * Here nothing is returned, and each answer is posted on its own to the main looper, so
	 * callbacks run only once that looper is idled.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (final Request r : requests) {
			Session.post(new Runnable() {
				public void run() {
					Response response = r.answer();
					if (r.callback != null) r.callback.onCompleted(response);
				}
			});
		}
	}

	@SuppressWarnings("deprecation") // Bundle.get: the score comes as a String or an int
	private Response answer() {
		if (session == null || !session.isOpened())
			return fail("An open session is required for " + method + " " + path);
		SharedPreferences store = Session.store(session.context);
		String id = session.accountId;
		boolean get = method == HttpMethod.GET;
		try {
			if (get && path.equals("me"))
				return ok(user(id, session.accountName));
			if (get && path.equals("me/scores")) {
				JSONArray data = new JSONArray();
				if (store.contains("score_" + id)) data.put(entry(store, id));
				return ok(new JSONObject().put("data", data));
			}
			if (!get && path.equals("me/scores")) {
				Object v = parameters == null ? null : parameters.get("score");
				int score;
				try {
					score = Integer.parseInt(String.valueOf(v).trim());
				} catch (NumberFormatException e) {
					return fail("(#100) score must be an integer, got " + v);
				}
				store.edit().putInt("score_" + id, score).putString("name_" + id, session.accountName).commit();
				return ok(new JSONObject().put("success", true));
			}
			if (!get && path.equals("me/feed")) {
				int n = store.getInt("stories_" + id, 0) + 1;
				store.edit().putInt("stories_" + id, n).commit();
				return ok(new JSONObject().put("id", id + "_" + n));
			}
			if (get && path.equals(appId() + "/scores")) {
				JSONArray data = new JSONArray();
				for (String key : new TreeSet<String>(store.getAll().keySet()))
					if (key.startsWith("score_")) data.put(entry(store, key.substring(6)));
				return ok(new JSONObject().put("data", data));
			}
		} catch (JSONException e) {
			return fail(e.getMessage());
		}
		// Any other path or method gets an error response here, where the Graph API serves many
		// more.
		return fail("Unsupported request: " + method + " " + path);
	}

	private String appId() {
		Context c = session.context;
		int res = c.getResources().getIdentifier("app_id", "string", c.getPackageName());
		return res == 0 ? null : c.getString(res);
	}

	private static JSONObject entry(SharedPreferences store, String id) throws JSONException {
		return new JSONObject().put("score", store.getInt("score_" + id, 0))
				.put("user", user(id, store.getString("name_" + id, "")));
	}

	private static JSONObject user(String id, String name) throws JSONException {
		return new JSONObject().put("id", id).put("name", name);
	}

	private static Response ok(JSONObject json) {
		return new Response(new GraphObject(json), null);
	}

	private static Response fail(String message) {
		return new Response(null, new FacebookRequestError(message));
	}
}
