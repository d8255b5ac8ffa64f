/*
 * Fragment showing an about page in a WebView, with a share button and a rotating banner gallery.
 * onCreateView wires the header buttons and chooses the web content by connectivity. It then opens
 * the database and starts FetchBannersData. That task reads banner rows of Type -1 into a list,
 * and its onPostExecute installs a BannersAdapter and starts the runnable that advances the
 * gallery every 3000 ms. onDestroy removes the runnable and cancels the task if it is still
 * running.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.BannerDetail;
import com.zentenia.C;
import com.zentenia.DatabaseHelper;
import com.zentenia.R;
import com.zentenia.entity.Banner_Entity;
import com.zentenia.utility.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class AboutUs extends Fragment {
	View myFragmentView;
	Activity act;
	WebView webView = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	private DisplayImageOptions options;

	Handler handler = new Handler();
	
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	
	Gallery gallery;
	private FetchBannersData fetchBannersData = null;
	/**
	 * Set only when at least one banner was read. The slideshow runnable is posted only after this
	 * is set, so BannerSlideShow never sees it unset.
	 */
	ArrayList<Banner_Entity> alBannerDataMain;
	View screener;

	/**
	 * True from onPreExecute until onPostExecute, so onDestroy cancels only a task still in
	 * progress.
	 */
	private boolean fetchBannersDataBackgroundProcessActive = false;
	/**
	 * Next gallery index chosen by BannerSlideShow.
	 */
	int iPicPosition;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		act = getActivity();
		
		myFragmentView = inflater.inflate(R.layout.about, container, false);

		// Header label
		((TextView) myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.aboutus));		
		
		myFragmentView.findViewById(R.id.lnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.onBackPressed();
			}
		});

		((ImageView) myFragmentView.findViewById(R.id.btnShare)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The flag is set before the chooser opens, and onActivityResult sets it back to
				// false when the chooser returns.
				C.blView = true;
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		        sharingIntent.setType("text/plain");
		        String shareBody = "مشاركة تطبيق  متجر\n http://app-portal.example/";
		        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "تطبيق متجر");
		        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		        // Request code 1 makes the chooser's return arrive in this fragment's
		        // onActivityResult.
		        startActivityForResult(Intent.createChooser(sharingIntent, "Share via"), 1);
			}
		});
		
		
		screener = myFragmentView.findViewById(R.id.screener_pd);
		webView = (WebView) myFragmentView.findViewById(R.id.wv_info);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());

		webView.setBackgroundColor(Color.TRANSPARENT);

		// When connected, the remote page loads with a WebViewClient that shows the screener while
		// a page loads. When offline, the bundled asset page loads with no client, so the screener
		// is left as the layout sets it.
		if (Utility.HaveInternetConnection(act)) {
			webView.loadUrl("http://app-portal.example/cms/Services/frmAbout.aspx");
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false keeps link navigation inside this WebView instead of handing
					// it to another app.
					return false;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					screener.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					screener.setVisibility(View.GONE);
				}
			});
		} else {
			webView.loadUrl("file:///android_asset/index.html");
		}

		// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory. Images are cached
		// both in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		gallery = (Gallery) myFragmentView.findViewById(R.id.gallery);
		gallery.setOnItemClickListener(BannerDetail.OPEN);

		// The database stays open in the db field for getBannersContentsCursor to query from the
		// task.
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
	    fetchBannersData = new FetchBannersData();
		fetchBannersData.execute();
		
		return myFragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); 
		// Removing the runnable stops it from reposting itself after the fragment is destroyed.
		handler.removeCallbacks(runnable);
		try{
		if (fetchBannersDataBackgroundProcessActive && fetchBannersData != null)
		fetchBannersData.cancel(true);
		}catch(Exception e){}
	}

	/**
	 * Loads banners through the app's AsyncTask class. The list is filled in doInBackground and
	 * handed to the gallery in onPostExecute.
	 */
	private class FetchBannersData extends AsyncTask<Void, Void, Void> {
		ArrayList<Banner_Entity> alBannerData;
		public FetchBannersData() {
			alBannerData=new ArrayList<Banner_Entity>();
		}

		@Override
		protected void onPreExecute() {
			fetchBannersDataBackgroundProcessActive = true;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Builds one Banner_Entity per cursor row and returns null; the result travels through
			// the alBannerData field. An exception ends reading, and rows already added stay in
			// the list.
			Cursor crsr = null;
			Banner_Entity cursorEntity;

			try {
				crsr = getBannersContentsCursor();
				crsr.moveToFirst();

				if (crsr != null) {
					while (crsr.isAfterLast() == false) {
						cursorEntity = new Banner_Entity();
						
						// Column indexes 0 to 7 follow the projection order in
						// getBannersContentsCursor (ID, Image, Full_Image, Phone, Email, Website,
						// Latitude, Longitude). Reordering that array requires changing these
						// indexes.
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
				
				
			} catch (Exception ex) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {

			super.onPostExecute(v);

			// With no rows, no adapter is set and the slideshow never starts, leaving the gallery
			// empty.
			if (alBannerData != null  && alBannerData.size() > 0) {
				alBannerDataMain = alBannerData;
				gallery.setAdapter(new BannersAdapter(alBannerData));
				// The first advance happens 3000 ms after the banners appear.
				handler.postDelayed(runnable, 3000);
			}
			fetchBannersDataBackgroundProcessActive = false;
		}
	}
	

	// Advances the banner gallery every 3 seconds
	private Runnable runnable = new Runnable() {
		// Reposts itself, so the gallery keeps advancing every 3000 ms once started, until onDestroy
		// removes it.
		public void run() {
			BannerSlideShow();
			handler.postDelayed(this,3000);
		}
	};
	
	private void BannerSlideShow(){
		// For example, with 3 banners and item 2 selected, 2 + 1 = 3 is not below 3, so the
		// gallery wraps to 0. With nothing selected, the position is -1, and -1 + 1 gives 0.
		iPicPosition = gallery.getSelectedItemPosition() +1;
		if(iPicPosition >= alBannerDataMain.size()){
			iPicPosition = 0;
		}
		gallery.setSelection(iPicPosition);
	}
	
	
	/**
	 * Returns banner rows whose Type is -1, with no ordering, so rows come in the order SQLite
	 * returns them. The result is null if the query throws.
	 */
	private Cursor getBannersContentsCursor() {

		Cursor crsr = null;

		try {
			String[] from = new String[] { "ID", "Image", "Full_Image", "Phone","Email","Website","Latitude","Longitude" };

			// Loaded in an AsyncTask, so the rows come from the field db opened in onCreateView.
			crsr = db.query(C.BANNER_TABLE, from, "Type = -1",  null, null, null, null);

		}catch (Exception ex) {
			ex.getMessage();
		}
		
		return crsr;
	}

	
	
	private class BannersAdapter extends BaseAdapter {
		ArrayList<Banner_Entity> alBannerData=null;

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
			// Every item reports id 0, so ids cannot tell banners apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new view and ignores convertView. The holder only gives the
			// load listener final access to the view's image and spinner.
			final ViewHolder holder = new ViewHolder();
			View view = LayoutInflater.from(act).inflate(R.layout.bannerimage, null);
			holder.iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
			holder.pd = view.findViewById(R.id.screener_pd);
			holder.pd.setVisibility(View.VISIBLE);

			final Banner_Entity bannerEntity = alBannerData.get(position);

			try {
				if ((bannerEntity != null && bannerEntity.getImage() != null) ) {

					// The image URL is the image_banner_downloadurl string followed by the
					// entity's image name. The spinner stays visible until loading completes or
					// fails, and failure shows the placeholder banner drawable.
					imageLoader.displayImage(act.getString(R.string.image_banner_downloadurl) + bannerEntity.getImage(), holder.iv_banner, options,
							new SimpleImageLoadingListener() {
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

				} else {
					// A null entity or missing image name shows the placeholder immediately, with
					// no download.
					holder.iv_banner.setImageDrawable(getResources().getDrawable(R.drawable.nokhethabanner));
				}
			} catch (Exception ex) {
				ex.getMessage();
			}

			return view;
		}

		class ViewHolder {
			private ImageView iv_banner;
			private View pd;
		}

	}
	
	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) { 
			C.blView = false;
			   super.onActivityResult(requestCode, resultCode, data);
			}

}
