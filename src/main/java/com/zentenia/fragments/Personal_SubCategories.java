/*
 * Shows the subcategories of one category, read from the local SQLite database, above a banner
 * gallery that advances by itself. onCreateView reads the CategoryID and Name arguments, opens the
 * database and starts two background tasks. FetchSubCategoriesData fills the list through a
 * swing-in animation adapter, and tapping a row pushes Personal_Advs onto
 * PersonalActivity.PFragmentStack. FetchBannersData loads the banners whose Type equals the
 * category id, binds them to the gallery and starts the slideshow runnable. onDestroy removes that
 * runnable from the handler.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.BannerDetail;
import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.PersonalActivity;
import com.zentenia.R;
import com.zentenia.entity.Banner_Entity;
import com.zentenia.entity.SubCategory_Entity;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

////////////////////// SubCategories Page /////////////////////////

public class Personal_SubCategories extends Fragment {

	View myFragmentView;
	private Activity act;

	private ProgressDialog progress = null;
	
	ListView lvList;
	Gallery gallery;
	ArrayList<SubCategory_Entity> alSubCategoryDataMain;
	View view;
	
	ArrayList<Banner_Entity> alBannerDataMain;
	
	/**
	 * Taken from the arguments; it is the bound value for the subcategory CategoryID filter and
	 * the banner Type filter, and it is passed on to Personal_Advs.
	 */
	private String category_id, name;
	
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private ContentUpdater updater;
	
	/**
	 * Built in onCreateView before either task starts, so BannersAdapter always finds it set when
	 * it asks for images.
	 */
	private DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	/**
	 * Gallery position the slideshow moves to next; it wraps to 0 past the last banner.
	 */
	int iPicPosition;
	
	/**
	 * One shared instance, so onDestroy can cancel the same runnable that onPostExecute and the
	 * runnable itself post.
	 */
	Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		myFragmentView = inflater.inflate(R.layout.personal_subcategories, container, false);
		
		act = getActivity();
		
		((TextView) myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.subcategories));
		
		((RelativeLayout) myFragmentView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				act.onBackPressed();
			}
		});
		
		// Images are cached in memory and on disc; RGB_565 stores 2 bytes per pixel instead of 4,
		// with no alpha channel.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// Starts empty and is replaced only when the fetch returns at least one row.
		alSubCategoryDataMain = new ArrayList<SubCategory_Entity>();
		view = myFragmentView.findViewById(R.id.screener_pd); 
		
		lvList = (ListView) myFragmentView.findViewById(R.id.lvList);
		
		lvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View childView,
					int pos, long id) {
				
				// onPostExecute gives this list and the adapter the same instance, so pos indexes
				// the tapped row directly.
				if (alSubCategoryDataMain != null && alSubCategoryDataMain.get(pos) != null) {

				Bundle data = new Bundle();
				data.putString("SubCategoryID", alSubCategoryDataMain.get(pos)
						.getSubCategory_id());
				data.putString("CategoryID", category_id);
				
				Personal_Advs fragment = new Personal_Advs();
				fragment.setArguments(data);

				// The current top fragment is hidden, not replaced, so it keeps its state and is
				// shown again on back; push returns the fragment it was given, which is then added
				// in the same transaction.
				Fragment shown = PersonalActivity.PFragmentStack.peek();
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				if (shown != null) {
					ft.hide(shown);
				}
				ft.add(R.id.simple_fragment,
						PersonalActivity.PFragmentStack.push(fragment));
				ft.commit();
				}
			}
		});
		
		gallery = (Gallery) myFragmentView.findViewById(R.id.gallery);
		gallery.setOnItemClickListener(BannerDetail.OPEN);
		
		// The arguments must carry CategoryID and Name; the Name value then replaces the generic
		// header text set above.
		Bundle bundle = getArguments();
		category_id = bundle.getString("CategoryID");
		name = bundle.getString("Name");
		
		((TextView) myFragmentView.findViewById(R.id.tv_header)).setText(name);
		
		// The database must be open before the tasks run, because both query helpers use db.
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		updater = new ContentUpdater(act, db);

		// The two tasks run independently and may finish in either order; only the subcategory
		// task shows a progress dialog.
		new FetchSubCategoriesData().execute();
		new FetchBannersData().execute();
		
		return myFragmentView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending slideshow step; without this the self-reposting runnable would go on
		// stepping the gallery after the fragment is gone.
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * Reposts itself after every step, so the banners keep cycling every 3000 ms until onDestroy
	 * removes it from the handler.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run() 
		{
			BannerSlideShow();
			handler.postDelayed(this, 3000);
		}
	};
	
	/**
	 * Moves the gallery one step forward and wraps at the end, e.g. with 3 banners and position 2
	 * selected, 3 >= 3 gives 0.
	 */
	private void BannerSlideShow() {

		iPicPosition = gallery.getSelectedItemPosition() + 1;
		
		if (iPicPosition >= alBannerDataMain.size()) {
			iPicPosition = 0;
		}
		gallery.setSelection(iPicPosition);
	}

	/**
	 * Builds the SQL with String.format and binds only category_id as a parameter. The column
	 * order ID, Name, CategoryID, Picture matches indexes 0 to 3 read in FetchSubCategoriesData.
	 * Returns null if the query throws.
	 */
	private Cursor getSubCategoriesContentsCursor() {
		Cursor crsr = null;

		try {
			crsr = db
					.rawQuery(
							String.format(
									Locale.US,
									"select %s ,%s ,%s ,%s from %s where %s = ?",
									"ID",
									"Name",
									"CategoryID",
									"Picture",
									C.SUBCATEGORIES_TABLE,
									"CategoryID"),
							new String[] { category_id });

		} catch (Exception ex) {
			ex.getMessage();
		}
		return crsr;
	}
	
	/**
	 * Selects banners whose Type column equals the category id; the eight columns are read by
	 * index 0 to 7 in FetchBannersData, so their order here must not change. Returns null if the
	 * query throws.
	 */
	private Cursor getBannersContentsCursor() {
		Cursor crsr = null;

		try {
			String[] from = new String[] { "ID",
					"Image", "Full_Image",
					"Phone", "Email",
					"Website", "Latitude",
					"Longitude" };
			crsr = db.query(C.BANNER_TABLE, from,
					"Type = ?", new String[] { category_id }, null,
					null, null);

		} catch (Exception ex) {
			ex.getMessage();
		}
		return crsr;
	}

	///////////////////////////////////////////////////////////////////////////////

	private class SubCategoriesListAdapter extends BaseAdapter {
		ArrayList<SubCategory_Entity> alSubCategoryData = null;

		public SubCategoriesListAdapter(
				ArrayList<SubCategory_Entity> alSubCategoryData) {
			super();
			this.alSubCategoryData = alSubCategoryData;
		}

		@Override
		public int getCount() {
			return alSubCategoryData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return alSubCategoryData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0, so the id given to the click listener carries no
			// information; rows are told apart by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder = new ViewHolder();

			// A new row is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(act).inflate(R.layout.itemlisting,
					null);

			holder.tv_subcateg = (TextView) view.findViewById(R.id.tv_listing);
			holder.iv_subcateg = (ImageView) view.findViewById(R.id.iv_listing);
			holder.pd = view.findViewById(R.id.screener_pd);

			SubCategory_Entity SubCategoryEntity = alSubCategoryData
					.get(position);

			if (SubCategoryEntity != null)
				if (SubCategoryEntity.getSubCategory_Name() != null)
					holder.tv_subcateg.setText(SubCategoryEntity
							.getSubCategory_Name());

			try {
				// Picture is only tested for null, to show the nopic placeholder; otherwise the
				// image comes from the row layout.
				if (SubCategoryEntity == null || SubCategoryEntity.getPhoto() == null) {
						holder.iv_subcateg.setImageDrawable(getResources().getDrawable(
										R.drawable.nopic));
					}

			} catch (Exception e) {
				e.getMessage();
			}
			return view;
		}

		class ViewHolder {
			private TextView tv_subcateg;
			private ImageView iv_subcateg;
			private View pd;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////

	private class FetchSubCategoriesData extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Filled on the worker thread and only read in onPostExecute on the UI thread.
		 */
		ArrayList<SubCategory_Entity> alSubCategoryData = new ArrayList<SubCategory_Entity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and cancelable, titled with pleaseWait and with an empty
			// message.
			progress = ProgressDialog.show(act,
					getString(R.string.pleaseWait), "", true, true, null);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Cursor crsr = getSubCategoriesContentsCursor();
				crsr.moveToFirst();
				if (crsr != null) {
					// Each row becomes one entity, and the list keeps the cursor order.
					while (!crsr.isAfterLast()) {
						SubCategory_Entity cursorEntity = new SubCategory_Entity();
						cursorEntity.setSubCategory_id(crsr.getString(0));
						cursorEntity.setSubCategory_Name(crsr.getString(1));
						cursorEntity.setCategory_id(crsr.getString(2));
						cursorEntity.setPhoto(crsr.getString(3));
						
						alSubCategoryData.add(cursorEntity);

						crsr.moveToNext();
					}
					crsr.close();
				}
			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progress.dismiss();

			// An empty result leaves alSubCategoryDataMain as the empty list from onCreateView and
			// only shows a toast.
			if (alSubCategoryData != null && alSubCategoryData.size() > 0) {
				alSubCategoryDataMain = alSubCategoryData;
				AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter( new SubCategoriesListAdapter(alSubCategoryData));
				// The animation adapter is given the list view before it is set as the adapter.
				animAdapter.setAbsListView(lvList);
				lvList.setAdapter(animAdapter);
				
			} else {
				Utility.showToast(act, getString(R.string.nodata_found));
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////

	private class FetchBannersData extends AsyncTask<Void, Void, Void> {

		ArrayList<Banner_Entity> alBannerData = new ArrayList<Banner_Entity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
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
			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// With no banners, no adapter is set and the slideshow never starts.
			if (alBannerData != null && alBannerData.size() > 0) {
				
				// This must be assigned before the runnable is posted, because BannerSlideShow
				// reads its size.
				alBannerDataMain = alBannerData;
				gallery.setAdapter(new BannersAdapter(alBannerData));
				
				// The first step runs after 3000 ms, and the runnable reposts itself from then on.
				handler.postDelayed(runnable, 3000);
			}
		}
	}

	private class BannersAdapter extends BaseAdapter {
		ArrayList<Banner_Entity> alBannerData = null;

		public BannersAdapter(ArrayList<Banner_Entity> alBannerData) {
			super();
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

			final ViewHolder holder = new ViewHolder();

			View view = LayoutInflater.from(act).inflate(
					R.layout.bannerimage, null);

			holder.iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
			holder.pd = view.findViewById(R.id.screener_pd);
			// The spinner shows from the start and is hidden only when a load completes or fails.
			holder.pd.setVisibility(View.VISIBLE);
			
			Banner_Entity bannerEntity = alBannerData.get(position);

			try {
				if (bannerEntity != null && bannerEntity.getImage() != null) {
						// The full URL is the banner base URL string resource with the image name
						// appended.
						imageLoader
								.displayImage(
										getString(R.string.image_banner_downloadurl)
												+ bannerEntity.getImage(),
										holder.iv_banner, options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingStarted(
													String imageUri, View view) {
												holder.pd
														.setVisibility(View.VISIBLE);
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
												holder.pd
														.setVisibility(View.GONE);
												// A failed download shows the nokhethabanner
												// placeholder in place of the banner.
												holder.iv_banner.setImageDrawable(act.getResources().getDrawable( R.drawable.nokhethabanner));
											}

											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												holder.pd
														.setVisibility(View.GONE);
											}
										});
					} else {
					// A banner with no image name gets the same placeholder without starting a
					// download.
					holder.iv_banner.setImageDrawable(getResources().getDrawable( R.drawable.nokhethabanner));
					}

			} catch (Exception e) {
				e.getMessage();
			}
			return view;
		}

		class ViewHolder {
			private ImageView iv_banner;
			private View pd;
		}
	}
}
