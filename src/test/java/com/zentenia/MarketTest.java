/*
 * Robolectric tests of the Market tab. Each test seeds the shared server with rows, starts the app
 * on that tab and drives the fragment on top of MarketActivity's stack. They cover the company
 * list with its banner slideshow, a company's ads with search and paging, and pushed category
 * screens. The waitFor helpers let background loads finish before each assertion, so the tests
 * never rely on fixed delays.
 */
package com.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zentenia.entity.Company_Entity;
import com.zentenia.fragments.Market_Advs;
import com.zentenia.fragments.Market_Categories;
import com.zentenia.fragments.Market_SubCategories;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MarketTest extends AppTest {

	/**
	 * The screen the Market tab shows now: the top of MarketActivity's static stack, which pushes
	 * and Back change.
	 */
	private Fragment shown() {
		return MarketActivity.MFragmentStack.peek();
	}

	/**
	 * Seeds count ads for one company, with IDs from 101 upward and descriptions numbered 1 to
	 * count. For count 20 that gives IDs 101 to 120, which load as a page of 15 and then 5.
	 */
	private void ads(String company, int count) {
		for (int i = 1; i <= count; i++)
			server.put("MarketAds", "ID", String.valueOf(100 + i), "CompanyID", company, "Offer", "0",
					"Description", "اعلان " + i, "EntryDate", "01/01/2026");
	}

	@Test
	public void companiesNewestFirstWithTurningBanners() {
		server.put("Companies", "ID", "1", "Name", "قديمة", "EntryDate", "05/01/2025");
		server.put("Companies", "ID", "2", "Name", "جديدة", "EntryDate", "01/02/2026");
		server.put("Banner", "ID", "1", "Type", "-2", "Image", "a.png");
		server.put("Banner", "ID", "2", "Type", "-2", "Image", "b.png");
		// Only the two Type -2 banners reach this screen's gallery; the Type -1 banner is left
		// out, as the count of 2 below shows.
		server.put("Banner", "ID", "3", "Type", "-1", "Image", "c.png");
		start(R.id.tabmarket);
		ListView list = waitForRows(shown(), 2);
		// The company with the later EntryDate comes first, even though it was seeded second.
		assertEquals("جديدة", ((Company_Entity) list.getAdapter().getItem(0)).getCompany_Name());
		Gallery gallery = (Gallery) shown().getView().findViewById(R.id.gallery);
		waitFor("banners", () -> gallery.getAdapter() != null);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(0, gallery.getSelectedItemPosition());
		// Three seconds of main-looper time are enough for one slideshow step, which moves the
		// selection from 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, gallery.getSelectedItemPosition());
		// once the screen is destroyed the slideshow takes no further turn
		homeController.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, gallery.getSelectedItemPosition());
	}

	@Test
	public void companyAdsFilteredBySearch() {
		server.put("Companies", "ID", "1", "Name", "مكتبة", "EntryDate", "05/01/2025");
		server.put("MarketAds", "ID", "1", "CompanyID", "1", "Offer", "0", "Description", "Pens for sale");
		server.put("MarketAds", "ID", "2", "CompanyID", "1", "Offer", "0", "Description", "Books");
		start(R.id.tabmarket);
		// Tapping the only company pushes its ads screen.
		waitForRows(shown(), 1).performItemClick(null, 0, 0);
		assertTrue(shown() instanceof Market_Advs);
		ListView list = waitForRows(shown(), 2);
		EditText search = (EditText) shown().getView().findViewById(R.id.edtSearch);
		// Surrounding spaces and upper case still match, so the filter trims the text and ignores
		// case. The adapter count changes at once, with no wait.
		search.setText(" SALE ");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Pens for sale", text(row(list, 0), R.id.tv_listing));
		search.setText("cars");
		assertEquals(0, list.getAdapter().getCount());
		// A filter that matches nothing empties the list and shows the no-data toast.
		assertEquals(home.getString(R.string.nodata_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		server.put("Companies", "ID", "1", "Name", "مكتبة", "EntryDate", "05/01/2025");
		ads("1", 20);
		start(R.id.tabmarket);
		waitForRows(shown(), 1).performItemClick(null, 0, 0);
		// The first page holds 15 rows. Selecting the last of them, index 14, fetches the next
		// page, after which 20 rows show.
		ListView list = waitForRows(shown(), 15);
		list.setSelection(14);
		waitForRows(shown(), 20);
		// the next page comes back empty: paging ends, the rows and a filter stay
		list.setSelection(19);
		waitFor("the end of paging", () -> !((Market_Advs) shown()).moreData());
		// Selecting the end again once paging is over fetches nothing more, so the count stays at
		// 20.
		list.setSelection(19);
		idle();
		assertEquals(20, list.getAdapter().getCount());
		((EditText) shown().getView().findViewById(R.id.edtSearch)).setText("اعلان 19");
		idle();
		// The filter covers all 20 loaded rows. This text matches ad 19 alone, whereas the bare
		// prefix would also match ads 1 and 10 to 18.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void anEmptyLastPageKeepsTheFilteredRows() {
		server.put("Companies", "ID", "1", "Name", "مكتبة", "EntryDate", "05/01/2025");
		// Seventeen ads share the numbered description and three more, IDs 118 to 120, read
		// differently, so filtering on the prefix keeps 17 of the 20.
		ads("1", 17);
		for (int i = 18; i <= 20; i++)
			server.put("MarketAds", "ID", String.valueOf(100 + i), "CompanyID", "1", "Offer", "0",
					"Description", "Books " + i, "EntryDate", "01/01/2026");
		start(R.id.tabmarket);
		waitForRows(shown(), 1).performItemClick(null, 0, 0);
		ListView list = waitForRows(shown(), 15);
		list.setSelection(14);
		waitForRows(shown(), 20);
		((EditText) shown().getView().findViewById(R.id.edtSearch)).setText("اعلان");
		assertEquals(17, list.getAdapter().getCount());
		// the end of the filtered rows asks for the next page, which comes back empty
		list.setSelection(16);
		waitFor("the end of paging", () -> !((Market_Advs) shown()).moreData());
		idle();
		assertEquals(17, list.getAdapter().getCount());
		// The last filtered row is ad 1, so rows run from the highest ID down. The empty page left
		// both the filter and this order in place.
		assertEquals("اعلان 1", text(row(list, 16), R.id.tv_listing));
	}

	@Test
	public void companyCategoriesAndSubCategoriesWhenPushed() {
		// Only the category whose CompanyID matches the pushed argument is listed; category 6
		// belongs to another company.
		server.put("Categories", "ID", "5", "CompanyID", "1", "Name", "قرطاسية");
		server.put("Categories", "ID", "6", "CompanyID", "2", "Name", "غيرها");
		server.put("SubCategories", "ID", "9", "CategoryID", "5", "Name", "أقلام", "Picture", "pens.png");
		start(R.id.tabmarket);
		// The categories screen is pushed directly with its arguments, skipping the company list.
		Fragment categories = withArgs(new Market_Categories(), "CompanyID", "1", "Name", "مكتبة");
		((MarketActivity) tab()).addFragment(categories, 0);
		ListView list = waitForRows(categories, 1);
		assertEquals("قرطاسية", text(row(list, 0), R.id.tv_listing));
		list.performItemClick(null, 0, 0);
		assertTrue(shown() instanceof Market_SubCategories);
		list = waitForRows(shown(), 1);
		View pens = row(list, 0);
		assertEquals("أقلام", text(pens, R.id.tv_listing));
		// its picture is asked for; the stand-in has no such file, so the placeholder follows
		ImageView picture = (ImageView) pens.findViewById(R.id.iv_listing);
		waitFor("nopic", () -> picture.getDrawable() != null && drawable(pens, R.id.iv_listing) == R.drawable.nopic);
		// Universal Image Loader keys the view's load by the URI plus an underscore and the target
		// size, so only the prefix up to the underscore is compared.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(picture)
				.startsWith("http://classifieds.example/cms/Images/Categories/pens.png_"));
	}
}
