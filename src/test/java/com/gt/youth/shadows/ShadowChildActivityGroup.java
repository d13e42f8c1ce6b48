package com.gt.youth.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host setup: the tab pages are ActivityGroups too, and Robolectric's own ActivityGroup shadow is
 * no ShadowChildActivity, so their getParent() failed with a ClassCastException. This one is; in
 * tests, shadowOf((Activity) group) reaches it.
 */
@Implements(ActivityGroup.class)
public class ShadowChildActivityGroup extends ShadowChildActivity {
}
