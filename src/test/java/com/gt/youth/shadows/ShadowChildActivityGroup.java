package com.gt.youth.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host setup: an ActivityGroup (TabActivity and the tab pages) takes ShadowChildActivity's getParent
 * too; with Robolectric's ShadowActivityGroup that call fails its shadow cast.
 */
@Implements(ActivityGroup.class)
public class ShadowChildActivityGroup extends ShadowChildActivity {
}
