/*
 * Shows a list of categories and a rotating strip of banners, both read from a local SQLite
 * database by two background tasks that start when the view is created. The category task fills
 * the list through an animated adapter. The banner task fills a Gallery and then starts a Runnable
 * that moves the selection forward every three seconds. Tapping a category pushes a new
 * Personal_Advs fragment onto the activity's shared fragment stack and hides the fragment that was
 * on top. Two flags record which task is still running, so onDestroy stops the slideshow and then
 * cancels only those tasks.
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
import com.zentenia.entity.Category_Entity;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class Personal_Categories extends Fragment {

	/**
	 * Set in onCreateView and used afterwards by the tasks and adapters for the dialog, toasts,
	 * inflation and string resources.
	 */
	private Activity act;
	ListView lvList;
	private ProgressDialog progress = null;
	View view;
	View myFragmentView;
	Gallery gallery;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreateView to cache images in memory and on disk and to decode them as RGB_565.
	 * Both adapters share it.
	 */
	private DisplayImageOptions options;

	/**
	 * Replaced by the task's list only when the task finds at least one row. The click handler
	 * indexes this list by row position, so it must be the same list the list adapter shows.
	 */
	ArrayList<Category_Entity> alCategoryDataMain;
	ArrayList<Banner_Entity> alBannerDataMain;
	/**
	 * Next gallery position to select, computed again on each slideshow step.
	 */
	int iPicPosition;
	Handler handler = new Handler();
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private ContentUpdater updater;
	/**
	 * Reposts itself every 3000 ms after each step, so the slideshow keeps running once started,
	 * until onDestroy removes it. It is first posted only from the banner task's onPostExecute.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			myslideshow();
			handler.postDelayed(this, 3000);
		}
	};
	private FetchCategoriesData fetchCategoriesData = null;
	private FetchBannersData fetchBannersData = null;
	/**
	 * Set true in each task's onPreExecute and false at the end of its onPostExecute, so
	 * cleanMemmory cancels only a task that has started and not yet finished.
	 */
	private boolean fetchCategoriesDataBackgroundProcessActive = false;
	private boolean fetchBannersDataBackgroundProcessActive = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myFragmentView = inflater.inflate(R.layout.personal_categories, container,
				false);
		act = this.getActivity();

		((TextView) myFragmentView.findViewById(R.id.tv_header))
				.setText(getString(R.string.categories));
		((RelativeLayout) myFragmentView.findViewById(R.id.lnBack)).setVisibility(View.INVISIBLE);

		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		alCategoryDataMain = new ArrayList<Category_Entity>();

		view = myFragmentView.findViewById(R.id.screener_pd);
		lvList = (ListView) myFragmentView.findViewById(R.id.lvList);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView,
					int pos, long id) {
				if (alCategoryDataMain != null
						&& alCategoryDataMain.get(pos) != null) {
					Bundle data = new Bundle();
					data.putString("CategoryID",
							alCategoryDataMain.get(pos).getCategory_id());
					data.putString("Name",
							alCategoryDataMain.get(pos).getCategory_Name());
					Personal_Advs fragment = new Personal_Advs();
					fragment.setArguments(data);
					// PersonalActivity's stack records which fragment is on top. The new fragment
					// is pushed there and added in the same transaction. The previous top is
					// hidden rather than removed, so its view stays in the container beneath the
					// new one.
					Fragment shown = PersonalActivity.PFragmentStack.peek();
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					if (shown != null)
						ft.hide(shown);
					ft.add(
							R.id.simple_fragment,
							PersonalActivity.PFragmentStack
									.push(fragment));
					ft.commit();
				}
			}
		});

		gallery = (Gallery) myFragmentView.findViewById(R.id.gallery);
		gallery.setOnItemClickListener(BannerDetail.OPEN);

		dbHelper = new DatabaseHelper(act);
		// One writable connection is kept for the fragment's lifetime and used by both cursor
		// queries and by the ContentUpdater.
		db = dbHelper.getWritableDatabase(); // start to open database

		updater = new ContentUpdater(act, db);

		// Both tasks are started here, so each new creation of the view queries the database
		// again.
		fetchCategoriesData = new FetchCategoriesData();
		fetchCategoriesData.execute();
		
		fetchBannersData = new FetchBannersData();
		fetchBannersData.execute();

		return myFragmentView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The callback is removed first because the runnable reposts itself; without this it would
		// keep calling myslideshow after the fragment is gone.
		handler.removeCallbacks(runnable);
		cleanMemmory();
	}
	
	/**
	 * Any exception from cancelling a task or dismissing the dialog is swallowed, so destruction
	 * carries on.
	 */
	private void cleanMemmory(){
		try{
			if( fetchCategoriesDataBackgroundProcessActive && fetchCategoriesData != null){
				fetchCategoriesData.cancel(true);
				// A cancelled task never reaches onPostExecute, so its dialog is dismissed here.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
			if( fetchBannersDataBackgroundProcessActive && fetchBannersData != null){
				fetchBannersData.cancel(true);
			}
		}catch (Exception e) {
		}
		
	}

	private void myslideshow() {
		// Example: with 4 banners and position 3 selected, iPicPosition becomes 4, which is not
		// below the size, so it wraps to 0. When nothing is selected the Gallery reports -1, which
		// gives 0 here.
		iPicPosition = gallery.getSelectedItemPosition() + 1;
		if (iPicPosition >= alBannerDataMain.size())// wrap around to the first banner
			iPicPosition = 0;
		gallery.setSelection(iPicPosition);
	}

	private class FetchCategoriesData extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the background thread and handed to the UI only in onPostExecute.
		 */
		ArrayList<Category_Entity> alCategoryData = new ArrayList<Category_Entity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fetchCategoriesDataBackgroundProcessActive = true;
			// The dialog is cancelable with no cancel listener, so pressing back dismisses it
			// while the task keeps running.
			progress = ProgressDialog.show(act, getString(R.string.pleaseWait),
					"", true, true, null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Cursor crsr = null;
				// Columns are read by index 0, 1 and 2, which match the ID, Name and Picture order
				// of the query's projection.
				crsr = getCategoriesContentsCursor();
				// If the query failed and returned null, this call throws. The empty catch then
				// leaves the list empty, and onPostExecute reports that with a toast. Any other
				// exception stops the loop but keeps the rows already collected.
				crsr.moveToFirst();
				if (crsr != null) {
					while (!crsr.isAfterLast()) {
						Category_Entity cursorEntity = new Category_Entity();
						cursorEntity.setCategory_id(crsr.getString(0));
						cursorEntity.setCategory_Name(crsr.getString(1));
						cursorEntity.setPhoto(crsr.getString(2));

						alCategoryData.add(cursorEntity);
						crsr.moveToNext();
					}
					crsr.close();
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			progress.dismiss();
			// Only a non-empty result replaces the shared list and installs an adapter. An empty
			// result leaves the earlier list in place and shows a no-data toast.
			if (alCategoryData != null && alCategoryData.size() > 0) {
				alCategoryDataMain = alCategoryData;
				AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(
						new CategoriesListAdapter(alCategoryData));
				// The swing-in adapter is given the list view so it can animate rows as they
				// appear.
				animAdapter.setAbsListView(lvList);
				lvList.setAdapter(animAdapter);
			} else {
				Utility.showToast(act, getString(R.string.nodata_found));
			}
			fetchCategoriesDataBackgroundProcessActive = false;
		}
	}

	private Cursor getCategoriesContentsCursor() {
		String orderBy = null;
		Cursor crsr = null;
		try {
			String[] from = new String[] { "ID", "Name", "Picture" };

			// Only categories whose CompanyID is -1 are selected. No ordering is given, so rows
			// come in whatever order SQLite returns them.
			String where = "CompanyID = -1 ";

			crsr = db.query(C.CATEGORIES_TABLE, from, where, null, null,
					null, orderBy);

		} catch (Exception ex) {
			// The exception is swallowed and the method returns null, which the caller's catch
			// absorbs.
			ex.getMessage();
		}
		return crsr;
	}

	private class CategoriesListAdapter extends BaseAdapter {

		ArrayList<Category_Entity> alCategoryData = null;

		public CategoriesListAdapter(ArrayList<Category_Entity> alCategoryData) {
			this.alCategoryData = alCategoryData;
		}

		@Override
		public int getCount() {
			return alCategoryData.size();
		}

		@Override
		public Object getItem(int position) {
			return alCategoryData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to click listeners carries nothing; the
			// click handler uses the position instead.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view and holder are made on every call, and convertView is not reused. The
			// loader callbacks close over this holder, so each row's spinner follows its own image
			// load.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.itemlisting, null);
			holder.tv_categ = (TextView) convertView
					.findViewById(R.id.tv_listing);
			holder.iv_categ = (ImageView) convertView
					.findViewById(R.id.iv_listing);
			holder.pd = convertView.findViewById(R.id.screener_pd);

			Category_Entity CategoryEntity = alCategoryData.get(position);
			if (CategoryEntity != null && CategoryEntity.getCategory_Name() != null) {
				holder.tv_categ.setText(CategoryEntity.getCategory_Name());
			}
			try {
				if (CategoryEntity != null && CategoryEntity.getPhoto() != null) {
					// The URL is the category download-prefix string resource followed by the
					// stored picture name. On failure the spinner is hidden and the nopic
					// placeholder is shown. A row with no picture name gets the placeholder
					// without any load.
					imageLoader.displayImage(act
							.getString(R.string.image_category_downloadurl)
							+ CategoryEntity.getPhoto(), holder.iv_categ,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									holder.pd.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									holder.pd.setVisibility(View.GONE);
									holder.iv_categ
											.setImageDrawable(act.getResources()
													.getDrawable(
															R.drawable.nopic));
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									holder.pd.setVisibility(View.GONE);
								}
							});
				} else {
					holder.iv_categ.setImageDrawable(getResources()
							.getDrawable(R.drawable.nopic));
				}
			} catch (Exception e) {
				e.getMessage();
			}

			return convertView;
		}

		class ViewHolder {
			private TextView tv_categ;
			private ImageView iv_categ;
			private View pd;
		}
	}

	// ////////////////////banners//////////////////

	private class FetchBannersData extends
			AsyncTask<Void, Void, Void> {
		ArrayList<Banner_Entity> alBannerData = new ArrayList<Banner_Entity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fetchBannersDataBackgroundProcessActive = true;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Cursor crsr = null;
				crsr = getBannersContentsCursor();
				// Eight columns are read by index 0 to 7 in the projection order of
				// getBannersContentsCursor, so any change to that projection must be repeated
				// here.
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
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// An empty result leaves the gallery without an adapter and never starts the
			// slideshow. With banners present, the first step runs 3000 ms later.
			if (alBannerData != null && alBannerData.size() > 0) {
				alBannerDataMain = alBannerData;
				gallery.setAdapter(new BannersAdapter(alBannerDataMain));
				// Posting only here ensures alBannerDataMain is set and non-empty before
				// myslideshow reads its size.
				handler.postDelayed(runnable, 3000);
			}
			fetchBannersDataBackgroundProcessActive = false;
		}
	}

	private Cursor getBannersContentsCursor() {
		String orderBy = null;
		Cursor crsr = null;
		try {
			String[] from = new String[] { "ID",
					"Image", "Full_Image",
					"Phone", "Email",
					"Website", "Latitude",
					"Longitude" };

			// Only banners whose Type is -1 are selected, with no ordering.
			String where = "Type =-1";

			crsr = db.query(C.BANNER_TABLE, from, where, null, null,
					null, orderBy);

		} catch (Exception ex) {
			ex.getMessage();
		}
		return crsr;
	}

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

		public View getView(int position, View convertView, ViewGroup parent) {

			// As with category rows, a fresh view and holder are made for each call, and the
			// listener below updates this holder's spinner.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(R.layout.bannerimage,
					null);
			holder.iv_banner = (ImageView) convertView.findViewById(R.id.iv_banner);
			holder.pd = convertView.findViewById(R.id.screener_pd);
			// The placeholder banner and spinner are shown first so the slot is filled while the
			// image downloads. A failed load puts back the same placeholder and hides the spinner.
			holder.pd.setVisibility(View.VISIBLE);
			holder.iv_banner.setImageDrawable(getResources().getDrawable(
					R.drawable.nokhethabanner));
			Banner_Entity bannerEntity = alBannerData.get(position);
			try {
				if (bannerEntity != null && bannerEntity.getImage() != null) {
					// The URL is the banner download-prefix string resource followed by the stored
					// image name.
					imageLoader.displayImage(act
							.getString(R.string.image_banner_downloadurl)
							+ bannerEntity.getImage(), holder.iv_banner,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									holder.pd.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									holder.pd.setVisibility(View.GONE);
									holder.iv_banner.setImageDrawable(act.getResources()
											.getDrawable(R.drawable.nokhethabanner));
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									holder.pd.setVisibility(View.GONE);

								}
							});

				} else {
					holder.iv_banner.setImageDrawable(getResources().getDrawable(
							R.drawable.nokhethabanner));
				}

			} catch (Exception e) {
				e.getMessage();
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView iv_banner;
			private View pd;
		}
	}

}
