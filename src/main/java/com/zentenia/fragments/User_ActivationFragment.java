/*
 * Shows the screen where the user types the code sent by SMS and checks it against the smsrandom
 * value stored in the user table. On creation it reads the launch type from the arguments, sets
 * the header, opens a writable database and loads the stored code into iSMSRandom. A match updates
 * the user through ContentUpdater and shows a success alert whose button listener swaps in the
 * screen for that type. Resend swaps back to User_DataFragment with the same type. Screens are
 * swapped by popping and pushing the shared fragment stacks of SearchActivity or MoreActivity.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.MoreActivity;
import com.zentenia.R;
import com.zentenia.SearchActivity;
import com.zentenia.utility.Utility;

public class User_ActivationFragment extends Fragment {
	private View rootView = null;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private ContentUpdater updater;
	private Activity act;
	private EditText et_activate;
	/**
	 * Code loaded from the user table by getContent and compared with the number the user types.
	 */
	private int iSMSRandom;
	/**
	 * Launch type from the arguments: 1 new search, 2 add advertisement, 3 settings, or -1 when
	 * absent; it picks the header, the stack and the next screen.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = getActivity();
		rootView = inflater.inflate(R.layout.user_activation, container, false);
		((RelativeLayout) rootView.findViewById(R.id.lnBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						act.onBackPressed();
					}
				});
		type = getArguments().getInt("Type", -1);
		if (type == 1) {
			((TextView) rootView.findViewById(R.id.tv_header))
					.setText(getString(R.string.newsearch));
		} else if (type == 2) {
			((TextView) rootView.findViewById(R.id.tv_header))
					.setText(getString(R.string.addadvertisment));
		} else if (type == 3) {
			((TextView) rootView.findViewById(R.id.tv_header))
					.setText(getString(R.string.settings));
		}
		setDeafaultBehaviour();
		return rootView;
	}

	private void setDeafaultBehaviour() {

		et_activate = (EditText) rootView.findViewById(R.id.et_activate);
		rootView.findViewById(R.id.btn_activate).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Blank input only shows the activation prompt, and no comparison is
							// attempted.
							if (et_activate.getText().toString().trim()
									.equals("")) {
								new Utility().alert(
										getString(R.string.activation), act,
										null);
							} else {
								// parseInt throws on non-numeric input such as "12a"; the catch
								// below only logs it, so no alert appears in that case.
								if (iSMSRandom != Integer
										.parseInt(et_activate.getText()
												.toString())) {
									new Utility()
											.alert(getString(R.string.activation_fail),
													act, null);
								} else {
									// Only a matching code reaches the database update, and
									// onclick is handed to the alert so the screen change is tied
									// to its button.
									updater = new ContentUpdater(act, db);
									updater.updateContentsForUser(2);

									new Utility().alert(
											getString(R.string.activation_sucess),
											act, onclick);
								}
							}

						} catch (Exception e) {
							Log.e(C.TAG, "An exception was thrown", e);
						}
					}
				});
		rootView.findViewById(R.id.btn_resend).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Bundle data = new Bundle();
							data.putInt("Type", type);
							User_DataFragment fragment = new User_DataFragment();
							fragment.setArguments(data);
							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							// Type 1 belongs to the search stack; every other type, including -1,
							// uses the MoreActivity stack.
							if (type == 1) {
								// The popped top entry is removed from the transaction, and the
								// value returned by push is what gets added, so the stack and the
								// container stay in step.
								ft.remove(SearchActivity.SFragmentStack.pop());
								ft.add(R.id.simple_fragment,
										SearchActivity.SFragmentStack
												.push(fragment));
							} else {
								ft.remove(MoreActivity.MFragmentStack.pop());
								ft.add(R.id.simple_fragment,
										MoreActivity.MFragmentStack
												.push(fragment));
							}
							ft.commit();
						} catch (Exception e) {
							Log.e(C.TAG, "An exception was thrown", e);
						}
					}
				});
		// The database is opened here, after the listeners are set, because getContent below and
		// the activate handler both use db.
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		getContent();
	}

	private Cursor getContentsCursor() {
		Cursor crsr = null;
		try {
			String[] from = new String[] { "smsrandom" };
			crsr = db.query(C.USER_TABLE, from, null, null, null, null, null);
		} catch (Exception e) {
		}
		return crsr;
	}

	/**
	 * Walks every row of the user table, so with several rows the last row's code wins; with no
	 * rows iSMSRandom keeps its previous value, which is 0 on first load.
	 */
	protected int getContent() {
		Cursor crsr = getContentsCursor();
		crsr.moveToFirst();
		while (!crsr.isAfterLast()) {
			iSMSRandom = Integer.parseInt(crsr.getString(0));
			crsr.moveToNext();
		}
		crsr.close();
		return iSMSRandom;
	}

	/**
	 * Listener for the success alert: it replaces this screen with the target of the original
	 * flow, where type 1 leads to a new search, 2 to adding an advertisement and anything else to
	 * settings.
	 */
	DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			if (type == 1) {
				ft.remove(SearchActivity.SFragmentStack.pop());
				ft.add(R.id.simple_fragment,
						SearchActivity.SFragmentStack
								.push(new NewSearch()));
			} else if (type == 2) {
				ft.remove(MoreActivity.MFragmentStack.pop());
				ft.add(R.id.simple_fragment,
						MoreActivity.MFragmentStack
								.push(new AddAdvertisment()));
			} else {
				ft.remove(MoreActivity.MFragmentStack.pop());
				ft.add(R.id.simple_fragment,
						MoreActivity.MFragmentStack
								.push(new Settings()));
			}
			ft.commit();
		}
	};
}
