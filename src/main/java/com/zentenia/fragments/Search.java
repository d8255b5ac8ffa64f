/*
 * Search menu screen with the back button hidden. onResume reads the user status from the user
 * table into iStatus before the screen can be used. The new-search entry routes on that value: -1
 * opens User_DataFragment with Type 1, 1 opens User_ActivationFragment with Type 1, 2 opens
 * NewSearch, and any other value does nothing. The old-search entry always opens SearchResult.
 * Each move hides the fragment on top of SearchActivity.SFragmentStack and adds the new one as the
 * new top.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.C;
import com.zentenia.DatabaseHelper;
import com.zentenia.R;
import com.zentenia.SearchActivity;

public class Search extends Fragment {
	View myFragmentView;
	private Activity act;
	
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	
	/**
	 * -1 means no status row has been read; the value is only overwritten when the table has rows,
	 * so a later read of an empty table keeps the previous value.
	 */
	private int iStatus = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		myFragmentView = inflater.inflate(R.layout.search, container, false);
		
		act = getActivity();
		
		((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.search));
		((RelativeLayout) myFragmentView.findViewById(R.id.lnBack)).setVisibility(View.INVISIBLE);
		
		((RelativeLayout)myFragmentView.findViewById(R.id.ln_newsearch)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// next screen depends on the stored user status
				switch (iStatus) {
				// No stored user, so the user data form opens first.
				case -1:
					Bundle data = new Bundle();
					data.putInt("Type",1);
					
					User_DataFragment fragment = new User_DataFragment();
					fragment.setArguments(data);

					Fragment shown = SearchActivity.SFragmentStack.peek();
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					if (shown != null) {
						ft.hide(shown);
					}
					ft.add(R.id.simple_fragment,
							SearchActivity.SFragmentStack.push(fragment));
					ft.commit();
					
					break;
					
				// Status 1 leads to the activation screen.
				case 1:
					Bundle data1 = new Bundle();
					data1.putInt("Type",1);
					
					User_ActivationFragment fragment1 = new User_ActivationFragment();
					fragment1.setArguments(data1);

					Fragment shown1 = SearchActivity.SFragmentStack.peek();
					FragmentTransaction ft1 = getFragmentManager()
							.beginTransaction();
					if (shown1 != null) {
						ft1.hide(shown1);
					}
					ft1.add(R.id.simple_fragment,
							SearchActivity.SFragmentStack.push(fragment1));
					ft1.commit();
					
					break;
					
				// Status 2 allows the search form directly.
				case 2:
					
					Fragment shown2 = SearchActivity.SFragmentStack.peek();
					FragmentTransaction ft2 = getFragmentManager()
							.beginTransaction();
					if (shown2 != null) {
						ft2.hide(shown2);
					}
					ft2.add(R.id.simple_fragment,
							SearchActivity.SFragmentStack.push(new NewSearch()));
					ft2.commit();
					
					break;
				}
			}
		});
		
		((RelativeLayout)myFragmentView.findViewById(R.id.ln_oldsearch)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the current top fragment and pushes SearchResult, following the same stack
				// pattern as the new-search branches.
				Fragment shown = SearchActivity.SFragmentStack.peek();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				if (shown != null) {
					ft.hide(shown);
				}
				ft.add(R.id.simple_fragment,
						SearchActivity.SFragmentStack.push(new SearchResult()));
				ft.commit();
			}
		});
		
		return myFragmentView;
	}
	
	///////////////////////////////////////////////////////////////////////////////

	private Cursor getContentsCursor() {
		Cursor crsr = null;
		try {
			String[] from = new String[] { "status" };
			crsr = db.query(C.USER_TABLE, from, null, null, null,
					null, null);

		} catch (Exception ex) {
		}
		return crsr;
	}
	
	/**
	 * Opens a fresh helper and database on each call and closes the helper when done. When there
	 * are several rows the last one wins, e.g. rows "1" then "2" leave iStatus at 2.
	 * Integer.parseInt throws on a non-numeric status.
	 */
	public int showUserContent() {
		
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		
		Cursor crsr = getContentsCursor();
		crsr.moveToFirst();
		while (!crsr.isAfterLast()) {
			iStatus = Integer.parseInt(crsr.getString(0));
			crsr.moveToNext();
		}
		crsr.close();
		dbHelper.close();
		return iStatus;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onResume() {
		// Called on each resume, so a status changed on another screen takes effect when the user
		// comes back.
		showUserContent();
		super.onResume();
	}	
}
