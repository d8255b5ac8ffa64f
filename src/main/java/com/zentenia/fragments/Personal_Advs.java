/*
 * Shows the personal advertisements of one category, read from a local SQLite table that a
 * ContentUpdater refreshes first, and a gallery of that category's banners that advances by
 * itself. onCreateView wires the views and opens the database, then starts two background tasks.
 * One task pulls and reads advertisements into a full list and a shown list, which the search box
 * filters by description. The other loads banners and, if there are any, starts the slideshow
 * runnable. The fragment is the LoadingAdapter's ListUpdater: updateList starts another fetch and
 * moreData reports whether one may still yield rows.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenia.AsyncTask;
import com.zentenia.BannerDetail;
import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.LoadingAdapter;
import com.zentenia.PersonalActivity;
import com.zentenia.R;
import com.zentenia.UILApplication;
import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.entity.Banner_Entity;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Personal advertisements page and contains functionality to read and process personal advertisements. 
 */
public class Personal_Advs extends Fragment implements LoadingAdapter.ListUpdater {
    
    View myFragmentView;
    private Activity act;
    private String category_id;
    private EditText edtSearch;
    private RelativeLayout lnSearch, lnBack;
    private TextView tvHeader;
    private Button btnInfo;
    Gallery gallery;
    ListView lvList;
    /**
     * Index of the banner to select next; recomputed from the gallery's current selection on each
     * slideshow tick.
     */
    int iPicPosition;
    /**
     * Rows currently shown: either every row or the ones whose description matches the search
     * text. List clicks and getView index into this list.
     */
    private ArrayList<Object> alAdvertisement;
    /**
     * Every advertisement read for the category; the search filter always rebuilds from this list,
     * so it must keep the unfiltered rows.
     */
    private ArrayList<Object> alAdverstismentDataMain;
    /**
     * Set only when the banner task found rows, and the slideshow runnable is posted only then, so
     * BannerSlideShow never sees it null.
     */
    ArrayList<Banner_Entity> alBannerDataMain;
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private ContentUpdater updater;
    private DisplayImageOptions options;
    /**
     * Shown only during the first advertisement fetch; dismissed in onPostExecute or, for a
     * cancelled task, in cleanMemmory.
     */
    private ProgressDialog progress = null;    
    LoadingAdapter<Object> adapter;
    ImageLoader imageLoader = ImageLoader.getInstance(); 
    /**
     * Paging position passed to the updater. It starts at this high value before any page exists,
     * and afterwards holds the id of the last row read, which is the oldest by LastChange because
     * the query sorts descending.
     */
    private String maxid = "99999999";
	/**
	 * Stays true until a fetch ends with no rows; returned by moreData.
	 */
	boolean blMore = true;
    /**
     * True only until the first fetch finishes, so the progress dialog appears once and later
     * fetches run without it.
     */
    boolean blFirst = true;
    
	/**
	 * Created with the fragment, so the runnable and its reposts run on that thread's looper;
	 * onDestroy removes pending posts.
	 */
	Handler handler = new Handler();
    /**
     * Reschedules itself every 3000 ms, so the banner gallery keeps advancing until onDestroy
     * removes its callbacks from the handler.
     */
    private Runnable runnable = new Runnable() {
  	  @Override
  	   public void run() {
  		BannerSlideShow();
  	    handler.postDelayed(this, 3000);
  	  }
    };    
    
    /**
     * Latest task instances, kept so cleanMemmory can cancel them; updateList replaces the
     * advertisement task with a new one each time.
     */
    private FetchPersonalAdvertismentData fetchPersonalAdvertismentData = null;
    private FetchBannersData fetchBannersData = null;
    /**
     * Set in each task's onPreExecute and cleared at the end of its onPostExecute, so cleanMemmory
     * only cancels a task that has started and not finished.
     */
    private boolean fetchPersonalAdvertismentDataBackgroundProcessActive = false;
    private boolean fetchBannersDataBackgroundProcessActive = false;
    
    /**
     * Wires the header, search box and list, and opens the database before starting both fetch
     * tasks. Any exception during setup is shown as a long toast, and the possibly partial view is
     * still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
        	
        	act = getActivity();
        	myFragmentView = inflater.inflate(R.layout.personal_market_search_advs, container, false);
        	
        	tvHeader = (TextView)myFragmentView.findViewById(R.id.tv_header);
        	tvHeader.setText(getString(R.string.advt));
        	lnBack = (RelativeLayout)myFragmentView.findViewById(R.id.lnBack);
        	lnBack.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {					
					act.onBackPressed(); 
				}
			});
        	btnInfo = (Button)myFragmentView.findViewById(R.id.btnInfo); 
        	btnInfo.setVisibility(View.GONE);
        	
        	edtSearch = (EditText)myFragmentView.findViewById(R.id.edtSearch);
        	edtSearch.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Rebuilds the shown list on each keystroke. An empty box restores every row;
					// otherwise only rows whose description contains the trimmed text, both
					// lower-cased, are kept. Example: "Bike" keeps "Red bike for sale". A box of
					// spaces is not empty but trims to nothing, so it keeps every row that has a
					// description.
					try{
			              																				
							alAdvertisement = new ArrayList<Object>();  
							
							int textlength = edtSearch.getText().length();
							if(textlength == 0){
								alAdvertisement.addAll(alAdverstismentDataMain);					
								adapter.Loaded(alAdvertisement); 
							}else{
					         for (int i = 0; i < alAdverstismentDataMain.size(); i++) {
					        	 Advertisement_Entity advertisment_entity = (Advertisement_Entity) alAdverstismentDataMain.get(i);
					        	 // Rows without a description never match a non-empty search.
					        	 if(advertisment_entity.getDescription() != null){
					        		 if (advertisment_entity.getDescription().toLowerCase().indexOf(edtSearch.getText().toString().trim().toLowerCase()) != -1) {					        		 
					        			 alAdvertisement.add(advertisment_entity); 
					                 }
					        	 }			            
					         }
					         
					         // Both branches hand the adapter the new list, so an empty result
					         // clears the list view as well as showing the toast.
					         if(alAdvertisement != null && alAdvertisement.size() > 0){
						         adapter.Loaded(alAdvertisement); 					         
					         }else{
					        	 adapter.Loaded(alAdvertisement);
					        	 Utility.showToast(act, getString(R.string.nodata_found));
					         }  	         
							}					
						
					}catch(Exception e){
				        Log.e(C.TAG, "An exception was thrown", e);
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
        	
        	gallery = (Gallery)myFragmentView.findViewById(R.id.gallery);     	
        	// Banner clicks go to the shared listener in BannerDetail.
        	gallery.setOnItemClickListener(BannerDetail.OPEN);
        	lnSearch = (RelativeLayout)myFragmentView.findViewById(R.id.lnSearch);
        	
	        alAdverstismentDataMain = new ArrayList<Object>();
			alAdvertisement = new ArrayList<Object>();
			
			// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes
			// per pixel instead of four.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();			
			
			lvList = (ListView)myFragmentView.findViewById(R.id.lvList);
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg2 is the row position, looked up in the shown list so a filtered list
					// opens the row that was tapped.
					if(alAdvertisement != null && alAdvertisement.get(arg2) != null){
						Advertisement_Entity advertisment_entity = (Advertisement_Entity) alAdvertisement.get(arg2);
						
						Bundle addBundle=new Bundle();
						addBundle.putInt("addOne", 1);
						
						((UILApplication) act.getApplication()).setPersonalAdvertisement_Entity(advertisment_entity);
						
						Personal_Adv addFragment=new Personal_Adv();
						addFragment.setArguments(addBundle);
						
						// The detail fragment is added over this one rather than replacing it. The
						// top of PersonalActivity's stack is hidden, and the new fragment is
						// pushed and added to the simple_fragment container, so this list stays in
						// place but hidden.
						Fragment activeFragment = PersonalActivity.PFragmentStack.peek();
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						if (activeFragment != null) {
							ft.hide(activeFragment);
						}

						ft.add(R.id.simple_fragment, PersonalActivity.PFragmentStack.push(addFragment));
					    ft.commit();
											
					}				
					
				}

			});		
			
			// The adapter is built over the full list and receives the shown list later through
			// Loaded; the swing-in wrapper animates rows as they appear in lvList.
			adapter = new LoadingAdapter<Object>(act, alAdverstismentDataMain, R.layout.itemlisting, lvList, this, 10);
			AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(adapter);
	        animAdapter.setAbsListView(lvList);
	        lvList.setAdapter(animAdapter);	
	        
	        // Arguments must carry CategoryID; every query and the updater filter by it.
	        category_id = getArguments().getString("CategoryID");  
	                    
	        //open database
			dbHelper = new DatabaseHelper(act);
			db = dbHelper.getWritableDatabase();		
			// The updater shares this writable database with the cursor queries below.
			updater = new ContentUpdater(act, db);
	        			
	        // Both tasks start together and run independently; neither waits for the other.
	        fetchPersonalAdvertismentData = new FetchPersonalAdvertismentData();
	        fetchPersonalAdvertismentData.execute();
	        
	        fetchBannersData = new FetchBannersData();
	        fetchBannersData.execute();
	    
        }
        catch(Exception e){        	
    		Toast.makeText(act, e.toString(), Toast.LENGTH_LONG).show();
        }
        
        return myFragmentView;
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    	// Removing the callbacks first stops the slideshow from touching the gallery after the
    	// fragment is gone.
    	handler.removeCallbacks(runnable);
    	cleanMemmory();
	}
    
    /**
     * Cancels only tasks whose active flag is still set; any exception here is ignored.
     */
    private void cleanMemmory() {
		try {
			if (fetchPersonalAdvertismentDataBackgroundProcessActive && fetchPersonalAdvertismentData != null) {
				fetchPersonalAdvertismentData.cancel(true);
				// A cancelled task never reaches onPostExecute, so its dialog is dismissed here.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
			if (fetchBannersDataBackgroundProcessActive && fetchBannersData != null) {
				fetchBannersData.cancel(true);
			}
		} catch (Exception ex) {
		}
	}
    		
	private void BannerSlideShow(){
		// Advances one step and wraps to the first banner. Example: with three banners and
		// position 2 selected, 2 + 1 = 3 is not below 3, so position 0 is selected.
		iPicPosition = gallery.getSelectedItemPosition() + 1;
		if (iPicPosition >= alBannerDataMain.size()) {
			iPicPosition = 0;
		} 
		gallery.setSelection(iPicPosition);
 
	}
    
    //all personal advertisements of the current category
    private Cursor getPersonalAdvertismentContentsCursor() {
	    Cursor crsr = null;
		try {
			// Reads twelve columns in the fixed order that doInBackground relies on by index,
			// newest LastChange first; the category id is bound to the placeholder.
			String qry = String.format(Locale.US, "select %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s from %s where %s = ?  order by %s DESC ",
					"ID", "CategoryID", "SubCategoryID", "Description", "Phone", "EntryDate", "LastChange", "File_Name1", "File_Name2", "File_Name3", "File_Name4", "Sold",
					C.PERSONALADS_TABLE, "CategoryID", " LastChange ");
						
			crsr = db.rawQuery(qry, new String[] { category_id });
			
		} catch (Exception ex) {
			// Any failure leaves the cursor null.
			ex.printStackTrace();
		       
		}
		
		return crsr;
	}    
    
	
    //all banners of the current category; the gallery shows them one after another
    private Cursor getBannersContentsCursor() {
	    Cursor crsr = null;
		
		try {
			
		 	String columns[] = { "ID", "Image", "Full_Image", "Phone", "Email", "Website", "Latitude", "Longitude" };
		 	// The category id is appended to the Type filter as it stands rather than bound as an
		 	// argument; the eight columns feed FetchBannersData by index.
		 	String where_clause = "Type = " + category_id;
			
			crsr = db.query(C.BANNER_TABLE, columns, where_clause, null, null, null, null);
			
		} catch (Exception ex) {
			ex.getMessage();
			
		}
		
		return crsr;
	}
    
    /**
     * Starts another fetch with the current maxid and blMore, and reports true at once, before the
     * task finishes.
     */
    @Override
	public boolean updateList() {        	

    	fetchPersonalAdvertismentData = new FetchPersonalAdvertismentData();
        fetchPersonalAdvertismentData.execute();
        
		return true;
	}
	
	@Override
	public void fillListData(View convertView, int position) {
	}
	
	@Override
	public boolean moreData() {
		return blMore;
	}
	
	@Override
	public boolean useExtGetView() {
		// Always true; rows are built by getView below.
		return true;
	}
	
	/**
	 * Builds a fresh row from the shown list at the given position; the passed view is never
	 * reused. It is returned unchanged only when the shown list is empty or a failure occurs
	 * before inflation, and exceptions are swallowed.
	 */
	@Override
	public View getView(final int position, View selectedView) {
	
		try{
	   		if(alAdvertisement != null && alAdvertisement.size() != 0){ 
	    		selectedView = ((LayoutInflater)act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.itemlisting, null);
        		 
				final ViewHolder holder = new ViewHolder();
				
				holder.tv_advertisement = (TextView)selectedView.findViewById(R.id.tv_listing);
				holder.iv_advertisement = (ImageView)selectedView.findViewById(R.id.iv_listing);
				holder.iv_sold = (ImageView)selectedView.findViewById(R.id.iv_sold);
				holder.pd = selectedView.findViewById(R.id.screener_pd);
				
				Advertisement_Entity advertisment_entity = (Advertisement_Entity) alAdvertisement.get(position);
				if(advertisment_entity != null && advertisment_entity.getDescription() != null){
					holder.tv_advertisement.setText(advertisment_entity.getDescription());
				}
				// The sold marker is shown only when the Sold column reads "true" in any letter
				// case.
				if(advertisment_entity.getSold() != null && advertisment_entity.getSold().equalsIgnoreCase("true")){				
					holder.iv_sold.setVisibility(View.VISIBLE);				
				}
				
				try{		
					
					if(advertisment_entity != null && advertisment_entity.getFile_name1() != null){
						// The image address is the resource base URL, then the advertisement id, a
						// slash and the first file name; for example, id 42 and file a.jpg give
						// base + "42/a.jpg". The spinner shows while loading and hides on success
						// or failure, and a failed load falls back to nopic.
						imageLoader.displayImage(act.getString(R.string.image_personal_advertisment_downloadurl) + advertisment_entity.getId() + "/" + advertisment_entity.getFile_name1(), holder.iv_advertisement, options, new SimpleImageLoadingListener() {
		                    @Override
							public void onLoadingStarted(String imageUri, View view) {	                    	
		                    	holder.pd.setVisibility(View.VISIBLE);
		                    	      	
				            }
		                    @Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		                    	holder.pd.setVisibility(View.GONE);
							    holder.iv_advertisement.setImageDrawable(act.getResources().getDrawable(R.drawable.nopic));					    			                    	
				            }
		                    @Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		                    	holder.pd.setVisibility(View.GONE);							    
				            }
		                });	 			
						
					}else{
					    // Rows without a first file name show the placeholder and start no
					    // download.
					    holder.iv_advertisement.setImageDrawable(getResources().getDrawable(R.drawable.nopic));
					}
					
				} catch (Exception ex) {
					ex.getMessage();
				}
				
	    	}
			
		}catch(Exception ex){
			ex.getMessage();
		}
	
		return selectedView;
	}
	
	/**
	 * Holds a row's views so the image callbacks can reach them; a new holder is made for each row
	 * and is not stored on the view.
	 */
	class ViewHolder {
		private TextView tv_advertisement;
		private ImageView iv_advertisement, iv_sold;	
		private View pd;
	}
	
	/**
	 * Feeds the banner gallery from a fixed list. Item ids are all 0, and every getView call
	 * inflates a new view.
	 */
	private class BannersAdapter extends BaseAdapter {
		
		ArrayList<Banner_Entity> alBannerData = null;
		
        public BannersAdapter(ArrayList<Banner_Entity> alBannerData) {
        	this.alBannerData = alBannerData;
        }

        @Override
        public int getCount() {
            return alBannerData.size();
        }

        @Override
        public Object getItem(int position) {
            return alBannerData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {     
        	final ViewHolder holder = new ViewHolder();

            // convertView is always replaced, so gallery views are never recycled.
            convertView = LayoutInflater.from(act).inflate(R.layout.bannerimage, null);

	        holder.iv_banner = (ImageView)convertView.findViewById(R.id.iv_banner);	   
	        holder.pd = convertView.findViewById(R.id.screener_pd);
		    // The placeholder banner and the spinner show at once, before any download starts; the
		    // placeholder stays if the entity or its image name is missing.
		    holder.pd.setVisibility(View.VISIBLE);
		    holder.iv_banner.setImageDrawable(getResources().getDrawable(R.drawable.nokhethabanner));
		    
        	Banner_Entity banner_entity = alBannerData.get(position);
        	
			try{
				if(banner_entity != null && banner_entity.getImage() != null){
					// The banner address is the banner base URL followed by the Image column; a
					// failed load shows the placeholder again.
					imageLoader.displayImage(act.getString(R.string.image_banner_downloadurl) + banner_entity.getImage(), holder.iv_banner, options, new SimpleImageLoadingListener() {
	                    @Override
						public void onLoadingStarted(String imageUri, View view) {	                    	
	                    	holder.pd.setVisibility(View.VISIBLE);
					    }
	                    @Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                    	holder.pd.setVisibility(View.GONE);
	                    	holder.iv_banner.setImageDrawable(act.getResources().getDrawable(R.drawable.nokhethabanner));					    			                    	
			            }
	                    @Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                    	holder.pd.setVisibility(View.GONE);							    
			            }
	                });		
					}else{
						holder.iv_banner.setImageDrawable(getResources().getDrawable(R.drawable.nokhethabanner));	
					}
				
				}catch (Exception ex) {
					ex.getMessage();
				}
						                        

            return convertView;
        }

        /**
         * Per-row views for banners, separate from the outer ViewHolder.
         */
        class ViewHolder {
    		private ImageView iv_banner;   
    		private View pd;
    	}
    }
        
	//update and read the personal advertisements of the current category from the database.
	private class FetchPersonalAdvertismentData extends AsyncTask<Void, Void, Void> {

		/**
		 * Rows read from the local table during this run; onPostExecute copies them into both
		 * fragment lists.
		 */
		ArrayList<Advertisement_Entity> alAdverstismentData = new ArrayList<Advertisement_Entity>();
		/**
		 * Snapshot of the full list handed to the updater, taken on the background thread.
		 */
		private ArrayList<Object> alAdverstismentData2 = new ArrayList<Object>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		    fetchPersonalAdvertismentDataBackgroundProcessActive = true;
            // Shown on the first fetch only; the dialog is cancelable and has no cancel listener.
            if (blFirst){            	
            	progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "", true, true, null);
            }
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				alAdverstismentData2.addAll(alAdverstismentDataMain);
				// The updater gets the category, the current maxid, the blMore flag and the rows
				// already held. A null page still goes on to the local read. An exception ends the
				// task with no rows, which onPostExecute treats like an empty page by setting
				// blMore false.
				ArrayList<Advertisement_Entity> page = updater.updatePersonalAdvertisementData(category_id, maxid, blMore, alAdverstismentData2);
				// A download that answered with no rows is the end: return before the local read.
				if (page != null && page.isEmpty())
					return null;
			} catch (Exception e) {
				return null;
			}

			try {
				// Reads the whole category again, not only the new page, so the result replaces
				// the lists rather than extending them.
				Cursor crsr = getPersonalAdvertismentContentsCursor();
				crsr.moveToFirst();

				if (crsr != null) {

					// Columns are read by position in the order the query lists them: 0 is ID and
					// 11 is Sold.
					while (!crsr.isAfterLast()) {
						Advertisement_Entity cursorEntity = new Advertisement_Entity();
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
						
						alAdverstismentData.add(cursorEntity);
						crsr.moveToNext();
					}
					
					// Exceptions in the read are ignored, and rows read before a failure are kept.
					crsr.close();
				}
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
            // blFirst is cleared right after, so only the first task's dialog is dismissed here.
            if (blFirst){		            	
            	progress.dismiss();
            }
			blFirst = false;
			// No rows, whether from an empty download, an exception or an empty table, stops
			// further paging.
			if (alAdverstismentData.size() == 0) {
				blMore = false;
			}

			if(alAdverstismentData != null && alAdverstismentData.size() > 0){
				// The last row is the oldest by LastChange, and its id becomes the next paging
				// position.
				maxid = alAdverstismentData.get(alAdverstismentData.size()-1).getId();
				
				// Both lists are replaced without reapplying the search text, so after a fetch
				// every row is shown even if a filter was typed. When no rows were read, the lists
				// keep their earlier content.
				alAdverstismentDataMain.clear();
				alAdvertisement.clear();
				for (int i = 0; i < alAdverstismentData.size(); i++) {
					Advertisement_Entity advertiesment_entity = alAdverstismentData.get(i);
					//add to the full list
					alAdverstismentDataMain.add(advertiesment_entity);
					//add to the currently shown list
					alAdvertisement.add(advertiesment_entity);
				}				    
            	
			}
			
			// The search bar is hidden when there is at most one row; with none, a toast also
			// reports that nothing was found.
			if (alAdverstismentDataMain.size() == 1) {
				lnSearch.setVisibility(View.GONE);
			} else if (alAdverstismentDataMain.size() <= 0) {
				lnSearch.setVisibility(View.GONE);
				Utility.showToast(act, getString(R.string.nodata_found));				
			} else {
				lnSearch.setVisibility(View.VISIBLE);
			}
			tvHeader.setVisibility(View.VISIBLE);
			
			// Hands the rebuilt shown list to the adapter so the view refreshes.
			adapter.Loaded(alAdvertisement);
			
			fetchPersonalAdvertismentDataBackgroundProcessActive = false;
		}
	}	
	
	//get banners data from database.
		private class FetchBannersData extends AsyncTask<Void, Void, Void> {
		  
			/**
			 * Banner rows read in the background; they become the gallery's data once the task
			 * finishes.
			 */
			ArrayList<Banner_Entity> alBannerData = new ArrayList<Banner_Entity>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				fetchBannersDataBackgroundProcessActive = true;
			}
	 
			@Override
			protected Void doInBackground(Void... arg0) {
				
				try{
					Cursor crsr = getBannersContentsCursor();
		    		crsr.moveToFirst();
		    		
		    		if(crsr != null){
	
		    			// Columns are read by position, 0 ID through 7 Longitude, matching
		    			// getBannersContentsCursor.
		    			while(!crsr.isAfterLast()){
		    				Banner_Entity cursorEntity = new Banner_Entity();						
		        			
		    				cursorEntity.setBanner_id(crsr.getString(0));
		    				cursorEntity.setImage(crsr.getString(1));	
		    				cursorEntity.setFull_Image(crsr.getString(2));	
		    				cursorEntity.setPhone(crsr.getString(3));	
		    				cursorEntity.setEmail(crsr.getString(4));	
		    				cursorEntity.setWebsite(crsr.getString(5));	
		    				cursorEntity.setLatitude(crsr.getString(6));	
		    				cursorEntity.setLongitude(crsr.getString(7));	
		        			
		        			alBannerData.add(cursorEntity);
		        			crsr.moveToNext();
		    			}
		    			
		        		crsr.close();
		    		}
				}catch(Exception e){
					
				}
				
				return null;
			}
	 
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// With no banners, the gallery gets no adapter and the slideshow never starts.
				if(alBannerData != null && alBannerData.size() > 0){
					alBannerDataMain = alBannerData;
					gallery.setAdapter(new BannersAdapter(alBannerData));
					
					// The first tick comes after 3000 ms; the runnable then reposts itself.
					handler.postDelayed(runnable, 3000);
				}
				fetchBannersDataBackgroundProcessActive = false;
			}
		}	

}
