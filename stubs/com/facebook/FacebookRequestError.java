// Stand-in for the Facebook SDK, not the real SDK: sign-in and the Graph servers cannot be had
// here, so this answers locally from the "facebook_standin" SharedPreferences.
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + message + "}";
	}
}
