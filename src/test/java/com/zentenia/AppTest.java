package com.zentenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a user does: TabSelector, one of its buttons, then HomeActivity with the
 * real TabHost starting the tab's activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = { HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class,
		HostShadows.ParentActivity.class, HostShadows.RealActivityGroup.class, HostShadows.NoSandbox.class })
public abstract class AppTest {

	protected HomeActivity home;

	/** Presses a TabSelector button and opens the HomeActivity it asks for. */
	protected HomeActivity start(int button) {
		TabSelector selector = Robolectric.buildActivity(TabSelector.class).setup().get();
		selector.findViewById(button).performClick();
		Intent intent = shadowOf(selector).getNextStartedActivity();
		home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		idle();
		return home;
	}

	/** The activity of the tab that is shown. */
	protected Activity tab() {
		return home.getLocalActivityManager().getCurrentActivity();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the shown tab has a view with this text, or fails after 10 s. */
	protected View waitForText(String text) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			View v = findText(tab().getWindow().getDecorView(), text);
			if (v != null)
				return v;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		throw new AssertionError("not shown: " + text);
	}

	protected static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	@After
	public void tearDownApp() {
		ImageLoader.getInstance().destroy();
	}
}
