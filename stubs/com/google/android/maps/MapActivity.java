/*
 * Stand-in for the Google Maps add-on: the Activity that hosts a MapView. mConfig stands for the
 * add-on's private configuration, which the stand-in never sets.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	private Object mConfig;

	protected abstract boolean isRouteDisplayed();
}
