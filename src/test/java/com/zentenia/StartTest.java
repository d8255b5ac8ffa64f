/*
 * Checks that each start button selects its tab index (0 special, 1 market, 2 person) and shows
 * that tab's title, and that the more tab's list holds six entries.
 */
package com.zentenia;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void eachButtonOpensItsTab() {
		start(R.id.tabspecial);
		assertEquals(0, home.mTabHost.getCurrentTab());
		waitForText(home.getString(R.string.specialoffer));

		start(R.id.tabmarket);
		assertEquals(1, home.mTabHost.getCurrentTab());
		waitForText(home.getString(R.string.market));

		start(R.id.tabperson);
		assertEquals(2, home.mTabHost.getCurrentTab());
		waitForText(home.getString(R.string.categories));
	}

	@Test
	public void moreShowsItsMenu() {
		start(R.id.tabmarket);
		// The more tab is reached by its tag, not through start().
		home.mTabHost.setCurrentTabByTag("more");
		waitForText(home.getString(R.string.more));
		ListView list = (ListView) tab().findViewById(R.id.lvList);
		assertEquals(6, list.getAdapter().getCount());
	}
}
