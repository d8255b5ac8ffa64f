/*
 * Base for the UI tests. Each test gets a server started before it and stopped after it, opens the
 * app through TabSelector with start, and then acts on the tab activity returned by tab().
 * Robolectric runs the main looper only when idle is called, so the waiting helpers alternate idle
 * with short sleeps, letting background loading post its results. The shadows listed in Config
 * apply to every subclass.
 */
package com.zentenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stubs.ServerStandIn;

/**
 * Starts the app as a user does: TabSelector, one of its buttons, then HomeActivity with the
 * real TabHost starting the tab's activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = { HostShadows.RealTabHost.class, HostShadows.RealTabSpec.class,
		HostShadows.ParentActivity.class, HostShadows.RealActivityGroup.class, HostShadows.NoSandbox.class })
public abstract class AppTest {

	protected HomeActivity home;
	protected ActivityController<HomeActivity> homeController;
	// JUnit creates one instance per test method, so each test has its own server.
	protected ServerStandIn server = new ServerStandIn();
	protected final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// These static flags live outside any activity, so they are reset here and each test
		// starts with both false.
		C.blView = C.blPhoto = false;
		// a device has one; Robolectric leaves it unset
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		server.start();
	}

	/** Presses a TabSelector button and opens the HomeActivity it asks for. */
	protected HomeActivity start(int button) {
		// setup drives TabSelector through create, start and resume so that its buttons can be
		// clicked.
		TabSelector selector = Robolectric.buildActivity(TabSelector.class).setup().get();
		selector.findViewById(button).performClick();
		// HomeActivity is built with the intent the button started, so the tab opened is the one
		// that button chose.
		Intent intent = shadowOf(selector).getNextStartedActivity();
		homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		home = homeController.get();
		idle();
		return home;
	}

	/** The activity of the tab that is shown. */
	protected Activity tab() {
		// HomeActivity hosts the tab activities through its LocalActivityManager, and the current
		// one is the tab on screen.
		return home.getLocalActivityManager().getCurrentActivity();
	}

	protected void idle() {
		// Runs every task queued on the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, or fails after 10 s. */
	protected void waitFor(String what, BooleanSupplier condition) {
		// 10000 ms with 50 ms sleeps allows about 200 polls.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			// The condition is read after idle, so results that background work posted to the main
			// thread are already visible.
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		throw new AssertionError("not shown: " + what);
	}

	/** Waits until the shown tab has a view with this text. */
	protected View waitForText(String text) {
		waitFor(text, () -> findText(tab().getWindow().getDecorView(), text) != null);
		// The search runs again to return the view found, because waitFor returns nothing.
		return findText(tab().getWindow().getDecorView(), text);
	}

	/** Waits until the list has this many rows, and returns it. */
	protected ListView waitForRows(Fragment fragment, int rows) {
		// getView is null until the fragment's view exists. The count must match exactly, so a
		// list with more rows than expected keeps waiting.
		waitFor(rows + " rows", () -> fragment.getView() != null && list(fragment).getAdapter() != null
				&& list(fragment).getAdapter().getCount() == rows);
		return list(fragment);
	}

	private static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.lvList);
	}

	/** The fragment, with these string arguments (name, value, ...). */
	protected static <T extends Fragment> T withArgs(T fragment, String... args) {
		android.os.Bundle data = new android.os.Bundle();
		// Arguments come in name, value pairs; an odd number of them throws
		// ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < args.length; i += 2)
			data.putString(args[i], args[i + 1]);
		fragment.setArguments(data);
		return fragment;
	}

	/** The row at this position, laid out as the list shows it. */
	protected View row(ListView list, int pos) {
		// The row is built fresh from the adapter with no convert view, so it is not the view the
		// list has on screen.
		return list.getAdapter().getView(pos, null, list);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The resource the image view shows. */
	protected static int drawable(View v, int id) {
		// getCreatedFromResId is the resource id Robolectric recorded when it loaded the drawable.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Touches the list at its first row: a tap, or a slide by dx. */
	protected void touchFirstRow(ListView list, float dx) {
		waitFor("the first row laid out", () -> list.getChildAt(0) != null);
		View row = list.getChildAt(0);
		// For example, a row 480 wide and 100 tall at top 0 is touched at 240, 50, and a dx of
		// -240 moves the touch to 0, 50.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// A down, one move and an up, at times 0, 10 and 20 ms, are enough for SwipeListView to
		// tell a tap from a slide.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
		idle();
	}

	/** The device loses its network. */
	protected void offline() {
		// With no active network, Utility.isConnected returns false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected static View findText(View v, String text) {
		// Only shown views match, so text in hidden tabs or fragments is ignored; the search is
		// depth-first and returns the first match.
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
		server.stop();
		// ImageLoader is a singleton, so it is destroyed to keep one test's loader state out of
		// the next test.
		ImageLoader.getInstance().destroy();
	}
}
