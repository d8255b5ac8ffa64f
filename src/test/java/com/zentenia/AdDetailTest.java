/*
 * Drives the ad screens through the app's real tabs, fragment stacks and list taps, using rows
 * filled in with server.put. Results are read from views, started intents, WebView shadows and the
 * server's view counters. Helpers such as tap, browse, call, sms and mail each perform one user
 * action and return what it produced, so each test reads as a sequence of screens. Most steps end
 * with idle, so work posted to the main looper, such as fragment transactions, has run before the
 * next assertion.
 */
package com.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.zentenia.fragments.Favorite_Adv;
import com.zentenia.fragments.Favorites;
import com.zentenia.fragments.InternalBrowser;
import com.zentenia.fragments.Market_Info;
import com.zentenia.fragments.Market_Offer_Adv;
import com.zentenia.fragments.Personal_Adv;
import com.zentenia.fragments.UrlImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The ad screens, the photo viewer, favourites and a company's info, opened as a user does. */
public class AdDetailTest extends AppTest {

	/**
	 * Searches inside the fragment's own view, so it works only once that view has been created.
	 */
	private View view(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	private Intent next() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next intent,
		// and null once none is left.
		return shadowOf(tab()).getNextStartedActivity();
	}

	private Intent chosen() {
		Intent chooser = next();
		// Share and mail go through a chooser, and the intent the user would pick is carried in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Taps a row of the list on top of the stack once it has this many rows; returns the new top. */
	private Fragment tap(Stack<Fragment> stack, int rows, int pos) {
		// Waiting for the row count first makes sure the adapter holds the server's rows before
		// the click; the position also serves as the id.
		waitForRows(stack.peek(), rows).performItemClick(null, pos, pos);
		idle();
		// Once idle has run the click's fragment transaction, the top of the stack is the screen
		// the tap opened.
		return stack.peek();
	}

	/**
	 * Waits until every photo shows nopic: the stand-in has no such files, and the loader falls back.
	 * Each cell is the photo's row, whose spinner is gone once the load ended.
	 */
	private void waitForNopic(Gallery photos) {
		waitFor("nopic", () -> {
			// A missing child means the cell is not laid out yet. The null-drawable check must
			// come before drawable, which reads the drawable's shadow.
			for (int i = 0; i < photos.getAdapter().getCount(); i++)
				if (photos.getChildAt(i) == null || ((ImageView) photos.getChildAt(i).findViewById(R.id.ImageView)).getDrawable() == null
						|| drawable(photos.getChildAt(i), R.id.ImageView) != R.drawable.nopic
						|| photos.getChildAt(i).findViewById(R.id.screener_pd).getVisibility() != View.GONE)
					return false;
			return true;
		});
	}

	private void waitForViews(int count) {
		// The label is the views string, a colon with spaces around it, and the count.
		waitForText(home.getString(R.string.views) + " : " + count);
	}

	/** Presses the icon: the page that the InternalBrowser it opens on the same stack loads. */
	private String browse(Stack<Fragment> stack, int icon) {
		view(stack.peek(), icon).performClick();
		idle();
		assertTrue(stack.peek() instanceof InternalBrowser);
		// Returns the URL that the browser fragment's WebView last loaded, as its shadow recorded
		// it.
		return shadowOf((WebView) view(stack.peek(), R.id.wv_internal)).getLastLoadedUrl();
	}

	/** Presses the call icon and confirms the dialog: the number called. */
	private String call(Fragment screen) {
		// The call icon works only on a device that reports telephony, so that feature is switched
		// on first.
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		view(screen, R.id.ivPhone).performClick();
		// In the app's call dialog, the button that goes ahead with the call is the negative one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	private String sms(Fragment screen) {
		view(screen, R.id.ivSMS).performClick();
		// SMS starts directly, without a chooser.
		return next().getDataString();
	}

	private String mail(Fragment screen) {
		view(screen, R.id.ivEmail).performClick();
		// Returns the first recipient address of the mail intent.
		return chosen().getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
	}

	/**
	 * Opens an offer from the special-offers gallery. Its date and text show, the image is nopic
	 * because it has no photos, and sharing is hidden. Opening it counts one view, and the browser
	 * icon adds a scheme to a website stored without one.
	 */
	@Test
	public void offerFromSpecialOffers() {
		server.put("Companies", "ID", "1", "Name", "مطعم", "Phone", "5551234", "Website", "www.rest.example");
		server.put("MarketAds", "ID", "7", "CompanyID", "1", "Offer", "1", "Description", "عرض", "EntryDate", "02/03/2026");
		start(R.id.tabspecial);
		Gallery gallery = (Gallery) view(SpecialOffersActivity.SOFragmentStack.peek(), R.id.gallery);
		// Waiting for the gallery to hold the single offer avoids clicking before the server's
		// answer has arrived.
		waitFor("offers", () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 1);
		gallery.performItemClick(null, 0, 0);
		idle();
		Fragment ad = SpecialOffersActivity.SOFragmentStack.peek();
		assertTrue(ad instanceof Market_Offer_Adv);
		// Unlike the views label, the date label has no space after the colon.
		assertEquals(home.getString(R.string.date) + " :02/03/2026", text(ad.getView(), R.id.tvDate));
		assertEquals("عرض", text(ad.getView(), R.id.edtAdv));
		assertEquals(R.drawable.nopic, drawable(ad.getView(), R.id.iv_Advertisement));
		assertEquals(View.GONE, view(ad, R.id.ivShare).getVisibility());
		waitForViews(1);
		// The server keys view counts by a type number and the ad id: market ads here use 1,
		// personal ads 2.
		assertEquals(1, (int) server.views.get("1/7"));
		assertEquals("http://www.rest.example", browse(SpecialOffersActivity.SOFragmentStack, R.id.ivBrowser));
	}

	/** Opens the first company's ads list from the Market tab. */
	private Fragment companyAds() {
		start(R.id.tabmarket);
		// The company list has one row, so position 0 is company 1.
		return tap(MarketActivity.MFragmentStack, 1, 0);
	}

	@Test
	public void companyAdFromMarket() {
		// Only file names 1 and 3 are set, so the gallery must hold two photos, with the empty
		// second slot skipped.
		server.put("Companies", "ID", "1", "Name", "مكتبة", "Phone", "5551234", "Email", "shop@example.com", "Twitter", "shop");
		server.put("MarketAds", "ID", "8", "CompanyID", "1", "Offer", "0", "Description", "أقلام", "EntryDate", "02/03/2026",
				"File_Name1", "a.png", "File_Name3", "c.png");
		companyAds();
		Fragment ad = tap(MarketActivity.MFragmentStack, 1, 0);
		assertTrue(ad instanceof Market_Offer_Adv);
		assertEquals("أقلام", text(ad.getView(), R.id.edtAdv));
		Gallery photos = (Gallery) view(ad, R.id.coverFlow);
		assertEquals(2, photos.getAdapter().getCount());
		waitForNopic(photos);
		waitForViews(1);
		view(ad, R.id.ivShare).performClick();
		assertEquals("http://ads.example/frmCommercialAds.aspx?id=8", chosen().getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("tel:5551234", call(ad));
		assertEquals("sms:5551234", sms(ad));
		assertEquals("shop@example.com", mail(ad));
		assertEquals("https://m.twitter.com/shop", browse(MarketActivity.MFragmentStack, R.id.ivTwitter));
		// Back leaves the browser and returns to the ad.
		tab().onBackPressed();
		// Gallery position 1 is c.png, the third file name, which shows that gaps in the file
		// names are closed up.
		photos.performItemClick(null, 1, 1);
		idle();
		assertTrue(pages(MarketActivity.MFragmentStack.peek()).contains("src=\"http://ads.example/cms/Images/MarketAds/8/c.png\""));
		// The two Backs go from viewer to ad and from ad to the company's ad list; reopening the
		// ad then raises its view count to 2.
		tab().onBackPressed();
		tab().onBackPressed();
		tap(MarketActivity.MFragmentStack, 1, 0);
		waitForViews(2);
		assertEquals(2, (int) server.views.get("1/8"));
	}

	@Test
	public void companyInfo() {
		// The company info screen wraps the details HTML in html and body before loading it, and
		// every contact icon works, each web icon opening the browser on the same stack.
		server.put("Companies", "ID", "1", "Name", "مكتبة", "Details", "<b>كتب</b>", "Phone", "5551234", "Email", "shop@example.com",
				"Website", "shop.example", "Twitter", "shop", "Facebook", "shopfb", "Instegram", "shopig");
		view(companyAds(), R.id.btnInfo).performClick();
		idle();
		Fragment info = MarketActivity.MFragmentStack.peek();
		assertTrue(info instanceof Market_Info);
		WebView details = (WebView) view(info, R.id.wv_info);
		// The details load asynchronously, hence the wait before reading the loaded data.
		waitFor("details", () -> shadowOf(details).getLastLoadDataWithBaseURL() != null);
		assertEquals("<html><body><b>كتب</b></body></html>", shadowOf(details).getLastLoadDataWithBaseURL().data);
		assertEquals("tel:5551234", call(info));
		assertEquals("sms:5551234", sms(info));
		assertEquals("shop@example.com", mail(info));
		// sites and icons are parallel arrays. The website gets a scheme added, and the social
		// handles are expanded to full profile pages.
		String[] sites = { "http://shop.example", "https://m.twitter.com/shop", "https://m.facebook.com/shopfb", "http://instagram.com/shopig" };
		int[] icons = { R.id.ivBrowser, R.id.ivTwitter, R.id.ivFacebook, R.id.ivInstagram };
		for (int i = 0; i < icons.length; i++) {
			assertEquals(sites[i], browse(MarketActivity.MFragmentStack, icons[i]));
			// Back pops the browser, so the next icon is pressed on the info screen again.
			tab().onBackPressed();
			idle();
		}
	}

	/**
	 * ICONS and DISABLED are parallel: DISABLED[i] is the image ICONS[i] shows when its contact is
	 * missing. The order matters because assertDisabled checks only a leading part of both arrays.
	 */
	private static final int[] ICONS = { R.id.ivPhone, R.id.ivSMS, R.id.ivEmail, R.id.ivBrowser, R.id.ivTwitter, R.id.ivFacebook,
			R.id.ivInstagram };
	private static final int[] DISABLED = { R.drawable.phone_disable, R.drawable.sms_disable, R.drawable.email_disable,
			R.drawable.browser_disable, R.drawable.twitter_disable, R.drawable.facebook_disable, R.drawable.instegram_disable };

	/** The screen's first icons show their disabled image, and pressing them starts nothing. */
	private void assertDisabled(Stack<Fragment> stack, int icons) {
		Fragment screen = stack.peek();
		// All icons are pressed before a single idle, so any intent or screen that any of them
		// started is caught by the checks below.
		for (int i = 0; i < icons; i++) {
			assertEquals(DISABLED[i], drawable(screen.getView(), ICONS[i]));
			view(screen, ICONS[i]).performClick();
		}
		idle();
		assertNull(next());
		// C.blView, which photoViewer shows being set while a share activity is open, must stay
		// false.
		assertFalse(C.blView);
		assertEquals(screen, stack.peek());
	}

	/**
	 * A company, a market ad and a personal ad with no contact data. The market ad's first six
	 * icons, the company info's seven icons and the personal ad's phone and SMS icons all show
	 * their disabled images and do nothing. A phone made of a single space counts as missing.
	 */
	@Test
	public void emptyContactsDisableTheIcons() {
		server.put("Companies", "ID", "1", "Name", "مكتبة");
		server.put("MarketAds", "ID", "8", "CompanyID", "1", "Offer", "0");
		server.put("Categories", "ID", "1", "CompanyID", "-1", "Name", "سيارات");
		server.put("PersonalAds", "ID", "5", "CategoryID", "1", "Approved", "true", "Phone", " ");
		companyAds();
		tap(MarketActivity.MFragmentStack, 1, 0);
		// Only six icons are checked here; the last entry of ICONS is not checked on the market
		// ad.
		assertDisabled(MarketActivity.MFragmentStack, 6);
		tab().onBackPressed();
		view(MarketActivity.MFragmentStack.peek(), R.id.btnInfo).performClick();
		idle();
		Fragment info = MarketActivity.MFragmentStack.peek();
		// The info screen sets its icons asynchronously; the last icon showing its disabled image
		// marks that this has finished.
		waitFor("company", () -> drawable(info.getView(), R.id.ivInstagram) == R.drawable.instegram_disable);
		assertDisabled(MarketActivity.MFragmentStack, 7);
		// Tab index 2 holds PersonalActivity; the two taps open category 1 and then ad 5.
		home.mTabHost.setCurrentTab(2);
		idle();
		tap(PersonalActivity.PFragmentStack, 1, 0);
		tap(PersonalActivity.PFragmentStack, 1, 0);
		assertDisabled(PersonalActivity.PFragmentStack, 2);
	}

	/** Opens personal ad 5 (category 1), the newest, from the Personal tab. */
	private Fragment openPersonalAd(String... fields) {
		server.put("Categories", "ID", "1", "CompanyID", "-1", "Name", "سيارات");
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < fields.length; i += 2)
			row.put(fields[i], fields[i + 1]);
		// The Map.of entries are put last, so they override any caller field of the same name; ID,
		// category, approval and entry date always take these values.
		row.putAll(Map.of("ID", "5", "CategoryID", "1", "Approved", "true", "EntryDate", "04/05/2026"));
		server.put("PersonalAds", row);
		start(R.id.tabperson);
		tap(PersonalActivity.PFragmentStack, 1, 0);
		// The second list holds every personal ad on the server, for example 2 when a test added
		// ad 4 first; position 0 is ad 5.
		return tap(PersonalActivity.PFragmentStack, server.rows("PersonalAds").size(), 0);
	}

	/** Back to the personal ads list, and the ad opened again. */
	private Fragment reopen() {
		tab().onBackPressed();
		// The list has one row here because the tests that call reopen hold only ad 5.
		return tap(PersonalActivity.PFragmentStack, 1, 0);
	}

	@Test
	public void personalAd() {
		// With only File_Name2 set, the gallery holds one photo.
		Fragment ad = openPersonalAd("Description", "سيارة", "Phone", "5550000", "File_Name2", "b.png");
		assertTrue(ad instanceof Personal_Adv);
		assertEquals(home.getString(R.string.date) + " :04/05/2026", text(ad.getView(), R.id.tvDate));
		assertEquals("سيارة", text(ad.getView(), R.id.edtAdv));
		assertEquals(1, ((Gallery) view(ad, R.id.coverFlow)).getAdapter().getCount());
		waitForNopic((Gallery) view(ad, R.id.coverFlow));
		waitForViews(1);
		view(ad, R.id.ivShare1).performClick();
		// Personal ads share through ivShare1, and the text shared is their own page rather than
		// the market-ad page.
		assertEquals("http://classifieds.example/frmPersonalAds.aspx?id=5", chosen().getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("sms:5550000", sms(ad));
		assertEquals("tel:5550000", call(ad));
		reopen();
		waitForViews(2);
		assertEquals(2, (int) server.views.get("2/5"));
	}

	/** A photo whose load fails after Back has left the ad still falls back to nopic. */
	@Test
	public void photoFailingAfterBack() {
		// Pausing the loader holds the photo request until Back has removed the ad, so the load
		// fails only after the view has left the screen.
		ImageLoader.getInstance().pause();
		// The gallery is kept from before Back, because the ad is gone from the stack afterwards.
		Gallery photos = (Gallery) view(openPersonalAd("File_Name1", "a.png"), R.id.coverFlow);
		tab().onBackPressed();
		idle();
		ImageLoader.getInstance().resume();
		// The drawable is checked for null first, because drawable reads its shadow.
		waitFor("nopic", () -> photos.getChildAt(0) != null
				&& ((ImageView) photos.getChildAt(0).findViewById(R.id.ImageView)).getDrawable() != null
				&& drawable(photos.getChildAt(0), R.id.ImageView) == R.drawable.nopic);
	}

	@Test
	public void favouriteToggles() {
		Fragment ad = openPersonalAd();
		assertEquals(R.drawable.favorite, drawable(ad.getView(), R.id.ivFavorite));
		view(ad, R.id.ivFavorite).performClick();
		assertEquals(R.drawable.favorite_selected, drawable(ad.getView(), R.id.ivFavorite));
		ad = reopen();
		// The selected star survives closing and reopening the ad.
		assertEquals(R.drawable.favorite_selected, drawable(ad.getView(), R.id.ivFavorite));
		view(ad, R.id.ivFavorite).performClick();
		assertEquals(R.drawable.favorite, drawable(ad.getView(), R.id.ivFavorite));
		assertEquals(R.drawable.favorite, drawable(reopen().getView(), R.id.ivFavorite));
	}

	@Test
	public void viewCountOfflineIsTheCachedOne() {
		openPersonalAd();
		waitForViews(1);
		server.stop();
		// With the server stopped and no network, reopening the ad must show the count saved at
		// the first opening, not a new one.
		offline();
		reopen();
		waitForViews(1);
	}

	@Test
	public void favouritesNewestFirstOpenedAndDeleted() {
		// Ad 4 is added before openPersonalAd, so the personal list has two rows: ad 5 at position
		// 0 and ad 4 at position 1.
		server.put("PersonalAds", "ID", "4", "CategoryID", "1", "Approved", "true", "Description", "دراجة", "File_Name1", "d.png");
		view(openPersonalAd("Description", "سيارة"), R.id.ivFavorite).performClick();
		tab().onBackPressed();
		// Ad 4 is favourited second, which makes it the newest favourite.
		view(tap(PersonalActivity.PFragmentStack, 2, 1), R.id.ivFavorite).performClick();
		home.mTabHost.setCurrentTabByTag("more");
		idle();
		// The More tab's list has six rows, and row 1 opens Favorites.
		Fragment favorites = tap(MoreActivity.MFragmentStack, 6, 1);
		assertTrue(favorites instanceof Favorites);
		// A zero slide is a tap; it reaches SwipeListView's front-view click and opens the first
		// favourite, ad 4.
		touchFirstRow(waitForRows(favorites, 2), 0);
		Fragment ad = MoreActivity.MFragmentStack.peek();
		assertTrue(ad instanceof Favorite_Adv);
		assertEquals("دراجة", text(ad.getView(), R.id.edtAdv));
		assertEquals(R.drawable.favorite_selected, drawable(ad.getView(), R.id.ivFavorite));
		waitForNopic((Gallery) view(ad, R.id.coverFlow));
		// Ad 4 was already opened once when it was favourited, so this opening is its second view.
		waitForViews(2);
		tab().onBackPressed();
		ListView list = waitForRows(favorites, 2);
		// Sliding left by half the width passes SwipeListView's one-third threshold, so the front
		// view snaps to minus the full width and uncovers the delete button.
		touchFirstRow(list, -list.getWidth() / 2f);
		assertEquals(-list.getWidth(), list.getChildAt(0).findViewById(R.id.front).getTranslationX(), 0);
		list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		// Deleting ad 4 leaves only ad 5.
		assertEquals("سيارة", text(row(waitForRows(favorites, 1), 0), R.id.tv_listing));
	}

	/** The app targets legacy external storage, where any folder may take a download. */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The Request being shadowed; it is returned so chained builder calls keep working.
		 */
		@RealObject
		DownloadManager.Request real;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// Returns the request unchanged instead of checking the target folder.
			return real;
		}
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void photoViewer() {
		Fragment ad = openPersonalAd("File_Name1", "a.png", "File_Name2", "b.png");
		((Gallery) view(ad, R.id.coverFlow)).performItemClick(null, 1, 1);
		idle();
		// Gallery position 1 opens the viewer at page 1 of the ad's two photos.
		Fragment viewer = PersonalActivity.PFragmentStack.peek();
		assertTrue(viewer instanceof UrlImageLoader);
		ViewPager pager = (ViewPager) view(viewer, R.id.viewpagger);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
		String image = "http://classifieds.example/cms/Images/PersonalAds/5/b.png";
		// The viewer shows each photo as an img tag inside HTML loaded into a WebView.
		assertTrue(pages(viewer).contains("src=\"" + image + "\""));
		view(viewer, R.id.btnSave).performClick();
		// Save answers with a dialog whose message is the save string.
		waitFor("saved", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& home.getString(R.string.save).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowDownloadManager downloads = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// Exactly one download was queued, and it is for the URL of the photo shown.
		assertEquals(image, shadowOf(downloads.getRequest(0)).getUri().toString());
		view(viewer, R.id.ivShare).performClick();
		// peekNextStartedActivity leaves the intent queued so chosen can still take it, and the
		// peeked intent is kept so a result can be sent back.
		Intent share = shadowOf(tab()).peekNextStartedActivity();
		assertEquals("http://classifieds.example/frmPersonalAds.aspx?id=5", chosen().getStringExtra(Intent.EXTRA_TEXT));
		// C.blView is set while the share activity is open and cleared once its result comes back.
		assertTrue(C.blView);
		shadowOf(tab()).receiveResult(share, Activity.RESULT_OK, null);
		assertFalse(C.blView);
	}

	/** The HTML of the viewer's pages. */
	private static String pages(Fragment viewer) {
		ViewPager pager = (ViewPager) viewer.getView().findViewById(R.id.viewpagger);
		StringBuilder b = new StringBuilder();
		// Only the pages the ViewPager has created as children are read, so a page not yet built
		// adds nothing.
		for (int i = 0; i < pager.getChildCount(); i++)
			b.append(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
		return b.toString();
	}
}
