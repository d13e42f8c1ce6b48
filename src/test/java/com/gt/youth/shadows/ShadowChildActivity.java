/*
 * Applied to every Activity, this getParent() keeps Robolectric's answer whenever it has one, so
 * only the null case behaves differently.
 */
package com.gt.youth.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup: Robolectric answers getParent() from its own field, null for a child started by a
 * LocalActivityManager; fall back to the activity's real parent.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// Reads the framework's private mParent from the real object by reflection; when that is
		// null as well, the caller gets null.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
