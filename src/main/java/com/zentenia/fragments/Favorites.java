/*
 * Shows the locally stored favorite advertisements in a swipeable list, with a banner gallery that
 * advances itself above it. onCreateView wires the views and listeners, opens a writable database
 * and starts FetchBannersData; onResume starts FetchFavoritesData, so the list is read again each
 * time the fragment resumes. Both background tasks read database rows through the cursor helpers,
 * build entity lists and hand them to adapters on the main thread, and the banner task also starts
 * the slideshow runnable. Deleting a row goes through ContentUpdater and then reruns the favorites
 * fetch, while tapping a row pushes a detail fragment onto MoreActivity.MFragmentStack. onDestroy
 * stops the slideshow and cancels any task still flagged as running.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.BannerDetail;
import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.MoreActivity;
import com.zentenia.R;
import com.zentenia.UILApplication;
import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.entity.Banner_Entity;
import com.zentenia.utility.BaseSwipeListViewListener;
import com.zentenia.utility.SwipeListView;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class Favorites extends Fragment {
	
	View view;
	private Activity act;
	private ProgressDialog progress=null;
 	private SQLiteDatabase db;
 	private DatabaseHelper dbHelper;
 	private DisplayImageOptions options;
 	/** Used to delete favorites from the local database */
	private ContentUpdater updater;
	/**
	 * Starts empty in onCreateView and is replaced by the reversed list after each favorites
	 * fetch; both click listeners index into it by list position, so it must stay in the same
	 * order as the adapter's list.
	 */
	ArrayList<Advertisement_Entity> alFavoriteDataMain;
	/**
	 * Stays null until the banner task finds at least one row; BannerSlideShow reads its size, and
	 * the runnable is only posted after this field has been set.
	 */
	ArrayList<Banner_Entity> alBannerDataMain;
	SwipeListView lvList; //Main listing
	Gallery gallery;
    ImageLoader imageLoader = ImageLoader.getInstance();
    Handler handler = new Handler();
	/**
	 * Index of the next banner to select, computed by BannerSlideShow.
	 */
	int iPicPosition;
	View myFragmentView;
	
    /**
     * Reschedules itself every 3000 ms, so once started the slideshow keeps running on the main
     * thread's handler until onDestroy removes it.
     */
    private Runnable runnable = new Runnable(){
        public void run() {
        	BannerSlideShow();
            handler.postDelayed(this, 3000);
        }
    };
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 myFragmentView = inflater.inflate(R.layout.favorites_myads, container, false);
		 
		 act = getActivity();
		 TextView tv_header=(TextView)myFragmentView.findViewById(R.id.tv_header);
		 tv_header.setText(getString(R.string.favorites));
		 RelativeLayout lnBack=(RelativeLayout)myFragmentView.findViewById(R.id.lnBack);
		 lnBack.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				act.onBackPressed();   
			}
		});
		
      	 // Creating Options for Displaying Images by using universalimageloader library
         options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        alFavoriteDataMain = new  ArrayList<Advertisement_Entity>();
        view = myFragmentView.findViewById(R.id.screener_pd);
		lvList = (SwipeListView) myFragmentView.findViewById(R.id.lvList);
		lvList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onClickFrontView(int position) {
                Log.d("swipe", String.format("onClickFrontView %d", position));
                // A front-view click opens Favorite_Adv with "addOne" set to 1; the entity itself
                // travels through the application object, not the bundle.
                if (alFavoriteDataMain != null && alFavoriteDataMain.get(position) != null) {
					Advertisement_Entity FavoriteEntity = alFavoriteDataMain.get(position);
					Bundle data=new Bundle();
					data.putInt("addOne", 1);
					((UILApplication)act.getApplication()).setPersonalAdvertisement_Entity(FavoriteEntity);
					Fragment mfragment = new Favorite_Adv();
			    	mfragment.setArguments(data);
			        // The fragment on top of MoreActivity's stack is hidden, not removed, and the
			        // new fragment is pushed onto that stack and added to simple_fragment in the
			        // same transaction.
			        Fragment shown =MoreActivity.MFragmentStack.peek(); 
			        FragmentTransaction ft = getFragmentManager().beginTransaction();
			        if (shown != null) {
			        	ft.hide(shown);
			        }
			        ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(mfragment));
			        ft.commit();
				}
            }

            @Override
            public void onClickBackView(int position) {
                Log.d("swipe", String.format("onClickBackView %d", position));
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }

        });
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parentView,View childView, int pos, long id) {
				// A plain item click follows the same path as the front-view click but opens
				// Personal_Adv with "addOne" set to 0.
				if (alFavoriteDataMain != null && alFavoriteDataMain.get(pos) != null) {
					Advertisement_Entity FavoriteEntity = alFavoriteDataMain.get(pos);
					Bundle data=new Bundle();
					data.putInt("addOne", 0);
					((UILApplication)act.getApplication()).setPersonalAdvertisement_Entity(FavoriteEntity);
					Fragment mfragment = new Personal_Adv();
			    	mfragment.setArguments(data);
			        Fragment shown =MoreActivity.MFragmentStack.peek(); 
			        FragmentTransaction ft = getFragmentManager().beginTransaction();
			        if (shown != null) {
			        	ft.hide(shown);
			        }
			        ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(mfragment));
			        ft.commit();
				}
			}
		});
		
		
		gallery = (Gallery) myFragmentView.findViewById(R.id.gallery);
		// Taps on a banner are handled by the shared BannerDetail.OPEN listener.
		gallery.setOnItemClickListener(BannerDetail.OPEN);
		dbHelper = new DatabaseHelper(act);
		// This one writable database serves both cursor helpers and the ContentUpdater deletes;
		// onResume runs after onCreateView, so the favorites task finds it already open.
		db = dbHelper.getWritableDatabase();
		updater = new ContentUpdater(act, db);
	
		

		// Banners load once per view creation, while favorites are reloaded in onResume.
		this.fetchBannersData=new FetchBannersData();
		this.fetchBannersData.execute();
		
		return myFragmentView;
	}
    
    @Override
    public void onDestroy() {
	    super.onDestroy();
	    // Removing the runnable stops it from posting itself again; without this the handler would
	    // keep calling BannerSlideShow after the fragment is destroyed.
	    handler.removeCallbacks(runnable);
	    cleanMemmory();
    }
    
    /**
     * The active flags mark a task that is between onPreExecute and onPostExecute, so only such
     * tasks are cancelled; any exception raised here is ignored.
     */
    private void cleanMemmory() {
		try{
			if (this.fetchFavoritesDataBackgroundProcessActive && this.fetchFavoritesData != null)
				this.fetchFavoritesData.cancel(true);
			if (progress != null && progress.isShowing())
				progress.dismiss();
			if (this.fetchBannersDataBackgroundProcessActive && this.fetchBannersData != null)
				this.fetchBannersData.cancel(true);
		}catch(Exception e){}	
	}
    
    private void BannerSlideShow() {
        // Moves one item forward and wraps: with 3 banners and item 2 selected, 2 + 1 = 3 reaches
        // the size and becomes 0, while from item 0 it goes to 1.
        iPicPosition = gallery.getSelectedItemPosition() + 1;
        if (iPicPosition >= alBannerDataMain.size()) {
      		iPicPosition = 0;
     	}
        gallery.setSelection(iPicPosition);
    }
  	
  	private Cursor getFavoritesContentsCursor() {
  		Cursor crsr = null;
  		try {
	  		// Twelve columns in a fixed order that FetchFavoritesData reads by index 0 to 11, so
	  		// adding or reordering a column here must be matched there; with no WHERE clause all
	  		// rows of the favorite table are returned, and on an exception the method returns
	  		// null.
	  		String sql = String.format(Locale.US, "select %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s" +	
	  					" from %s  ",	  					
	  					"ID",
	  					"CategoryID",	
	  					"SubCategoryID",
	  					"Description",
	  					"Phone",
	  					"EntryDate",
	  					"LastChange",
	  					"File_Name1",
	  					"File_Name2",
	  					"File_Name3",
	  					"File_Name4",
	  					"Sold",
	  					C.FAVORITE_TABLE);
  			    crsr = db.rawQuery(sql, null);
  		} catch (Exception ex) {
  		    ex.getMessage();
  		} 	
  		return crsr;
  	}
  
  	private Cursor getBannersContentsCursor() {
  		Cursor crsr = null;
  		try {  			
  			// Eight columns read by index 0 to 7 in FetchBannersData, limited to rows whose Type
  			// is -1.
  			String []from={"ID","Image","Full_Image","Phone","Email","Website","Latitude","Longitude"};
  		    crsr=db.query(C.BANNER_TABLE, from, "Type = -1" , null, null, null, null);
  		} catch (Exception ex) {
  		    ex.getMessage();
  		} 
  		return crsr;
  	}
  
  	@Override
	public void onResume() {
  		// A new task instance is made on each resume, and this field then points to the latest
  		// one, which is the one cleanMemmory cancels.
  		this.fetchFavoritesData = new FetchFavoritesData();
		this.fetchFavoritesData.execute();
		super.onResume();
	}	
  	
  	private FetchFavoritesData fetchFavoritesData = null;
 	private FetchBannersData fetchBannersData = null;
 	/**
 	 * Each flag is set in its task's onPreExecute and cleared in its onPostExecute.
 	 */
 	private boolean fetchFavoritesDataBackgroundProcessActive = false;
 	private boolean fetchBannersDataBackgroundProcessActive = false;
  	
  	//Banner Data Fetching Back Ground process
  	private class FetchBannersData extends AsyncTask<Void, Void, Void> {
  		
  		/**
  		 * Filled on the background thread in doInBackground and read on the main thread in
  		 * onPostExecute.
  		 */
  		ArrayList<Banner_Entity> alBannerData = new ArrayList<Banner_Entity>();
  	  		
		@Override
  	    protected void onPreExecute() {
			fetchBannersDataBackgroundProcessActive = true;
  	        super.onPreExecute();
  	    }
  	  /**
  	   * Walks the cursor from the first row until it is past the last, building one entity per
  	   * row; an empty result runs the loop zero times, and any exception is ignored, leaving the
  	   * list with the rows read so far.
  	   */
  	  protected Void doInBackground(Void... params) {
  	    		try{  	    			
  			  		Cursor crsr = getBannersContentsCursor();
  			  				crsr.moveToFirst();
  			  				if (crsr != null) {
  			  					while (!crsr.isAfterLast()) {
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
  		  		}catch(Exception e){}
  			  	return null;
    		}
  	  	protected void onPostExecute(Void v) {
  	        super.onPostExecute(v);
  	        // Only with at least one banner are the shared list, the adapter and the first
  	        // slideshow tick (after 3000 ms) set up, so with no banners the slideshow never starts
  	        // and never reads a null list.
  	        if(alBannerData!=null && alBannerData.size()>0){
  	        	alBannerDataMain=alBannerData;
  	        	gallery.setAdapter(new BannersAdapter(alBannerData));
  	        	handler.postDelayed(runnable, 3000);
  	         }
  	      fetchBannersDataBackgroundProcessActive = false; 
  	   }
  	}
  		
  	private class BannersAdapter extends BaseAdapter{
  		
		ArrayList<Banner_Entity> alBannerData = null;
		
		class ViewHolder {
			private ImageView iv_banner;
			private View pd ;
			}
		public BannersAdapter(ArrayList<Banner_Entity> alBannerData) {
			 this.alBannerData = alBannerData;
		}
		
		public int getCount() {
			return alBannerData.size();
		}
		public Object getItem(int arg0) {
			return alBannerData.get(arg0);
		}
		public long getItemId(int arg0) {
			return 0;
		}
		/**
		 * Inflates a new view on every call and ignores convertView; the spinner stays visible
		 * until the loader reports completion or failure, and on failure the placeholder banner is
		 * shown.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder = new ViewHolder();
			View view=LayoutInflater.from(act).inflate(R.layout.bannerimage, null);
			holder.iv_banner=(ImageView)view.findViewById(R.id.iv_banner);
			holder.pd = view.findViewById(R.id.screener_pd);
			holder.pd.setVisibility(View.VISIBLE);
			Banner_Entity bannerEntity = alBannerData.get(position);
			try{
				if(bannerEntity != null && bannerEntity.getImage()!=null){
				    // The image URL is the banner download base string followed by the stored
				    // image name.
				    imageLoader.displayImage(act.getString(R.string.image_banner_downloadurl) + bannerEntity.getImage(),holder.iv_banner, options,
					          new SimpleImageLoadingListener() {
					          @Override
					          public void onLoadingStarted(String imageUri, View view) {
					           holder.pd.setVisibility(View.VISIBLE);
					          }
					          @Override
					          public void onLoadingFailed(String imageUri, View view,
					            FailReason failReason) {
					           holder.pd.setVisibility(View.GONE);
					           holder.iv_banner.setImageDrawable(act.getResources().getDrawable(R.drawable.nokhethabanner));
					          }
					          @Override
					          public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					         	  holder.pd.setVisibility(View.GONE);
					          }
					    });
				    }else{
				    	// A banner without an image name gets the placeholder drawable directly,
				    	// with no load started.
				    	holder.iv_banner.setImageDrawable(getResources().getDrawable(R.drawable.nokhethabanner));
				    }
			}catch (Exception e) { e.getMessage(); }
			return view;
		}
  	}
	
  	//Favorite Data Fetching Back Ground process
  	private class FetchFavoritesData extends AsyncTask<Void, Void, Void> {
  		
  		ArrayList<Advertisement_Entity> alFavoriteData = new ArrayList<Advertisement_Entity>();
  	  		
		@Override
  	    protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and cancelable, and it is dismissed in onPostExecute, or
			// in cleanMemmory if the fragment is destroyed first.
			fetchFavoritesDataBackgroundProcessActive = true;
			 // Indeterminate and cancelable dialog, dismissed in onPostExecute, or in cleanMemmory
			 // when the fragment is destroyed first.
			 progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "", true, true, null);
        }
  	  /**
  	   * Same cursor walk as the banner task; the getString indexes follow the column order built
  	   * in getFavoritesContentsCursor.
  	   */
  	  protected Void doInBackground(Void... params) {
  	    		try{  	    			
  			  		Cursor crsr = getFavoritesContentsCursor();
  			  				crsr.moveToFirst();
  			  				if (crsr != null) {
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
  			  						alFavoriteData.add(cursorEntity);
  			  						crsr.moveToNext();
  			  					}
  			  					crsr.close();
  			  				}
  		  		}catch(Exception e){}
  			  	return null;
    		}
  	  	protected void onPostExecute(Void v) {
  	        super.onPostExecute(v);
			progress.dismiss();
  	        // An empty result only shows a toast and still goes on to set an empty adapter, so
  	        // deleting the last favorite clears the list.
  	        if(alFavoriteData==null || alFavoriteData.size()==0){
  	  		   Utility.showToast(act, getString(R.string.nodata_found));
  	  		}
  	        // Rows read as A, B, C are shown as C, B, A; alFavoriteDataMain takes the same
  	        // reversed list so click positions match the adapter.
  	        Collections.reverse(alFavoriteData);
  	        alFavoriteDataMain=alFavoriteData;
  	        
            // The animation adapter wraps the list adapter and is given lvList as the view it
            // animates before it becomes that list's adapter.
            AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(new FavoriteListAdapter(alFavoriteData));
            animAdapter.setAbsListView(lvList);
            lvList.setAdapter(animAdapter);
  	        fetchFavoritesDataBackgroundProcessActive = false;
  	  		} 
  	  	}
  	
  	
  		private class FavoriteListAdapter extends BaseAdapter {
  			
  			ArrayList<Advertisement_Entity> alFavoriteData=null;
  		
  			class ViewHolder {
  				private TextView tv_fav;				
				private ImageView iv_fav;		
				private ImageView iv_delete;
				private ImageView iv_sold;
				private View pd ;
				
  			}
  			public FavoriteListAdapter(ArrayList<Advertisement_Entity> alFavoriteData) {
  				this.alFavoriteData = alFavoriteData;
  			}
  			
  			public int getCount() {
  				return alFavoriteData.size();
  			}
  			public Object getItem(int arg0) {
  				return alFavoriteData.get(arg0);
  			}
  			public long getItemId(int arg0) {
  				return 0;
  			}
  			/**
  			 * Inflates a new row on every call and ignores convertView, so the sold icon's
  			 * visibility comes from the layout unless set below.
  			 */
  			public View getView(final int position, View convertView, ViewGroup parent) {
  				final ViewHolder holder = new ViewHolder();
  				View view = LayoutInflater.from(act).inflate(
  						R.layout.swipitemlisting, null);
  				holder.tv_fav = (TextView) view.findViewById(R.id.tv_listing);
				holder.iv_fav = (ImageView) view.findViewById(R.id.iv_listing);
				holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
				holder.iv_sold = (ImageView) view.findViewById(R.id.iv_sold);
				holder.pd = view.findViewById(R.id.screener_pd);
				final Advertisement_Entity FavoriteEntity = alFavoriteData.get(position);
				holder.iv_delete.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Deletes by id and category id, then starts a new fetch, which
							// rebuilds the adapter from the database.
							updater.deleteFavorite(FavoriteEntity.getId(),FavoriteEntity.getCategory_id());
							fetchFavoritesData = new FetchFavoritesData();
							fetchFavoritesData.execute();
						}
					});
				
				// The sold icon is shown only when Sold equals "true", ignoring case.
				if(FavoriteEntity.getSold()!=null && FavoriteEntity.getSold().equalsIgnoreCase("true"))
					holder.iv_sold.setVisibility(View.VISIBLE);
				
				if(FavoriteEntity!= null && FavoriteEntity.getDescription()!= null)
					holder.tv_fav.setText(FavoriteEntity.getDescription());
				
				
				try{
				    if(FavoriteEntity!= null && FavoriteEntity.getFile_name1()!= null ){
					    // For id 42 and file name a.jpg, the URL is the personal-advertisement
					    // base string followed by "42/a.jpg".
					    imageLoader.displayImage(act.getString(R.string.image_personal_advertisment_downloadurl)+FavoriteEntity.getId()+ "/" +FavoriteEntity.getFile_name1(),holder.iv_fav, options,
					          new SimpleImageLoadingListener() {
					          @Override
					          public void onLoadingStarted(String imageUri, View view) {
					           holder.pd.setVisibility(View.VISIBLE);
					          }
					          @Override
					          public void onLoadingFailed(String imageUri, View view,
					            FailReason failReason) {
					           holder.pd.setVisibility(View.GONE);
					           holder.iv_fav.setImageDrawable(act.getResources().getDrawable(R.drawable.nopic));
					          }
					          @Override
					          public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					         	  holder.pd.setVisibility(View.GONE);
					          }
					    });
				    }else{
				    	// Without a first file name the row gets the no-picture drawable directly,
				    	// with no load started.
				    	holder.iv_fav.setImageDrawable(getResources().getDrawable(R.drawable.nopic));
				    }
				}catch (Exception e) { e.getMessage(); }
				return view;
  	  	   }			
  		}
}
