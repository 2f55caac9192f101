/*
 * A Robolectric shadow that swaps the static isSdkSandboxActivityIntent of a class outside the
 * public SDK, found by its name string, for one that reports no intent as a sandbox intent.
 */
package com.meldenix.idocare;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric can't answer Android 15's SDK-sandbox check, which
 * LocalActivityManager (MainActivity2's side menu) passes through; no activity here is a
 * sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxShadow {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every context and intent gets false, so each activity start takes the ordinary path.
		return false;
	}
}
