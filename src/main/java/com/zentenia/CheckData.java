/*
 * Refreshes the local copies of companies, categories, banners and subcategories from the server;
 * the constructor starts all four fetch tasks. Each task reads its table's last change date
 * through a ContentUpdater and sends it as the lastChange parameter. It then parses the response
 * with ContentParser and hands the rows to the matching ContentsFor method. The tasks share the db
 * and updater fields: three of them reopen the database and replace updater in their pre-execute
 * step, and the banner task relies on one of those having run first.
 */
package com.zentenia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CheckData {
	private Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Null until a task's pre-execute step assigns it; each later assignment replaces the instance
	 * all tasks see.
	 */
	private ContentUpdater updater=null;
	public CheckData(Context context){

		this.context=context;
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		// The banner task creates no updater of its own, so it is started after the companies and
		// categories tasks.
		new FetchCompaniesData().execute();
		new FetchCategoriesData().execute();
		new FetchBannersData().execute();
		new FetchSubCategoriesData().execute();
	}
	// Uses the updater created by the tasks started before it
	private class FetchBannersData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try  {
				String strChangeDate=updater.getChangeDate(C.BANNER_TABLE);

				// With a change date of D the request is banner_url followed by lastChange=D; the
				// company request adds &id=0 after it and the category request puts compid=-1&
				// before it.
				updater.ContentsForBanner(new ContentParser(context.getString(R.string.banner_url)+"lastChange="+strChangeDate).getBanners());

			} catch (Exception e) {
			}
			// Any exception, whether from the network, parsing or the update, is swallowed, so one
			// failed sync does not stop the others or reach the caller.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	private class FetchCompaniesData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reopens the writable database and builds a new updater on it, replacing any instance
			// a sibling task set.
			db = dbHelper.getWritableDatabase();
			updater = new ContentUpdater(context, db);

		}

		@Override
		protected Void doInBackground(Void... params) {
			try  {
				String strChangeDate=updater.getChangeDate(C.COMPANIES_TABLE);

				updater.ContentsForCompany(new ContentParser(context.getString(R.string.companies_url)+"lastChange="+strChangeDate+"&id=0").getCompanies());

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	private class FetchCategoriesData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			db = dbHelper.getWritableDatabase();
			updater = new ContentUpdater(context, db);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try  {
				String strChangeDate=updater.getChangeDate(C.CATEGORIES_TABLE);

				updater.ContentsForCategories(new ContentParser(context.getString(R.string.category_url)+"compid=-1&lastChange="+strChangeDate).getCategories());

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	private class FetchSubCategoriesData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			db = dbHelper.getWritableDatabase();
			updater = new ContentUpdater(context, db);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try  {
				String strChangeDate=updater.getChangeDate(C.SUBCATEGORIES_TABLE);

				updater.ContentsForSubCategories(new ContentParser("catid=0"+"&lastChange="+strChangeDate).getSubCategories());

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
