/*
 * A listener with separate methods for login and logout results, each passed as a string.
 */
package com.pritatix.sdk.callback;

public interface IOnLoginListener {
	void onLogin(String result);

	void onLogout(String result);
}
