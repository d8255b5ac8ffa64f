/*
 * Lists the advertisements stored for one previous search and opens a single advertisement when
 * one is tapped. onCreateView reads the search ID from the arguments under key ID.
 * FetchSearchResultsData then calls the ContentUpdater with that ID and reads the rows back
 * through getSearchResultsContentsCursor into Advertisement_Entity objects. On the UI thread it
 * installs them in SearchResultListAdapter and alSearchResultDataMain. Each row shows the
 * description, a sold marker and the first image, loaded by the ImageLoader with progress and
 * fallback handling. A tap passes the chosen entity through the UILApplication object and pushes
 * Personal_Adv onto SearchActivity.SFragmentStack.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.R;
import com.zentenia.SearchActivity;
import com.zentenia.UILApplication;
import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

public class SearchResult_Advs extends Fragment {
		private ProgressDialog progress = null;
		
		View myFragmentView;
		View view;
		private Activity act;
		
		//Contents DB
		private DatabaseHelper dbHelper;
		private SQLiteDatabase db;
		private ContentUpdater updater;
		private String id;
	   
		ArrayList<Advertisement_Entity> alSearchResultDataMain;
		ListView lvList;
		
		/**
		 * Process-wide loader instance obtained from ImageLoader.getInstance, shared by every row.
		 */
		ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
			myFragmentView = inflater.inflate(R.layout.personal_market_search_advs, container, false);
			act =getActivity();
			
			
			((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.advt));
			myFragmentView.findViewById(R.id.btnInfo).setVisibility(View.GONE);
			((RelativeLayout)myFragmentView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					act.onBackPressed();
				}
			});
			
			// Images are cached in memory and on disk. They are decoded as RGB_565, two bytes per
			// pixel instead of four for ARGB_8888, which halves bitmap memory but drops alpha.
			options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
			
			alSearchResultDataMain=new ArrayList<>();
			
			view = myFragmentView.findViewById(R.id.screener_pd);
			lvList = (ListView) myFragmentView.findViewById(R.id.lvList);
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View childView, int pos, long id) {
					// The entity reaches Personal_Adv through UILApplication rather than the
					// Bundle, so it must be set before the fragment is shown. The Bundle carries
					// only addOne = 1.
					if (alSearchResultDataMain!=null && alSearchResultDataMain.get(pos)!=null) {
						Advertisement_Entity SearchResultEntity = alSearchResultDataMain.get(pos);

						Bundle sentData = new Bundle();
						sentData.putInt("addOne", 1);

						((UILApplication) act.getApplication()).setPersonalAdvertisement_Entity(SearchResultEntity);
						
						Personal_Adv fragment = new Personal_Adv();
						fragment.setArguments(sentData);

						// Same navigation as the previous-search list: hide the visible fragment,
						// then add the pushed Personal_Adv to simple_fragment in one transaction.
						Fragment visibleFragment = SearchActivity.SFragmentStack.peek();
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						if(visibleFragment != null){
							ft.hide(visibleFragment);}
						ft.add(R.id.simple_fragment,SearchActivity.SFragmentStack.push(fragment));
						ft.commit();
						
			        }
				}
			});

			//DB
			dbHelper = new DatabaseHelper(act);
			db = dbHelper.getWritableDatabase();
			updater = new ContentUpdater(act, db);	
			// getArguments must be non-null here, and SearchResult supplies the ID under this key.
			// The fetch starts only after id is set, because both the updater call and the query
			// use it.
			id = getArguments().getString("ID");

			new FetchSearchResultsData().execute();
			return myFragmentView;
	    }

		private class FetchSearchResultsData extends AsyncTask<Void, Void, Void> {
			ArrayList<Advertisement_Entity> alSearchResultData;
			
			public FetchSearchResultsData() {
				alSearchResultData=new ArrayList<>();
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "", true,true, null);
				
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				 				
					try {
						// The updater runs with this search's ID before the query. Any exception
						// in it or in the row loop is swallowed, keeping whatever rows were
						// already added.
						updater.updateSearchAdvertisementData(id);
						Advertisement_Entity cursorEntity;
						Cursor crsr = getSearchResultsContentsCursor();
						crsr.moveToFirst();
						
						if (crsr != null) {
							while (!crsr.isAfterLast()) {
								cursorEntity = new Advertisement_Entity();
								// Column indexes follow the select order in
								// getSearchResultsContentsCursor: 0 is ID and 11 is Sold, with
								// File_Name1 to File_Name4 at 7 to 10.
								cursorEntity.setId(crsr.getString(0));
								cursorEntity.setCategory_id(crsr.getString(1));
								cursorEntity.setSubCategory_id(crsr.getString(2));
								cursorEntity.setDescription(crsr.getString(3));
								cursorEntity.setPhone(crsr.getString(4));
								cursorEntity.setEntry_Date(crsr.getString(5));
								cursorEntity.setLastChange(crsr.getString(6));
								cursorEntity.setFile_name1(crsr.getString(7));
								cursorEntity.setFile_name2(crsr.getString(8));
								cursorEntity.setFile_name3(crsr.getString(9));
								cursorEntity.setFile_name4(crsr.getString(10));
								cursorEntity.setSold(crsr.getString(11));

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
				
				
				// Unlike the previous-search list, the adapter is installed even when the result
				// is empty, so the list is cleared and the toast shown together.
				if (alSearchResultData==null || alSearchResultData.size()==0 ) {
					Utility.showToast(act, getString(R.string.nodata_found));
				}
				alSearchResultDataMain=alSearchResultData;
				AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(new SearchResultListAdapter(alSearchResultData));
				animAdapter.setAbsListView(lvList);
				lvList.setAdapter(animAdapter);
			}
		}

		private Cursor getSearchResultsContentsCursor() {
			try {
				Cursor crsr = null;
				// The search id is bound as a parameter; entries are sorted by EntryDate (dd?MM?yyyy) converted to a datetime
				String queryString = String.format(Locale.US, "select %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s from %s  where %s = ? order by %s DESC ",
						"ID", "CategoryID", "SubCategoryID", "Description",
						"Phone", "EntryDate", "LastChange", "File_Name1", "File_Name2",
						"File_Name3", "File_Name4", "Sold", C.SEARCHADS_TABLE,
						"SearchID",
						"datetime(substr(EntryDate, 7, 4) || '-' || substr(EntryDate, 4, 2) || '-' || substr(EntryDate, 1, 2))");
				
				// substr takes characters 7 to 10, 4 to 5 and 1 to 2 of EntryDate as year, month
				// and day. Joining them with dashes builds yyyy-MM-dd, which datetime accepts, so
				// rows sort chronologically with the latest first.
				crsr = db.rawQuery(queryString, new String[] { String.valueOf(id) });
				return crsr;
			} catch (Exception e) {
			e.getMessage();
			}
			
			return null;
		}
		
		private class SearchResultListAdapter extends BaseAdapter {		
			ArrayList<Advertisement_Entity> alSearchResultData=null;
			public SearchResultListAdapter(ArrayList<Advertisement_Entity> alSearchResultData) {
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
				// Every row reports id 0, so item clicks rely on the position instead.
				return 0;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = new ViewHolder();
					// Each call inflates a fresh row and holder, so a sold marker or image set
					// here never carries over to another position.
					convertView = LayoutInflater.from(act).inflate(R.layout.itemlisting, null);

					holder.tv_adv = (TextView) convertView.findViewById(R.id.tv_listing);
					holder.iv_adv = (ImageView) convertView.findViewById(R.id.iv_listing);
					holder.iv_sold = (ImageView)convertView.findViewById(R.id.iv_sold);
					holder.pd = convertView.findViewById(R.id.screener_pd);
					
					Advertisement_Entity SearchResultEntity= alSearchResultData.get(position);

						//Mark sold items
						if (SearchResultEntity.getSold()!=null && (SearchResultEntity.getSold()).equalsIgnoreCase("true")) {
							holder.iv_sold.setVisibility(View.VISIBLE);
						}

						if (SearchResultEntity!=null && SearchResultEntity.getDescription() !=null  ) {
							holder.tv_adv.setText(SearchResultEntity.getDescription());
						}
					//set image
					try {
						if (SearchResultEntity!=null && SearchResultEntity.getFile_name1() != null ) {
							// The URL is the image_personal_advertisment_downloadurl string, then
							// the advertisement ID, a slash and File_name1. The listener shows pd
							// while loading and hides it on completion or failure; on failure
							// nopic also replaces the image.
							imageLoader.displayImage(act.getString(R.string.image_personal_advertisment_downloadurl) + SearchResultEntity.getId() + "/" + SearchResultEntity.getFile_name1(), holder.iv_adv, options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									holder.pd.setVisibility(View.VISIBLE);
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									holder.pd.setVisibility(View.GONE);
									holder.iv_adv.setImageDrawable(act.getResources().getDrawable(R.drawable.nopic));
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, android.graphics.Bitmap loadedImage) {
									holder.pd.setVisibility(View.GONE);
								}
								
							});
						} else {
							// Without a first file name the placeholder is shown directly and no
							// load is started.
							holder.iv_adv.setImageDrawable(getResources().getDrawable(R.drawable.nopic));
						}
					} catch (Exception e) {
						e.getMessage();
					}
					
				return convertView;
			}		
			
			class ViewHolder {
				private ImageView iv_adv;
				private TextView tv_adv;
				private ImageView iv_sold;
				private View pd;
			}
		}

}
