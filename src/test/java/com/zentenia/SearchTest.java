/*
 * Robolectric tests of the search tab: registration with an SMS code, then new and previous
 * searches. The user record lives in the app's local User table, which user() reads back. Its
 * status decides what a new search opens: no row opens the registration form, status 1 opens the
 * activation screen, and status 2 opens NewSearch. Tests drive the fragment on top of
 * SearchActivity's stack and read each alert's message after pressing OK.
 */
package com.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.zentenia.fragments.NewSearch;
import com.zentenia.fragments.Personal_Adv;
import com.zentenia.fragments.Search;
import com.zentenia.fragments.SearchResult;
import com.zentenia.fragments.SearchResult_Advs;
import com.zentenia.fragments.UrlImageLoader;
import com.zentenia.fragments.User_ActivationFragment;
import com.zentenia.fragments.User_DataFragment;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends AppTest {

	/**
	 * The stored user's full number, which is also the UserID that saved searches are filed under.
	 */
	private static final String PHONE = "96612345678";

	private Fragment shown() {
		return SearchActivity.SFragmentStack.peek();
	}

	private View view(int id) {
		return shown().getView().findViewById(id);
	}

	/**
	 * Clicks, then runs the main looper so the click's effects are in place before the next step.
	 */
	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** The latest alert's message, once OK is pressed. */
	private String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The message is read from the dialog object kept above, so it is still available after
		// the OK press has dismissed the dialog.
		return shadowOf(dialog).getMessage().toString();
	}

	/** The stored user's status and code. */
	private String user() {
		// Joins status and code with a space. An empty string means no User row exists.
		Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery("select status || ' ' || smsrandom from User", null);
		String user = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return user;
	}

	/** Whether the shown fragment's database handle is still open. */
	private boolean dbOpen() throws Exception {
		// Reads the fragment's private db field by reflection, so the shown fragment must declare
		// a field with that name.
		Field db = shown().getClass().getDeclaredField("db");
		db.setAccessible(true);
		return ((SQLiteDatabase) db.get(shown())).isOpen();
	}

	private void saveUser(int status) {
		// Stores a user with code 1234 and the given status; the number already carries its
		// country prefix.
		new ContentUpdater(app, new DatabaseHelper(app).getWritableDatabase()).saveContentsForUser("سالم", PHONE, "", 1234, status);
	}

	/** From TabSelector to the search tab, then one of its two rows. */
	private void openSearch(int row) {
		start(R.id.tabspecial);
		// Tab index 3 is the search tab. The row is then clicked in the tab activity's own view
		// tree.
		home.mTabHost.setCurrentTab(3);
		idle();
		assertTrue(shown() instanceof Search);
		tab().findViewById(row).performClick();
		idle();
	}

	private static int pos(Spinner spinner, String item) {
		// Scans from the last entry down and stops at index 1, so an item that is not found yields
		// 0. For a three-entry adapter holding the item at index 2, it returns 2 at once.
		int i = spinner.getAdapter().getCount() - 1;
		while (i > 0 && !item.equals(spinner.getAdapter().getItem(i)))
			i--;
		return i;
	}

	/** Checks that the shown list holds just this row, and opens it. */
	private void openOnlyRow(String text) {
		ListView list = waitForRows(shown(), 1);
		assertEquals(text, text(row(list, 0), R.id.tv_listing));
		list.performItemClick(null, 0, 0);
		idle();
	}

	@Test
	public void registrationWithARefusedAndAnAcceptedCode() throws Exception {
		server.put("Countries", "Country", "السعودية", "Code", "966");
		server.put("Countries", "Country", "الكويت", "Code", "965");
		openSearch(R.id.ln_newsearch);
		assertTrue(shown() instanceof User_DataFragment);
		EditText code = (EditText) view(R.id.et_code);
		// The first country's code fills the field once the list arrives.
		waitFor("countries", () -> code.getText().toString().equals("966"));
		click(R.id.tv_countrycode);
		// Picking the second country in the dialog switches the code to 965.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("965", code.getText().toString());
		type(R.id.et_name, "سالم");
		type(R.id.et_phone, "12345678");
		type(R.id.et_email, "salem@example.com");
		click(R.id.btn_send);
		waitFor("activation", () -> shown() instanceof User_ActivationFragment);
		Map<String, String> sms = server.sms.get(0);
		// The SMS goes to the chosen code joined to the phone: 965 followed by 12345678.
		assertEquals("96512345678", sms.get("mob"));
		// Until activation, the user has status 1 and the code that was sent by SMS.
		assertEquals("1 " + sms.get("msg"), user());
		// A wrong code, the real one with a digit added, is refused and leaves the status at 1.
		type(R.id.et_activate, sms.get("msg") + "0");
		click(R.id.btn_activate);
		assertEquals(app.getString(R.string.activation_fail), alert());
		assertEquals("1 " + sms.get("msg"), user());
		type(R.id.et_activate, sms.get("msg"));
		click(R.id.btn_activate);
		assertEquals(app.getString(R.string.activation_sucess), alert());
		assertTrue(shown() instanceof NewSearch);
		// The right code raises the status to 2 and opens NewSearch.
		assertEquals("2 " + sms.get("msg"), user());
		// Back shows Search again, which re-reads the status and closes its database: a new search
		// now opens NewSearch
		tab().onBackPressed();
		idle();
		// The Search fragment must have closed its database after re-reading the status.
		assertFalse(dbOpen());
		tab().findViewById(R.id.ln_newsearch).performClick();
		idle();
		assertTrue(shown() instanceof NewSearch);
	}

	@Test
	public void registrationChecks() {
		openSearch(R.id.ln_newsearch);
		type(R.id.et_phone, "12345678");
		click(R.id.btn_send);
		// A missing name is reported first, even when the phone is valid.
		assertEquals(app.getString(R.string.namemust), alert());
		type(R.id.et_name, "سالم");
		type(R.id.et_phone, "1234567");
		click(R.id.btn_send);
		// Seven digits are refused, while the eight-digit number is accepted.
		assertEquals(app.getString(R.string.phonemust), alert());
		type(R.id.et_phone, "12345678");
		type(R.id.et_email, "salem.example.com");
		click(R.id.btn_send);
		assertEquals(app.getString(R.string.validemail), alert());
		// No check passed, so no user was stored.
		assertEquals("", user());
	}

	@Test
	public void codeCheck() {
		saveUser(1);
		openSearch(R.id.ln_newsearch);
		// A user at status 1 goes straight to the activation screen.
		assertTrue(shown() instanceof User_ActivationFragment);
		click(R.id.btn_activate);
		// An empty code asks for the code and leaves the user unchanged.
		assertEquals(app.getString(R.string.activation), alert());
		assertEquals("1 1234", user());
	}

	@Test
	public void newSearchIsSavedOnTheStandIn() {
		server.put("Categories", "ID", "1", "CompanyID", "-1", "Name", "سيارات");
		server.put("Categories", "ID", "2", "CompanyID", "-1", "Name", "عقارات");
		server.put("SubCategories", "ID", "3", "CategoryID", "1", "Name", "سيارات صغيرة");
		server.put("SubCategories", "ID", "4", "CategoryID", "2", "Name", "شقق");
		server.put("SubCategories", "ID", "5", "CategoryID", "2", "Name", "فلل");
		saveUser(2);
		openSearch(R.id.ln_newsearch);
		assertTrue(shown() instanceof NewSearch);
		Spinner category = (Spinner) view(R.id.category_spinner), sub = (Spinner) view(R.id.subcategory_spinner);
		// Two categories give three entries, and the sub-category spinner must also have an
		// adapter before the first send.
		waitFor("categories", () -> category.getAdapter() != null && category.getAdapter().getCount() == 3 && sub.getAdapter() != null);
		click(R.id.btn_send);
		assertEquals(app.getString(R.string.select_category), alert());
		// Kept to detect when choosing a category replaces the sub-category adapter.
		Object first = sub.getAdapter();
		category.setSelection(pos(category, "عقارات"));
		waitFor("sub-categories", () -> sub.getAdapter() != first);
		// Category 2 has two sub-categories, so the new adapter holds three entries.
		assertEquals(3, sub.getAdapter().getCount());
		click(R.id.btn_send);
		assertEquals(app.getString(R.string.select_subcategory), alert());
		sub.setSelection(pos(sub, "فلل"));
		type(R.id.et_keyword1, "بحر");
		click(R.id.btn_send);
		// Waits until the server holds the row and the latest dialog is no longer the progress
		// dialog, so the alert read next is the result.
		waitFor("saved", () -> !server.rows("SearchResult").isEmpty() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		Map<String, String> saved = server.rows("SearchResult").get(0);
		// The saved row carries the user's number, sub-category 5 and the keyword.
		assertEquals(PHONE + " 5 بحر", saved.get("UserID") + " " + saved.get("SubCategoryID") + " " + saved.get("KeyWord1"));
		assertEquals(app.getString(R.string.uploading_done), alert());
		// Confirming the result alert returns to Search.
		assertTrue(shown() instanceof Search);
	}

	@Test
	public void previousSearchOpensItsMatchingAdsAndPhotos() {
		saveUser(2);
		// Only search 7 belongs to this user, so the list holds that search alone.
		server.put("SearchResult", "ID", "7", "UserID", PHONE, "SubCategoryID", "5", "KeyWord1", "بحر");
		server.put("SearchResult", "ID", "8", "UserID", "96600000000", "SubCategoryID", "5", "KeyWord1", "فلة");
		server.put("PersonalAds", "ID", "1", "SubCategoryID", "5", "Approved", "true", "Description", "فلة على البحر",
				"File_Name1", "a.jpg", "File_Name2", "b.jpg");
		server.put("PersonalAds", "ID", "2", "SubCategoryID", "5", "Approved", "true", "Description", "فلة في المدينة");
		// Only ad 1 is both in sub-category 5 and has the keyword in its description. Ad 2 lacks
		// the keyword, and ad 3 is in sub-category 4.
		server.put("PersonalAds", "ID", "3", "SubCategoryID", "4", "Approved", "true", "Description", "شقة على البحر");
		openSearch(R.id.ln_oldsearch);
		openOnlyRow("بحر");
		openOnlyRow("فلة على البحر");
		assertEquals("فلة على البحر", ((EditText) view(R.id.edtAdv)).getText().toString());
		Gallery photos = (Gallery) view(R.id.coverFlow);
		// The stand-in has no such files: wait for both loads to fail over to the placeholder
		waitFor("photos", () -> photos.getChildCount() == 2
				&& ((ImageView) photos.getChildAt(0).findViewById(R.id.ImageView)).getDrawable() != null
				&& ((ImageView) photos.getChildAt(1).findViewById(R.id.ImageView)).getDrawable() != null);
		// Tapping the second photo pushes the full-size image screen.
		photos.performItemClick(null, 1, 1);
		idle();
		assertTrue(shown() instanceof UrlImageLoader && shown().isVisible());
		// Back walks the stack in the reverse of the order it was pushed, leaving the previous
		// screen visible each time.
		for (Class<?> back : new Class<?>[] { Personal_Adv.class, SearchResult_Advs.class, SearchResult.class, Search.class }) {
			tab().onBackPressed();
			idle();
			assertTrue(back.isInstance(shown()) && shown().isVisible());
		}
	}
}
