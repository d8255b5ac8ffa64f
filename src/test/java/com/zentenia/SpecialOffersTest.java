/*
 * Seeds the server with two companies and three market ads, two of them offers, then opens the
 * special offers tab and checks that its gallery holds just those two, with ad 2 first.
 */
package com.zentenia;

import static org.junit.Assert.assertEquals;

import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;

public class SpecialOffersTest extends AppTest {

	@Test
	public void offersGallery() {
		server.put("Companies", "ID", "1", "Name", "مطعم");
		server.put("Companies", "ID", "2", "Name", "مكتبة");
		server.put("MarketAds", "ID", "1", "CompanyID", "1", "Offer", "1", "Description", "عرض قديم");
		server.put("MarketAds", "ID", "2", "CompanyID", "2", "Offer", "1", "Description", "عرض جديد");
		server.put("MarketAds", "ID", "3", "CompanyID", "1", "Offer", "0", "Description", "ليس عرضا");
		start(R.id.tabspecial);
		Gallery gallery = (Gallery) SpecialOffersActivity.SOFragmentStack.peek().getView().findViewById(R.id.gallery);
		// The adapter may still be null or short when start returns, so the test polls, checking
		// for null before counting.
		waitFor("offers", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		TextView first = (TextView) gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.tv_adv);
		assertEquals("عرض جديد", first.getText().toString());
	}
}
