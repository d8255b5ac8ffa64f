/*
 * Shows the stored list of previous searches and opens the matching advertisement list when one is
 * tapped. onCreateView builds the view, opens the database and starts FetchSearchResultData. That
 * task's background step calls the ContentUpdater, reads the search table through
 * getSearhcResultContentsCursor and turns each row into a SearchResult_Entity. On the UI thread
 * the task hands the list to SearchResultListAdapter and copies it into alSearchResultDataMain,
 * which the item click handler indexes by row position. Navigation goes through the shared
 * SearchActivity.SFragmentStack: the top fragment is hidden, and the new one is pushed and added
 * to the simple_fragment container.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.R;
import com.zentenia.SearchActivity;
import com.zentenia.entity.SearchResult_Entity;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;

import java.util.ArrayList;

public class SearchResult extends Fragment {
		private ProgressDialog progress = null;
		
		View myFragmentView;
		private Activity act;
		
		//Contents DB
		private DatabaseHelper dbHelper;
		private SQLiteDatabase db;
		private ContentUpdater updater;
		
		/**
		 * Rows backing the list. It starts empty and is replaced only when the fetch returns at
		 * least one row; the click handler indexes this list, not the adapter's copy.
		 */
		ArrayList<SearchResult_Entity> alSearchResultDataMain;
		ListView lvList;
		
		
		
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
			myFragmentView = inflater.inflate(R.layout.search_listing, container, false);
			act =getActivity();
			
			
			((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.previoussearch));
			((RelativeLayout)myFragmentView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					act.onBackPressed();
				}
			});
				
			alSearchResultDataMain=new ArrayList<>();
			
			lvList = (ListView) myFragmentView.findViewById(R.id.lvList);
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parentView, View childView, int pos, long id) {
					// Rows are looked up by pos because getItemId always returns 0, so the id
					// argument carries nothing. The search ID travels under key ID, which
					// SearchResult_Advs reads in its own onCreateView.
					if (alSearchResultDataMain!=null && alSearchResultDataMain.get(pos)!=null) {
						Bundle data = new Bundle();
						data.putString("ID", alSearchResultDataMain.get(pos).getId());
						
						SearchResult_Advs fragment = new SearchResult_Advs();
						fragment.setArguments(data);
		
						// Hiding rather than replacing the visible fragment keeps it alive beneath
						// the new one. The fragment passed to add is the value returned by push,
						// so the stack and the transaction refer to the same instance.
						Fragment visibleFragment = SearchActivity.SFragmentStack.peek();
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						if(visibleFragment != null){
						ft.hide(visibleFragment);}
						ft.add(R.id.simple_fragment,SearchActivity.SFragmentStack.push(fragment));
						ft.commit();
					}
				}
			});

			
			// The database and updater must exist before the task starts, because doInBackground
			// uses both.
			dbHelper = new DatabaseHelper(act);
			db = dbHelper.getWritableDatabase();
			updater = new ContentUpdater(act, db);	
			
			new FetchSearchResultData().execute();
			
			return myFragmentView;
	    }

		private class FetchSearchResultData extends AsyncTask<Void, Void, Void> {
			ArrayList<SearchResult_Entity> alSearchResultData;
			
			public FetchSearchResultData() {
				alSearchResultData=new ArrayList<>();
				
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Indeterminate, cancelable dialog with an empty message; onPostExecute dismisses
				// it once loading ends.
				progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "", true,true, null);
				
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				 				
					try {
						// The updater runs first, so the cursor below reads the table as it stands
						// after that call. Any exception here or in the loop is swallowed and
						// leaves alSearchResultData with whatever rows were added so far.
						updater.updateSearchResultData(new Utility().showUserContent(act));
						SearchResult_Entity cursorEntity;
						Cursor crsr = getSearhcResultContentsCursor();
						crsr.moveToFirst();
						
						if (crsr != null) {
							while (!crsr.isAfterLast()) {
								cursorEntity = new SearchResult_Entity();
								
								// Only the first six of the eight queried columns are copied;
								// Notify and EntryDate are not read.
								cursorEntity.setId(crsr.getString(0));
								cursorEntity.setCategory_id(crsr.getString(1));
								cursorEntity.setSubCategory_id(crsr.getString(2));
								cursorEntity.setKeyword1(crsr.getString(3));
								cursorEntity.setKeyword2(crsr.getString(4));
								cursorEntity.setKeyword3(crsr.getString(5));
								alSearchResultData.add(cursorEntity);
								crsr.moveToNext();
							}
							
							crsr.close();
						}

					} catch (Exception e) {
					}
				
				
				return null;
			}
			

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progress.dismiss();
				
				// An empty result keeps the previous adapter and list and only shows the
				// nodata_found toast.
				if (alSearchResultData!=null && alSearchResultData.size()>0 ) {
					alSearchResultDataMain=alSearchResultData;
					AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(new SearchResultListAdapter(alSearchResultData));
					animAdapter.setAbsListView(lvList);
					lvList.setAdapter(animAdapter);
				}else {
					Utility.showToast(act, getString(R.string.nodata_found));
				}
				
			}
		}

		private Cursor getSearhcResultContentsCursor() {
			try {
				Cursor crsr = null;
				String[] columns = new String[] { "ID", "CategoryID", "SubCategoryID", "KeyWord1", "KeyWord2", "KeyWord3","Notify", "EntryDate" };
				
				
				// Selects every row of the search table with no filter, highest ID first.
				crsr = db.query(C.SEARCHRESULT_TABLE, columns, null, null, null, null, " ID Desc");
				
				return crsr;
				
			} catch (Exception e) {
			e.getMessage();
			}
			
			return null;
			
		}
		
		private class SearchResultListAdapter extends BaseAdapter {		
			ArrayList<SearchResult_Entity> alSearchResultData=null;
			public SearchResultListAdapter(ArrayList<SearchResult_Entity> alSearchResultData) {
				this.alSearchResultData=alSearchResultData;
			}
			
			@Override
			public int getCount() {
				return alSearchResultData.size();
			}
			
			@Override
			public Object getItem(int arg0) {				
				return alSearchResultData.get(arg0);
			}
			
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = new ViewHolder();
					convertView = LayoutInflater.from(act).inflate(R.layout.searchitemlisting, null);
					holder.tv_search = (TextView) convertView.findViewById(R.id.tv_listing);		
					
					SearchResult_Entity SearchResultEntity= alSearchResultData.get(position);
					// Each present keyword is prepended to the text so far. With KeyWord1 a,
					// KeyWord2 b and KeyWord3 c the row shows "c , b , a"; a null keyword is
					// skipped along with its separator.
					if (SearchResultEntity.getKeyWord1()!=null) {
						holder.tv_search.setText(SearchResultEntity.getKeyWord1());
					}
					if (SearchResultEntity.getKeyWord2()!=null) {
						holder.tv_search.setText(SearchResultEntity.getKeyWord2() +" , "+holder.tv_search.getText().toString());
					}
					if (SearchResultEntity.getKeyWord3()!=null) {
						holder.tv_search.setText(SearchResultEntity.getKeyWord3() +" , "+holder.tv_search.getText().toString());
					}

				return convertView;
			}		
			

			class ViewHolder {
				private TextView tv_search;
			}
		}

}
