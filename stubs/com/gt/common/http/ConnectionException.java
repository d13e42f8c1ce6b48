/*
 * Stand-in for the maker's HTTP library: thrown when a request cannot be made or the server
 * answers an error status.
 */
package com.gt.common.http;

public class ConnectionException extends Exception {

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
