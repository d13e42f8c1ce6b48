/*
 * Stand-in for the maker's Twitter library: told when a Twitter request times out.
 */
package com.gt.lib.twitter;

public interface OnTimeoutListener {

	void onTimeout();
}
