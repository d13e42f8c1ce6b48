/*
 * Stand-in for the maker's Twitter library: told how TwitterApp.authorize ended.
 */
package com.gt.lib.twitter;

public interface TwitterListener {

	void onAuthorizeSuccess();

	void onAuthorizeFail();
}
