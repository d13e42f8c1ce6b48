package com.gt.youth.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host setup: Robolectric's own ActivityGroup shadow is no ShadowChildActivity, so getParent() of a
 * tab page that is itself an ActivityGroup failed with a ClassCastException; this one is, and
 * leaves getCurrentActivity() to the real LocalActivityManager.
 */
@Implements(ActivityGroup.class)
public class ShadowChildActivityGroup extends ShadowChildActivity {
}
