package com.gt.youth.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host setup: the shadow of an ActivityGroup (the tab pages are ActivityGroups too) must be a
 * ShadowChildActivity for getParent() to reach it, and a ShadowActivityGroup for shadowOf().
 */
@Implements(ActivityGroup.class)
public class ShadowChildActivityGroup extends ShadowChildActivity {
}
