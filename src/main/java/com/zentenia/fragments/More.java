/*
 * Builds the "more" tab: a fixed six-entry menu that opens other fragments, plus a banner gallery
 * read from the local database that advances on its own. onCreateView sets up the menu adapter and
 * click handler, configures the gallery and starts FetchBannersData. When that task finds banners,
 * it stores them in alBannerDataMain, sets the gallery adapter and posts the self-reposting
 * runnable, which calls BannerSlideShow. onResume reads the user table's status column into
 * iStatus. onDestroy removes the runnable and cancels the fetch task if it is still flagged as
 * active.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.BannerDetail;
import com.zentenia.C;
import com.zentenia.DatabaseHelper;
import com.zentenia.MoreActivity;
import com.zentenia.R;
import com.zentenia.entity.Banner_Entity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class More extends Fragment {
	View myFragmentView;
	private Activity act;
	private DisplayImageOptions options;
	ListView lv_more;
	ArrayList<Banner_Entity> alBannerDataMain;
	MoreListAdapter moreAdapter;
	/**
	 * The label order must match the switch positions 0 to 5 in the click handler.
	 */
	String[] more_items = new String[]{"اضف اعلانك", "المفضلة", "اعلاناتي","تواصل معنا" , "عن البرنامج", "الإعدادات"}; 
	Gallery gallery;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Index of the next banner to select, recomputed on every slide step.
	 */
	int iPicPosition;
	/**
	 * Stays -1 until showUserContent reads at least one row.
	 */
	private int iStatus = -1;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A no-argument Handler is bound to the looper of the thread that creates the fragment, so the
	 * slide steps run on that thread.
	 */
	Handler handler  = new Handler();
	/**
	 * The runnable reposts itself, so once started it advances the banner every 3000 ms until
	 * onDestroy removes it. It is first posted only from onPostExecute, and only when banners were
	 * found.
	 */
	private Runnable runnable = new Runnable() {
			public void run() {
					BannerSlideShow();//Slide show function
					handler.postDelayed(this, 3000);// setting the time for the images changes in Milliseconds(1000 = 1 second)
			}
	};
	/**
	 * The task reference and its active flag let cleanMemmory cancel a fetch that has not
	 * finished. The flag is set in onPreExecute and cleared as the last step of onPostExecute.
	 */
	private FetchBannersData FetchBannersData_ = null;
	private boolean FetchBannersData_ProcessActive = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		act = getActivity();
		myFragmentView = inflater.inflate(R.layout.more, container, false);
		
		((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.more));
		((RelativeLayout)myFragmentView.findViewById(R.id.lnBack)).setVisibility(View.INVISIBLE);
		
		lv_more = (ListView)myFragmentView.findViewById(R.id.lvList);
		// The menu adapter holds the labels in this order, and the click position is matched
		// against that same order.
		moreAdapter = new MoreListAdapter(more_items);
		lv_more.setAdapter(moreAdapter);
		lv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parentView, View childView, int pos, long id) {
				Fragment f; 
				FragmentTransaction ft;
				switch(pos)
				{
				case 0://اضف اعلانك
					// The six cases differ only in the fragment pushed. Each one hides the
					// current top fragment, pushes the new fragment onto MoreActivity's stack and
					// adds it.
					f = MoreActivity.MFragmentStack.peek();
					ft=getFragmentManager().beginTransaction();
				 	if(f!=null)
				 		ft.hide(f);
				    ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(new AddAdvertisment()));
				    ft.commit();
					break;
				case 1://المفضلة
					f = MoreActivity.MFragmentStack.peek();
					ft=getFragmentManager().beginTransaction();
				 	if(f!=null)
				 		ft.hide(f);
				    ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(new Favorites()));
				    ft.commit();
					break;
				case 2://اعلاناتي
					f = MoreActivity.MFragmentStack.peek();
					ft=getFragmentManager().beginTransaction();
				 	if(f!=null)
				 		ft.hide(f);
				    ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(new MyAdvs()));
				    ft.commit();
					break;
				case 3://تواصل معنا
					f = MoreActivity.MFragmentStack.peek();
					ft=getFragmentManager().beginTransaction();
				 	if(f!=null)
				 		ft.hide(f);
				    ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(new ContactUs()));
				    ft.commit();
					break;
				case 4://عن البرنامج
					f = MoreActivity.MFragmentStack.peek();
					ft=getFragmentManager().beginTransaction();
				 	if(f!=null)
				 		ft.hide(f);
				    ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(new AboutUs()));
				    ft.commit();
					break;
				case 5://الإعدادات
					f = MoreActivity.MFragmentStack.peek();
					ft=getFragmentManager().beginTransaction();
				 	if(f!=null)
				 		ft.hide(f);
				    ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(new Settings()));
				    ft.commit();
					break;
				}
            }
		});
		options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		gallery = (Gallery) myFragmentView.findViewById(R.id.gallery);
		gallery.setOnItemClickListener(BannerDetail.OPEN);
		
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		
		FetchBannersData_ = new FetchBannersData();
		FetchBannersData_.execute();
		
		return myFragmentView;
	}
	//===================================================
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the callbacks first means no queued slide step runs after the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
		cleanMemmory();
	}
	
	private void cleanMemmory() {
		try {
			if (FetchBannersData_ProcessActive && FetchBannersData_ != null)
			{
				// Cancellation is requested with the interrupt flag set to true, and only while
				// the task has not reached the end of onPostExecute.
				FetchBannersData_.cancel(true);
			}
		} catch (Exception e){}
	}
	//===================================================
	private void BannerSlideShow()
	{
		// The selection wraps around to the first banner. For example, with 3 banners and position
		// 2 selected, 3 >= 3 gives 0. alBannerDataMain is set before the runnable is first posted,
		// so it is filled here.
		iPicPosition = gallery.getSelectedItemPosition() + 1;  
		if (iPicPosition >= alBannerDataMain.size()) 
			iPicPosition = 0;
		gallery.setSelection(iPicPosition);
	}
	//====================================================================================
		private Cursor getContentsCursor() {
			Cursor crsr = null;
			try 
			{
				String[] columns = new String[]{"status"};
				// Reads the status column of every row in the user table, with no filter or
				// ordering.
				crsr = db.query(C.USER_TABLE, columns, null, null, null, null, null);
			} 
			catch (Exception e) {}
			return crsr;
		}
	//==========================
		public int showUserContent() {
			Cursor crsr = getContentsCursor();
			crsr.moveToFirst();
			// Each row overwrites iStatus, so the result is the status of the last row returned.
			// The string is parsed with Integer.parseInt. With zero rows, iStatus keeps its
			// earlier value.
			while (!crsr.isAfterLast()) 
			{
				iStatus = Integer.parseInt(crsr.getString(0));
				crsr.moveToNext();
			}
			crsr.close();
			return iStatus;
		}
		
	//==========================
		@Override
		public void onResume() {
			// The returned value is ignored here, and the result is kept only in the iStatus
			// field.
			showUserContent();
			super.onResume();
		}
	        
	    //==================================================================================================================
		private Cursor getBannersContentsCursor() 
		{
			Cursor crsr = null;
			try
			{
				String[] columns = new String[] { "ID", "Image" , "Full_Image", "Phone", "Email", "Website", "Latitude", "Longitude" };
				// Only banners whose Type is -1 are loaded.
				crsr = db.query(C.BANNER_TABLE, columns, "Type = -1", null, null, null, null);
			}
			catch (Exception ex) 
			{
				ex.getMessage();
			
		}
		return crsr;
	}
		 //==========================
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
	        public Object getItem(int arg0) {
	            return alBannerData.get(arg0);
	        }
	   
	        @Override
	        public long getItemId(int arg0) {
	            return 0;
	        }
	   
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            final ViewHolder holder;
	            holder = new ViewHolder();
	            
	            // A new row is inflated on every call, so the holder captured by the callbacks
	            // belongs only to this banner.
	            convertView = LayoutInflater.from(act).inflate(R.layout.bannerimage, null);
				holder.iv_banner = (ImageView) convertView.findViewById(R.id.iv_banner);
				holder.pd  = convertView.findViewById(R.id.screener_pd);
				// The progress view is visible from the start. The success and failure callbacks
				// hide it.
				holder.pd.setVisibility(View.VISIBLE);
				
	            final Banner_Entity bannerEntity = alBannerData.get(position);
	            
	            try 
	    		{
	                // A banner with no image name gets the fallback drawable, and no download is
	                // attempted.
	                if (bannerEntity != null && bannerEntity.getImage()!= null) 
	                {
	        			String url = act.getString(R.string.image_banner_downloadurl)+bannerEntity.getImage();
	    				imageLoader.displayImage(url, holder.iv_banner, options,	new SimpleImageLoadingListener() {
	    					@Override
	    					public void onLoadingStarted(String imageUri, View view) {
	    						holder.pd.setVisibility(View.VISIBLE);
	    					}
	    					@Override
	    					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
	    						holder.pd.setVisibility(View.GONE);
	    						holder.iv_banner.setImageDrawable(act.getResources().getDrawable(R.drawable.nokhethabanner));
	    					}
	    					@Override
	    					public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
	    						holder.pd.setVisibility(View.GONE);
	    					}
	    				});
	                }
	                else
	                	holder.iv_banner.setImageDrawable(getResources().getDrawable(R.drawable.nokhethabanner));
	            } 
	            catch (Exception ex) 
	            {
	        		ex.getMessage();
	        	}
	    		return convertView;
	        }	
	        class ViewHolder {
				private ImageView iv_banner;
				private View pd;
	        }
	    }   
	//=========================================================================================================================
	    private class FetchBannersData extends AsyncTask<Void, Void, Void>
		{
			/**
			 * Built in doInBackground and handed to the fragment in onPostExecute.
			 */
			ArrayList<Banner_Entity> alBannerData = new ArrayList<Banner_Entity>();
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				FetchBannersData_ProcessActive = true;
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				try {
					       Cursor crsr = getBannersContentsCursor();
					       // Values are read by index in the order of the columns array, from 0
					       // for ID to 7 for Longitude.
					       crsr.moveToFirst();
					      if (crsr != null)
					      {
							while (!crsr.isAfterLast()) 
							{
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
					}
				catch (Exception e) {}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void v)
			{
				super.onPostExecute(v);
				
				// With no banners, the gallery gets no adapter and the slide show is never
				// started. BannerSlideShow therefore never runs without a list.
				if (alBannerData != null && alBannerData.size() > 0) 
				{
					alBannerDataMain = alBannerData;
					gallery.setAdapter(new BannersAdapter(alBannerData));
					// The first slide step comes 3000 ms after the banners appear.
					handler.postDelayed(runnable, 3000);
				}
				
				FetchBannersData_ProcessActive = false;
			}
		}
	//====================================MoreListAdapter====================================
		private class MoreListAdapter extends BaseAdapter {
			
			String[] items;
			public MoreListAdapter(String[] items) {
				
				this.items = items;
			}

            @Override
            public int getCount() {
                // The count comes from the array, six entries for the menu built in onCreateView.
                return items.length;
            }
       
            @Override
            public Object getItem(int arg0) {
                return items[arg0];
            }
       
            @Override
            public long getItemId(int arg0) {
                return 0;
            }
       
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder holder;
                
				// Unlike the image adapters, this one reuses convertView and keeps its holder in
				// the view's tag.
				if(convertView==null)
				{
            		holder = new ViewHolder();
        			convertView = LayoutInflater.from(act).inflate(R.layout.morelisting, null);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_newslisting);
							
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.tv_title.setText(items[position]);
								
                return convertView;
            }
            
            class ViewHolder {
    			private TextView tv_title;
            }
		}
}
