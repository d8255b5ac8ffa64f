/*
 * Robolectric tests of the More tab. Its menu opens screens for posting an ad, listing the user's
 * own ads, contact details, an about page and settings, each pushed on MoreActivity's fragment
 * stack. Tests seed the shared server, reach a screen through more() and open(), then drive that
 * fragment's views and check alerts, toasts, stored server rows and banner slideshows. The dialog
 * helpers at the end read only the latest AlertDialog, so ok() must come right after the dialog it
 * dismisses.
 */
package com.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.zentenia.fragments.MyAdvs_Adv;
import com.zentenia.fragments.Settings;
import com.zentenia.fragments.User_ActivationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

public class MoreTest extends AppTest {

	private Fragment shown() {
		return MoreActivity.MFragmentStack.peek();
	}

	/** Starts the app on the More tab and returns its menu. */
	private ListView more() {
		// The app starts on the Market tab and then switches by tag, so the More tab's first
		// screen loads only after the switch. Six rows mean its menu is complete.
		start(R.id.tabmarket);
		home.mTabHost.setCurrentTabByTag("more");
		return waitForRows(shown(), 6);
	}

	/** Opens the menu's item and returns the screen it shows. */
	private View open(ListView menu, int item) {
		menu.performItemClick(null, item, 0);
		// Lets the click's fragment transaction run before the top of the stack is read; without
		// it shown() could still return the menu.
		idle();
		return shown().getView();
	}

	/** The post screen, its categories loaded. */
	private View postForm() {
		// Seeds the one category the post form can offer.
		server.put("Categories", "ID", "7", "CompanyID", "-1", "Name", "سيارات");
		View v = open(more(), 0);
		Spinner spinner = (Spinner) v.findViewById(R.id.category_spinner);
		// The adapter holds one entry more than there are categories, which leaves position 1 as
		// category 7. A count of 2 therefore means the fetch has filled it.
		waitFor("categories", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
		return v;
	}

	/**
	 * A real, decodable 4 by 4 PNG, so the attached photos can be read as images. PNG is lossless,
	 * so the quality of 100 has no effect.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void postedAdWaitsInMyAds() throws Exception {
		View v = postForm();
		assertTrue(text(v, R.id.et_rules).startsWith("شروط نشر الاعلانات"));
		((Spinner) v.findViewById(R.id.category_spinner)).setSelection(1);
		((EditText) v.findViewById(R.id.txtPhno)).setText("0501234567");
		((EditText) v.findViewById(R.id.et_description)).setText("سيارة للبيع");
		// The first slot is filled through the camera. The capture intent names an output file,
		// and the picture is written there before RESULT_OK is delivered, so the file exists when
		// the result arrives.
		v.findViewById(R.id.camera1).performClick();
		v.findViewById(R.id.iv_camera1).performClick();
		Intent camera = shadowOf(tab()).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
			f.write(png());
		}
		shadowOf(tab()).receiveResult(camera, Activity.RESULT_OK, null);
		v.findViewById(R.id.camera2).performClick();
		// The second slot uses the gallery path. A content URI registered with the shadow content
		// resolver returns the PNG bytes when it is opened.
		v.findViewById(R.id.iv_galary2).performClick();
		Intent gallery = shadowOf(tab()).getNextStartedActivity();
		Uri photo = Uri.parse("content://media/photo/2");
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
		shadowOf(tab()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		v.findViewById(R.id.btn_send).performClick();
		waitFor("sent", () -> alert(R.string.uploading_done));
		// The server stored user ID device1, category 7, the phone and description as typed, the
		// two photos renamed img1.png and img2.png, and Approved false.
		Map<String, String> ad = server.rows("PersonalAds").get(0);
		assertEquals("device1/7/0501234567/سيارة للبيع/img1.png/img2.png/false", String.join("/", ad.get("UserID"), ad.get("CategoryID"),
				ad.get("Phone"), ad.get("Description"), ad.get("File_Name1"), ad.get("File_Name2"), ad.get("Approved")));
		ok();
		// Menu item 2 lists the user's own ads.
		open(menu(), 2);
		Fragment myAds = shown();
		ListView list = waitForRows(myAds, 1);
		View row = row(list, 0);
		// An unapproved ad carries the waiting badge and no sold badge.
		assertEquals(R.drawable.waiting, drawable(row, R.id.iv_approved));
		assertEquals(View.GONE, row.findViewById(R.id.iv_sold).getVisibility());
		v = tap(list);
		assertEquals(home.getString(R.string.notapproved), text(v, R.id.tv_status));
		Gallery photos = (Gallery) v.findViewById(R.id.coverFlow);
		// Both posted photos are in the detail gallery.
		assertEquals(2, photos.getAdapter().getCount());
		// each photo's cell holds its spinner, gone once the photo is in
		waitFor("photos", () -> photos.getChildCount() == 2 && photos.getChildAt(0).findViewById(R.id.screener_pd).getVisibility() == View.GONE
				&& photos.getChildAt(1).findViewById(R.id.screener_pd).getVisibility() == View.GONE);
		waitForText(home.getString(R.string.views) + " : 0");
		// Marking the ad sold updates the server row and shows a toast. Back then redraws the list
		// row with the sold badge.
		v.findViewById(R.id.btnsold).performClick();
		waitFor("sold", () -> home.getString(R.string.sold_text).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("true", server.rows("PersonalAds").get(0).get("Sold"));
		tab().onBackPressed();
		waitFor("sold badge", () -> row(list, 0).findViewById(R.id.iv_sold).getVisibility() == View.VISIBLE);
		// After the delete, the list is empty while the server row remains, with its
		// LastChangeType set to 3.
		tap(list).findViewById(R.id.btndelete).performClick();
		waitForRows(myAds, 0);
		assertEquals("3", server.rows("PersonalAds").get(0).get("LastChangeType"));
	}

	@Test
	public void postingChecksInOrder() {
		// Each failed check blocks the send and shows its own alert, in this order: category,
		// phone, description. Then come a stopped server and finally no connection.
		View v = postForm(), send = v.findViewById(R.id.btn_send);
		Spinner spinner = (Spinner) v.findViewById(R.id.category_spinner);
		// Nothing is selected at first, even though the adapter holds two entries.
		assertEquals(null, spinner.getSelectedItem());
		send.performClick();
		assertTrue(alert(R.string.select_category));
		spinner.setSelection(1);
		((EditText) v.findViewById(R.id.txtPhno)).setText("  ");
		// A phone made only of spaces is refused as empty.
		send.performClick();
		assertTrue(alert(R.string.phone_errmsg));
		((EditText) v.findViewById(R.id.txtPhno)).setText("0501234567");
		send.performClick();
		assertTrue(alert(R.string.description));
		((EditText) v.findViewById(R.id.et_description)).setText("سيارة");
		// With the server stopped, the upload is still attempted and ends in the upload-error
		// alert.
		server.stop();
		send.performClick();
		waitFor("error", () -> alert(R.string.uploading_error));
		// When offline, the send shows the need-internet toast instead of uploading.
		offline();
		send.performClick();
		assertEquals(home.getString(R.string.alert_need_internet_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactAndAbout() {
		// Email is empty while Phone and Website are set.
		server.put("Contact", "Phone", "0112345600", "Email", "", "Website", "www.app-portal.example");
		View v = open(more(), 3);
		// The phone icon gets its listener only after the contact row has loaded, so this waits
		// for that load.
		waitFor("contact", () -> v.findViewById(R.id.iv_phone).hasOnClickListeners());
		// The empty Email leaves the email icon disabled.
		assertEquals(R.drawable.email_disable, drawable(v, R.id.iv_email));
		v.findViewById(R.id.iv_phone).performClick();
		// Tapping the phone does not place a call at once; it first asks for confirmation in an
		// alert.
		assertTrue(alert(R.string.phonecall_msg));
		tab().onBackPressed();
		View about = open(menu(), 4);
		// The About page loads from the Website value's host with the leading www dropped.
		assertEquals("http://app-portal.example/cms/Services/frmAbout.aspx", shadowOf((WebView) about.findViewById(R.id.wv_info)).getLastLoadedUrl());
		about.findViewById(R.id.btnShare).performClick();
		// Share starts a chooser, so the actual send intent is held in the chooser's EXTRA_INTENT.
		Intent share = shadowOf(tab()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://app-portal.example/"));
	}

	@Test
	public void offlineContactAndAbout() {
		ListView menu = more();
		offline();
		// When offline, the contact screen only shows a toast and loads nothing.
		open(menu, 3);
		assertEquals(home.getString(R.string.alert_need_internet_connection), ShadowToast.getTextOfLatestToast());
		tab().onBackPressed();
		WebView page = (WebView) open(menu, 4).findViewById(R.id.wv_info);
		// The About screen falls back to the page bundled in the app's assets.
		assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void notificationSettingKeptAfterRestart() {
		ToggleButton notify = (ToggleButton) open(more(), 5).findViewById(R.id.tbNotif);
		// Notifications start enabled.
		assertTrue(notify.isChecked());
		notify.performClick();
		// Reopening the screen through more(), which calls start again, shows the unchecked state.
		// The toggle's value is therefore stored, not just held by the view.
		notify = (ToggleButton) open(more(), 5).findViewById(R.id.tbNotif);
		assertEquals(false, notify.isChecked());
	}

	@Test
	public void reactivationReturnsToSettings() {
		server.put("Countries", "Country", "السعودية", "Code", "00966");
		// Reactivate opens the registration form under the Settings header.
		open(more(), 5).findViewById(R.id.btn_reactivate).performClick();
		idle();
		View v = shown().getView();
		assertEquals(home.getString(R.string.settings), text(v, R.id.tv_header));
		// The country code field fills from the first Countries row.
		waitFor("countries", () -> text(v, R.id.et_code).equals("00966"));
		((EditText) v.findViewById(R.id.et_name)).setText("سالم");
		((EditText) v.findViewById(R.id.et_phone)).setText("501234567");
		v.findViewById(R.id.btn_send).performClick();
		waitFor("activation", () -> shown() instanceof User_ActivationFragment && shown().getView() != null);
		View a = shown().getView();
		((EditText) a.findViewById(R.id.et_activate)).setText(server.sms.get(0).get("msg"));
		// The code sent by SMS is the activation code this screen accepts.
		a.findViewById(R.id.btn_activate).performClick();
		assertTrue(alert(R.string.activation_sucess));
		ok();
		// Confirming the success alert returns to Settings instead of staying on the activation
		// screen.
		assertTrue(shown() instanceof Settings);
	}

	@Test
	public void bannerTapOpensItsDetails() {
		// Type -1 banners show in the More menu's gallery. This one has a detail body and a phone
		// but no email.
		server.put("Banner", "ID", "5", "Type", "-1", "Full_Image", "<p>عرض البنر</p>", "Phone", "0501234567");
		more();
		Gallery gallery = (Gallery) shown().getView().findViewById(R.id.gallery);
		waitFor("banners", () -> gallery.getAdapter() != null);
		gallery.performItemClick(null, 0, 0);
		// The started intent is not launched on its own, so the detail activity is built from it
		// by hand.
		BannerDetail detail = Robolectric.buildActivity(BannerDetail.class, shadowOf(tab()).getNextStartedActivity()).setup().get();
		View v = detail.getWindow().getDecorView();
		waitFor("count", () -> text(v, R.id.tvViewCount).endsWith(" : 1"));
		// Opening the detail records exactly one view on the server, and the screen shows the
		// returned count.
		assertEquals(1, (int) server.views.get("3/5"));
		// The Full_Image HTML is loaded into the web view as page data.
		assertTrue(shadowOf((WebView) v.findViewById(R.id.wv_info)).getLastLoadDataWithBaseURL().data.contains("عرض البنر"));
		assertTrue(v.findViewById(R.id.iv_phone).hasOnClickListeners());
		assertEquals(R.drawable.email_disable, drawable(v, R.id.iv_email));
	}

	@Test
	public void failedSoldAndDeleteKeepTheAd() {
		// An approved ad under user ID device1, so My Ads lists it.
		server.put("PersonalAds", "ID", "9", "UserID", "device1", "CategoryID", "7", "Description", "سيارة", "Approved", "true");
		open(more(), 2);
		View v = tap(waitForRows(shown(), 1));
		waitForText(home.getString(R.string.views) + " : 0");
		server.stop();
		// Toasts are counted because both failures show the same text; only a rising count proves
		// that a new toast appeared.
		int toasts = ShadowToast.shownToastCount();
		v.findViewById(R.id.btnsold).performClick();
		waitFor("sold answer", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals(home.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// The failed sold request leaves the sold button showing.
		assertEquals(View.VISIBLE, v.findViewById(R.id.btnsold).getVisibility());
		v.findViewById(R.id.btndelete).performClick();
		waitFor("delete answer", () -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals(home.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// The failed delete keeps the detail screen on top.
		assertTrue(shown() instanceof MyAdvs_Adv);
	}

	@Test
	public void bannerSlideshowsStopWhenScreensClose() {
		// four banners: the two or three steps of 7 s always move a running slideshow
		for (int i = 1; i <= 4; i++)
			server.put("Banner", "ID", String.valueOf(i), "Type", "-1");
		ListView menu = more();
		// Kept for the end, where the menu's own slideshow is checked after the app is destroyed.
		Gallery main = (Gallery) shown().getView().findViewById(R.id.gallery);
		for (int item = 1; item <= 4; item++) {
			Gallery gallery = (Gallery) open(menu, item).findViewById(R.id.gallery);
			waitFor("banners", () -> gallery.getAdapter() != null);
			// Four seconds take a fresh slideshow one step, from position 0 to 1.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(1, gallery.getSelectedItemPosition());
			tab().onBackPressed();
			idle();
			// Read after Back has settled, so only a step taken once the screen is gone could
			// change it.
			int position = gallery.getSelectedItemPosition();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
			assertEquals("menu item " + item, position, gallery.getSelectedItemPosition());
		}
		// the menu's own slideshow stops with the app
		homeController.pause().stop().destroy();
		int position = main.getSelectedItemPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(position, main.getSelectedItemPosition());
	}

	private ListView menu() {
		// Looks up the menu on the shown screen on each call, so it still works after Back returns
		// to the menu.
		return (ListView) shown().getView().findViewById(R.id.lvList);
	}

	private boolean alert(int message) {
		// True only when the latest dialog is still showing and its message equals the given
		// string exactly; earlier dialogs are never checked.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && home.getString(message).equals(shadowOf(d).getMessage().toString());
	}

	private void ok() {
		// Presses the positive button of the most recent dialog, then lets the resulting work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the list's first row as a finger would: the screen it opens. */
	private View tap(ListView list) {
		touchFirstRow(list, 0);
		return shown().getView();
	}
}
