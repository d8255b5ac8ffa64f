/*
 * Small helpers the screens call: a toast, network state, a one-button dialog, the notify
 * preference, the stored user's phone and the device id.
 */
package com.zentenia.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.zentenia.C;
import com.zentenia.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;

public class Utility {

	private static final String PREFS = "zentenia";
	private static final String NOTIFY = "notify";

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that gives false here
		// rather than an exception.
		return info != null && info.isConnected();
	}

	public static boolean HaveInternetConnection(Context context) {
		// Gives the same result as isConnected.
		return isConnected(context);
	}

	/** A message with one OK button; the listener may be null. */
	public void alert(String message, Context context, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, listener).show();
	}

	public String readFile(InputStream stream) throws IOException {
		return HttpUtils.convertStreamToUTF8String(stream);
	}

	public void setNotify(Context context, boolean notify) {
		// Uses the same preference file and key as getCachedNotify; commit writes synchronously
		// before returning.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(NOTIFY, notify).commit();
	}

	public boolean getCachedNotify(Context context) {
		// Until setNotify has run, notifications count as on.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(NOTIFY, true);
	}

	/** The stored user's phone, or "" when no user is stored. */
	public String showUserContent(Context context) {
		String phone = "";
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		Cursor crsr = db.query(C.USER_TABLE, new String[] { C.PHONE }, null, null, null, null, null);
		// The query has no ORDER BY, so the last row is whichever row SQLite returns last.
		if (crsr.moveToLast())
			phone = crsr.getString(0);
		crsr.close();
		return phone;
	}

	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
