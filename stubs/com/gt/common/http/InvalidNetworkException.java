/*
 * Stand-in for the maker's HTTP library: thrown when the device has no connected network.
 */
package com.gt.common.http;

public class InvalidNetworkException extends Exception {

	public InvalidNetworkException() {
		super("No network connection.");
	}
}
