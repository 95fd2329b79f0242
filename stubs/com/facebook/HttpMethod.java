// Stand-in for the Facebook SDK, not the real SDK: sign-in and the Graph servers cannot be had
// here, so this answers locally from the "facebook_standin" SharedPreferences.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
