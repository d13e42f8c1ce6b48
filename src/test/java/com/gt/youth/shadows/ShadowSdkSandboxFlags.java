/*
 * Shadows a framework flags class that is not in the public SDK, so it is named by a string rather
 * than a class literal.
 */
package com.gt.youth.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup: LocalActivityManager.startActivity (TabActivity's tabs) throws in
 * SdkSandboxActivityAuthority at SDK 35 unless this flag answers false.
 */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class ShadowSdkSandboxFlags {

	@Implementation
	public static boolean sandboxActivitySdkBasedContext() {
		// Constant, whatever the SDK level.
		return false;
	}
}
