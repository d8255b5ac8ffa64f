/*
 * Creates the app's local schema and seeds the table that tracks updates. SQLiteOpenHelper calls
 * onCreate lazily, once, on the first getReadableDatabase or getWritableDatabase against a missing
 * file, not in the constructor. No table has a key or unique constraint, so the same ID can be
 * stored twice unless callers delete first. Most columns are TEXT, matching the String entities
 * that ContentParser fills.
 */
package com.zentenia;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the feeds' tables, the user, the ads and the stored searches.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Shared by the personal, favourite and search ads tables, so a column added here changes all
	 * three. The search table puts C.SEARCHID before these columns.
	 */
	private static final String ADS_COLUMNS = C.ID + " TEXT, " + C.USERID + " TEXT, " + C.CATEGORYID + " TEXT, "
			+ C.SUBCATEGORYID + " TEXT, " + C.DISCRIPTION + " TEXT, " + C.ENTRYDATE + " TEXT, " + C.LASTCHANGE + " TEXT, "
			+ C.PHONE + " TEXT, " + C.PRICE + " TEXT, " + C.FILENAME1 + " TEXT, " + C.FILENAME2 + " TEXT, "
			+ C.FILENAME3 + " TEXT, " + C.FILENAME4 + " TEXT, " + C.SOLD + " TEXT";

	/**
	 * Shared by the banner table, which puts C.ID and C.TYPE first, and the sponsor table, which
	 * puts only C.ID first.
	 */
	private static final String BANNER_COLUMNS = C.IMAGE + " TEXT, " + C.FULL_IMAGE + " TEXT, " + C.PHONE + " TEXT, "
			+ C.EMAIL + " TEXT, " + C.WEBSITE + " TEXT, " + C.LATITUDE + " TEXT, " + C.LONGTITUDE + " TEXT, "
			+ C.ENTRYDATE + " TEXT, " + C.STARTDATE + " TEXT, " + C.EXPIRYDATE + " TEXT, " + C.LASTCHANGE + " TEXT";

	public DatabaseHelper(Context context) {
		super(context, C.DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + C.COMPANIES_TABLE + " (" + C.ID + " TEXT, " + C.NAME + " TEXT, " + C.DETAILS + " TEXT, "
				+ C.LOGO + " TEXT, " + C.PHONE + " TEXT, " + C.EMAIL + " TEXT, " + C.WEBSITE + " TEXT, " + C.FACEBOOK + " TEXT, "
				+ C.TWITTER + " TEXT, " + C.INSTEGRAM + " TEXT, " + C.LATITUDE + " TEXT, " + C.LONGTITUDE + " TEXT, "
				+ C.ENTRYDATE + " TEXT, " + C.LASTCHANGE + " TEXT)");
		// C.COMPANYID is NUMERIC here, so SQLite's type affinity stores number-like text as a
		// number.
		db.execSQL("CREATE TABLE " + C.CATEGORIES_TABLE + " (" + C.ID + " TEXT, " + C.COMPANYID + " NUMERIC, " + C.NAME + " TEXT, "
				+ C.PICTURE + " TEXT, " + C.ENTRYDATE + " TEXT, " + C.LASTCHANGE + " TEXT)");
		db.execSQL("CREATE TABLE " + C.SUBCATEGORIES_TABLE + " (" + C.ID + " TEXT, " + C.CATEGORYID + " TEXT, " + C.NAME + " TEXT, "
				+ C.PICTURE + " TEXT, " + C.ENTRYDATE + " TEXT, " + C.LASTCHANGE + " TEXT)");
		db.execSQL("CREATE TABLE " + C.BANNER_TABLE + " (" + C.ID + " TEXT, " + C.TYPE + " NUMERIC, " + BANNER_COLUMNS + ")");
		db.execSQL("CREATE TABLE " + C.SPONSOR_TABLE + " (" + C.ID + " TEXT, " + BANNER_COLUMNS + ")");
		// Holds one row per tracked table, filled by the loop below.
		db.execSQL("CREATE TABLE " + C.LATESTCLIENTUPDATE_TABLE + " (" + C.TABLENAME + " TEXT, " + C.CHANGEDATE + " TEXT)");
		db.execSQL("CREATE TABLE " + C.USER_TABLE + " (" + C.NAME + " TEXT, " + C.PHONE + " TEXT, " + C.EMAIL + " TEXT, "
				+ C.STATUS + " NUMERIC, " + C.SMSRANDOM + " NUMERIC)");
		db.execSQL("CREATE TABLE " + C.PERSONALADS_TABLE + " (" + ADS_COLUMNS + ")");
		db.execSQL("CREATE TABLE " + C.FAVORITE_TABLE + " (" + ADS_COLUMNS + ")");
		db.execSQL("CREATE TABLE " + C.SEARCHADS_TABLE + " (" + C.SEARCHID + " TEXT, " + ADS_COLUMNS + ")");
		db.execSQL("CREATE TABLE " + C.MARKETADS_TABLE + " (" + C.ID + " TEXT, " + C.COMPANYID + " TEXT, " + C.CATEGORYID + " TEXT, "
				+ C.SUBCATEGORYID + " TEXT, " + C.DISCRIPTION + " TEXT, " + C.ENTRYDATE + " TEXT, " + C.LASTCHANGE + " TEXT, "
				+ C.PRICE + " TEXT, " + C.FILENAME1 + " TEXT, " + C.FILENAME2 + " TEXT, " + C.FILENAME3 + " TEXT, "
				+ C.FILENAME4 + " TEXT, " + C.OFFER + " NUMERIC)");
		db.execSQL("CREATE TABLE " + C.SEARCHRESULT_TABLE + " (" + C.ID + " NUMERIC, " + C.CATEGORYID + " TEXT, " + C.SUBCATEGORYID + " TEXT, "
				+ C.KEYWORD1 + " TEXT, " + C.KEYWORD2 + " TEXT, " + C.KEYWORD3 + " TEXT, " + C.NOTIFY + " TEXT, " + C.ENTRYDATE + " TEXT)");
		db.execSQL("CREATE TABLE " + C.NUMVIED_TABLE + " (" + C.ID + " TEXT, " + C.TYPE + " TEXT, " + C.NUMVIEWD + " TEXT)");

		// ContentUpdater only updates these rows; "0" asks the feeds for every change.
		String[] tables = { C.COMPANIES_TABLE, C.CATEGORIES_TABLE, C.SUBCATEGORIES_TABLE, C.SPONSOR_TABLE, C.BANNER_TABLE };
		for (String table : tables) {
			ContentValues vals = new ContentValues();
			vals.put(C.TABLENAME, table);
			vals.put(C.CHANGEDATE, "0");
			// These inserts run inside the transaction SQLiteOpenHelper opens around onCreate, so
			// the seed rows are committed together with the tables.
			db.insert(C.LATESTCLIENTUPDATE_TABLE, null, vals);
		}
	}

	/**
	 * Existing tables and rows are left untouched when the version changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
