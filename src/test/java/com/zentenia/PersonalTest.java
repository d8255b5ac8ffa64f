/*
 * Robolectric tests of the Personal tab. They cover categories, a category's approved ads with the
 * sold badge, pushed sub-categories, and the banner slideshow on each screen. The fragment on top
 * of PersonalActivity's stack is the one under test. sliding() and stands() check that a gallery
 * advances while its screen is shown and stops once the screen is popped or the app destroyed.
 */
package com.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.zentenia.fragments.Personal_Advs;
import com.zentenia.fragments.Personal_Categories;
import com.zentenia.fragments.Personal_SubCategories;

import org.junit.Test;

import java.time.Duration;

public class PersonalTest extends AppTest {

	/**
	 * Top of PersonalActivity's static fragment stack: the screen shown now.
	 */
	private Fragment shown() {
		return PersonalActivity.PFragmentStack.peek();
	}

	@Test
	public void categoryAdsWithTheSoldBadge() {
		server.put("Categories", "ID", "1", "CompanyID", "-1", "Name", "سيارات");
		server.put("Categories", "ID", "2", "CompanyID", "-1", "Name", "عقارات");
		server.put("PersonalAds", "ID", "1", "CategoryID", "1", "Approved", "true", "Sold", "true", "Description", "سيارة مباعة");
		server.put("PersonalAds", "ID", "2", "CategoryID", "1", "Approved", "true", "Sold", "false", "Description", "سيارة");
		server.put("PersonalAds", "ID", "3", "CategoryID", "2", "Approved", "true", "Description", "شقة");
		// Of the four ads, only IDs 1 and 2 belong on this category's list: ad 3 is in category 2
		// and ad 4 is not approved.
		server.put("PersonalAds", "ID", "4", "CategoryID", "1", "Approved", "false", "Description", "لم يوافق عليه");
		start(R.id.tabperson);
		ListView list = waitForRows(shown(), 2);
		// The category order is not fixed by the seed, so the wanted row is found by its text.
		int cars = text(row(list, 0), R.id.tv_listing).equals("سيارات") ? 0 : 1;
		list.performItemClick(null, cars, 0);
		assertTrue(shown() instanceof Personal_Advs);
		list = waitForRows(shown(), 2);
		// Ad 2 shows ahead of ad 1, and only the sold ad carries the badge.
		View newest = row(list, 0), sold = row(list, 1);
		assertEquals("سيارة", text(newest, R.id.tv_listing));
		assertEquals(View.GONE, newest.findViewById(R.id.iv_sold).getVisibility());
		assertEquals("سيارة مباعة", text(sold, R.id.tv_listing));
		assertEquals(View.VISIBLE, sold.findViewById(R.id.iv_sold).getVisibility());
	}

	@Test
	public void subCategoriesWhenPushed() {
		server.put("SubCategories", "ID", "3", "CategoryID", "1", "Name", "سيارات صغيرة");
		server.put("SubCategories", "ID", "4", "CategoryID", "2", "Name", "شقق");
		start(R.id.tabperson);
		// The sub-categories screen is pushed directly, on top of the categories.
		Fragment sub = withArgs(new Personal_SubCategories(), "CategoryID", "1", "Name", "سيارات");
		((PersonalActivity) tab()).addFragment(sub, 0);
		ListView list = waitForRows(sub, 1);
		assertEquals("سيارات صغيرة", text(row(list, 0), R.id.tv_listing));
		// Back shows the categories again
		tab().onBackPressed();
		idle();
		// Back pops the pushed screen, and the categories fragment becomes visible again, not
		// merely present on the stack.
		assertTrue(shown() instanceof Personal_Categories && shown().isVisible());
	}

	/** The fragment's banner gallery, once its slideshow has taken a step. */
	private Gallery sliding(Fragment fragment) {
		Gallery gallery = (Gallery) fragment.getView().findViewById(R.id.gallery);
		waitFor("banners", () -> gallery.getAdapter() != null);
		// Three seconds of looper time must move the selection away from where it started.
		int at = gallery.getSelectedItemPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals(at, gallery.getSelectedItemPosition());
		return gallery;
	}

	/** The gallery keeps its banner for 7 s. */
	private void stands(Gallery gallery) {
		int at = gallery.getSelectedItemPosition();
		// Seven seconds with no change mean no slideshow step ran on this gallery.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(at, gallery.getSelectedItemPosition());
	}

	@Test
	public void slideshowsStopWithTheirScreens() {
		server.put("Categories", "ID", "1", "CompanyID", "-1", "Name", "سيارات");
		server.put("SubCategories", "ID", "3", "CategoryID", "1", "Name", "سيارات صغيرة");
		server.put("PersonalAds", "ID", "1", "CategoryID", "1", "Approved", "true", "Description", "سيارة");
		// four banners a screen: the two or three steps of 7 s always move a running slideshow
		for (int i = 1; i <= 8; i++)
			server.put("Banner", "ID", String.valueOf(i), "Type", i <= 4 ? "-1" : "1");
		start(R.id.tabperson);
		Fragment categories = shown();
		ListView list = waitForRows(categories, 1);
		// The categories screen's slideshow is shown running first, so its later stillness can
		// only come from the destroy.
		Gallery main = sliding(categories);
		list.performItemClick(null, 0, 0);
		Fragment ads = shown();
		waitForRows(ads, 1);
		Gallery gallery = sliding(ads);
		tab().onBackPressed();
		idle();
		// The popped ads screen's gallery no longer moves.
		stands(gallery);
		Fragment sub = withArgs(new Personal_SubCategories(), "CategoryID", "1", "Name", "سيارات");
		((PersonalActivity) tab()).addFragment(sub, 0);
		waitForRows(sub, 1);
		gallery = sliding(sub);
		tab().onBackPressed();
		idle();
		stands(gallery);
		// the first screen goes with the app
		homeController.pause().stop().destroy();
		// Destroying the app stops the first screen's slideshow too.
		stands(main);
	}
}
