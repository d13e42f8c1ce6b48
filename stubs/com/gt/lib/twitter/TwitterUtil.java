/*
 * Stand-in for the maker's Twitter library helpers. It makes no network call, so no shortening
 * service is asked: the link is answered as it is.
 */
package com.gt.lib.twitter;

import java.io.IOException;

public class TwitterUtil {

	public static String translateShortenUrl(String url) throws IOException {
		if (url == null) {
			throw new IOException("No link to shorten.");
		}
		return url;
	}
}
