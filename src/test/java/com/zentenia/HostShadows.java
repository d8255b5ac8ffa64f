/*
 * Robolectric shadows that hand tab hosting back to framework code. The TabHost and TabSpec
 * shadows declare no @Implementation, so the real methods run. The Activity and ActivityGroup
 * shadows answer getParent and getCurrentActivity from the real objects' own fields rather than
 * from shadow bookkeeping.
 */
package com.zentenia;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's TabHost, TabSpec and ActivityGroup shadows never start a tab's activity: these
 * let the real TabHost and LocalActivityManager run, as on a device.
 */
public class HostShadows {

	/**
	 * Extends ShadowViewGroup so the view-group shadow still applies, while TabHost's own methods
	 * run unshadowed.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Reads the real Activity's mParent field, so an activity attached as a child finds
			// the group that hosts it.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivityGroup {
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Delegates to the real LocalActivityManager, so the answer is whichever activity that
			// manager holds as current.
			return ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
		}
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// False for every intent, so no started intent is ever treated as an SDK-sandbox
			// activity intent.
			return false;
		}
	}
}
