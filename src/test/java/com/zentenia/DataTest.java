/*
 * Checks that server data reaches the local database and the lists. query reads the first column
 * of a raw SQL result through DatabaseHelper. companies renders the Companies table as
 * comma-joined ID-and-name pairs, such as "1a,2b". newestChange finds the latest LastChange the
 * server holds. The tests compare these values after CheckData updates, after failing feeds, and
 * after a pause and resume of the app.
 */
package com.zentenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zentenia.entity.Company_Entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.SAXException;

public class DataTest extends AppTest {

	private List<String> query(String sql) {
		List<String> rows = new ArrayList<String>();
		Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery(sql, null);
		while (c.moveToNext())
			rows.add(c.getString(0));
		c.close();
		return rows;
	}

	private String companies() {
		return String.join(",", query("select ID || Name from Companies order by ID"));
	}

	private String newestChange() {
		String newest = "";
		for (Map<String, String> row : server.rows("Companies"))
			if (row.get("LastChange").compareTo(newest) > 0)
				newest = row.get("LastChange");
		return newest;
	}

	@Test
	public void updaterAppliesNewAlteredAndDeletedRows() {
		server.put("Companies", "ID", "1", "Name", "a");
		server.put("Companies", "ID", "2", "Name", "b");
		// Constructing CheckData starts an update, so the test waits for the result instead of
		// expecting it at once.
		new CheckData(app);
		waitFor("new rows", () -> companies().equals("1a,2b"));
		server.put("Companies", "ID", "1", "Name", "c");
		server.delete("Companies", "2");
		server.put("Companies", "ID", "3", "Name", "d");
		new CheckData(app);
		// The second update must change row 1, remove row 2 and add row 3.
		waitFor("altered and deleted rows", () -> companies().equals("1c,3d"));
		// The change date stored for Companies must equal the newest LastChange the server sent.
		assertEquals(newestChange(), query("select ChangeDate from LatestClientUpdate where TableName='Companies'").get(0));
	}

	@Test
	public void failingFeedsThrow() throws Exception {
		try {
			// A feed that does not exist ends in IOException.
			new ContentParser("http://ads.example/cms/Services/xmlMissing.aspx?id=0").getCompanies();
			fail();
		} catch (IOException e) {
		}
		try {
			// A page that answers but whose body is not a company feed ends in SAXException.
			new ContentParser("http://ads.example/cms/Services/frmViewCount.aspx?id=1&type=1&addOne=0").getCompanies();
			fail();
		} catch (SAXException e) {
		}
		server.stop();
		try {
			// With the server stopped, even the real companies URL fails with IOException.
			new ContentParser(app.getString(R.string.companies_url) + "lastChange=0&id=0").getCompanies();
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void changeReachesTheListAfterTheBackground() throws Exception {
		server.put("Companies", "ID", "1", "Name", "a", "EntryDate", "01/01/2026");
		server.put("Companies", "ID", "2", "Name", "b", "EntryDate", "01/01/2025");
		start(R.id.tabspecial);
		waitFor("first load", () -> companies().equals("1a,2b"));
		server.put("Companies", "ID", "1", "Name", "c", "EntryDate", "01/01/2026");
		server.delete("Companies", "2");
		server.put("Companies", "ID", "3", "Name", "d", "EntryDate", "01/01/2027");
		// Pausing, waiting 1.5 s and resuming sends the app to the background and back; after
		// that, the market list must show the changed data.
		homeController.pause();
		Thread.sleep(1500);
		homeController.resume();
		home.mTabHost.setCurrentTab(1);
		Fragment market = MarketActivity.MFragmentStack.peek();
		ListView list = waitForRows(market, 2);
		// The market list orders companies by entry date, newest first, so company 3 comes before
		// company 1.
		assertEquals("d", ((Company_Entity) list.getAdapter().getItem(0)).getCompany_Name());
		assertEquals("c", ((Company_Entity) list.getAdapter().getItem(1)).getCompany_Name());
	}
}
