package com.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zentenia.fragments.Personal_Advs;
import com.zentenia.fragments.Personal_Categories;
import com.zentenia.fragments.Personal_SubCategories;

import org.junit.Test;

public class PersonalTest extends AppTest {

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
		server.put("PersonalAds", "ID", "4", "CategoryID", "1", "Approved", "false", "Description", "لم يوافق عليه");
		start(R.id.tabperson);
		ListView list = waitForRows(shown(), 2);
		int cars = text(row(list, 0), R.id.tv_listing).equals("سيارات") ? 0 : 1;
		list.performItemClick(null, cars, 0);
		assertTrue(shown() instanceof Personal_Advs);
		list = waitForRows(shown(), 2);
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
		Fragment sub = withArgs(new Personal_SubCategories(), "CategoryID", "1", "Name", "سيارات");
		((PersonalActivity) tab()).addFragment(sub, 0);
		ListView list = waitForRows(sub, 1);
		assertEquals("سيارات صغيرة", text(row(list, 0), R.id.tv_listing));
		// Back shows the categories again
		tab().onBackPressed();
		idle();
		assertTrue(shown() instanceof Personal_Categories && shown().isVisible());
	}
}
