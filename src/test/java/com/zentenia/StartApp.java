package com.zentenia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

import stubs.ServerStandIn;

/**
 * The README's start: the server stand-in with its sample data, then TabSelector and the button
 * named by -Dtab (special, market or person; default market), printing what the screen shows.
 * Not part of the test run: `mvn -B test -Dtest=StartApp`.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// The existing server is stopped first because the new one binds the same port, and its
		// start() gives up after 20 retries 250 ms apart.
		server.stop();
		server = new ServerStandIn(new File("stubs/data"));
		server.start();
		String tab = System.getProperty("tab", "market");
		start(tab.equals("special") ? R.id.tabspecial : tab.equals("person") ? R.id.tabperson : R.id.tabmarket);
		// About three seconds in all (60 rounds of idle() and a 50 ms sleep), with no condition
		// ending the wait early.
		for (int i = 0; i < 60; i++) {
			idle();
			Thread.sleep(50);
		}
		System.out.println("== " + tab);
		print(tab().getWindow().getDecorView());
	}

	private void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
