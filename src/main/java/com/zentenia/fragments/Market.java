/*
 * Shows a market screen: a list of companies and a rotating banner gallery, both read from the
 * local SQLite database by two background tasks that onCreateView starts once the database is
 * open. Each task turns its cursor into entity objects, then fills the matching adapter and
 * publishes the list into a shared field. Tapping a company hides the current top fragment and
 * pushes a Market_Advs fragment carrying that company's ID and name onto MarketActivity's stack.
 * Once banners load, a Handler runnable rotates the gallery, and onDestroy stops that loop and
 * cancels any task still running.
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
import com.zentenia.MarketActivity;
import com.zentenia.R;
import com.zentenia.entity.Banner_Entity;
import com.zentenia.entity.Company_Entity;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class Market extends Fragment {
	private Activity act;
	View myFragmentView;
	View view;
	ListView lvList;
	private DisplayImageOptions options;
	/**
	 * Starts empty and is replaced only by a non-empty loaded list; the click handler indexes it
	 * by row position, so it must stay in the same order as the list adapter's data.
	 */
	ArrayList<Company_Entity> alCompanyDataMain;
	/**
	 * Stays null until banners load; BannerSlideShow reads its size, which is safe only because
	 * the runnable is first posted after this field is set.
	 */
	ArrayList<Banner_Entity> alBannerDataMain;
	private ProgressDialog progress = null;
	Gallery gallery;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private ContentUpdater updater;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
	 * runnable touches the gallery on that thread.
	 */
	Handler handler = new Handler();
	// Advances the banner gallery every 3 seconds
	private Runnable runnable = new Runnable() {
		public void run() {
			BannerSlideShow();
			handler.postDelayed(this, 3000);
		}
	};


	private FetchCompaniesData fetchCompaniesData = null;
	private FetchBannersData fetchBannersData = null;

	/**
	 * Each flag is set in its task's onPreExecute and cleared in onPostExecute, so cleanMemmory
	 * cancels only a task that has not finished.
	 */
	private boolean fetchCompaniesDataBackgroundProcessActive = false;
	private boolean fetchBannersDataBackgroundProcessActive = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = this.getActivity();
		myFragmentView = inflater.inflate(R.layout.market, container, false);

		TextView tvHeader = (TextView) myFragmentView
				.findViewById(R.id.tv_header);
		tvHeader.setText(getString(R.string.market));
		RelativeLayout lnBack = (RelativeLayout) myFragmentView
				.findViewById(R.id.lnBack);
		lnBack.setVisibility(View.INVISIBLE);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at
		// the cost of alpha.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// Non-null from the start, so a tap before loading finishes passes the null check.
		alCompanyDataMain = new ArrayList<Company_Entity>();

		view = myFragmentView.findViewById(R.id.screener_pd);
		lvList = (ListView) myFragmentView.findViewById(R.id.lvList);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View childView,
					int pos, long id) {
				// Only nulls are guarded; pos comes from the list view, so it lies within the
				// adapter's row count.
				if (alCompanyDataMain != null
						&& alCompanyDataMain.get(pos) != null) {
					Bundle data = new Bundle();
					data.putString("CompanyID", alCompanyDataMain.get(pos)
							.getCompany_id());
					data.putString("Name", alCompanyDataMain.get(pos)
							.getCompany_Name());
					Market_Advs fragment = new Market_Advs();
					fragment.setArguments(data);

					// The shown fragment is hidden rather than replaced, so it stays in the
					// manager with its state and can be shown again later.
					Fragment shown = MarketActivity.MFragmentStack.peek();
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					if (shown != null) {
						ft.hide(shown);
					}

					// The value push returns is what gets added to the simple_fragment container,
					// and the new fragment is now the stack's top.
					ft.add(R.id.simple_fragment, MarketActivity.MFragmentStack
							.push(fragment));
					ft.commit();
				}

			}
		});
		gallery = (Gallery) myFragmentView.findViewById(R.id.gallery);
		gallery.setOnItemClickListener(BannerDetail.OPEN);
		dbHelper = new DatabaseHelper(act);
		// This one writable handle stays open for the fragment's life; both query helpers read
		// through it.
		db = dbHelper.getWritableDatabase();
		updater = new ContentUpdater(act, db);
		fetchCompaniesData = new FetchCompaniesData();
		// The database must be open before these tasks start, because their background work
		// queries db.
		fetchCompaniesData.execute();
		fetchBannersData = new FetchBannersData();
		fetchBannersData.execute();
		return myFragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the callback ends the self-reposting loop; without it the runnable would keep
		// firing after the fragment is destroyed.
		handler.removeCallbacks(runnable);
		if (progress != null && progress.isShowing())
			progress.dismiss();
		cleanMemmory();
	}

	/**
	 * cancel(true) asks each running task to stop; any exception from cancelling is swallowed.
	 */
	private void cleanMemmory() {
		try {
			if (fetchCompaniesDataBackgroundProcessActive
					&& fetchCompaniesData != null) {
				fetchCompaniesData.cancel(true);
			}
			if (fetchBannersDataBackgroundProcessActive
					&& fetchBannersData != null) {
				fetchBannersData.cancel(true);
			}
		} catch (Exception ex) {
		}
	}

	int iPicPosition;

	/**
	 * Wraps round the banner count: with 3 banners and item 2 selected, 2 + 1 = 3 is not below 3,
	 * so selection returns to 0.
	 */
	private void BannerSlideShow() {
		iPicPosition = gallery.getSelectedItemPosition() + 1;
		if (iPicPosition >= alBannerDataMain.size()) {
			iPicPosition = 0;
		}
		gallery.setSelection(iPicPosition);
	}

	/**
	 * Returns null if the query throws; the caller checks for null and then loads no rows.
	 */
	private Cursor getCompaniesContentsCursor() {
		Cursor crsr = null;
		try {
			// Column order matters: FetchCompaniesData reads these by index 0 to 10.
			String[] from = { "ID", "Name", "Logo", "Phone", "Email", "Website", "Twitter",
					"Facebook", "Instegram", "Latitude", "Longitude" };

			// EntryDate is stored as dd?MM?yyyy; reorder it so it sorts as a date
			crsr = db.query(C.COMPANIES_TABLE, from, null, null, null, null,
					"datetime(substr(EntryDate, 7, 4) || '-' || substr(EntryDate, 4, 2) || '-' || substr(EntryDate, 1, 2)) Desc");
		} catch (Exception ex) {
			ex.getMessage();
		}
		return crsr;
	}

	private Cursor getBannersContentsCursor() {
		Cursor crsr = null;
		try {
			// FetchBannersData reads these by index 0 to 7, so the order must match its setters.
			String[] from = { "ID", "Image", "Full_Image", "Phone", "Email", "Website",
					"Latitude", "Longitude" };
			// Only rows whose Type column equals -2 are returned.
			crsr = db.query(C.BANNER_TABLE, from, "Type =-2", null, null,
					null, null);
		} catch (Exception ex) {
			ex.getMessage();
		}
		return crsr;
	}

	/**
	 * Inflates a new row for every position and does not use the recycled view passed in; the
	 * holder exists so the load listener can reach the row's progress view and image.
	 */
	private class CompaniesListAdapter extends BaseAdapter {
		ArrayList<Company_Entity> alCompanyData = null;

		public CompaniesListAdapter(ArrayList<Company_Entity> alCompanyData) {
			this.alCompanyData = alCompanyData;
		}

		public int getCount() {
			return alCompanyData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return alCompanyData.get(arg0);
		}

		/**
		 * Every row reports id 0; the click handler works from the position instead.
		 */
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			ViewHolder holder = new ViewHolder();
			View view;

			view = LayoutInflater.from(act).inflate(R.layout.itemlisting, null);
			holder.tv_comp = (TextView) view.findViewById(R.id.tv_listing);
			holder.iv_comp = (ImageView) view.findViewById(R.id.iv_listing);
			holder.pd = view.findViewById(R.id.screener_pd);
			Company_Entity companyEntity = alCompanyData.get(position);
			if (companyEntity != null
					&& companyEntity.getCompany_Name() != null) {
				holder.tv_comp.setText(companyEntity.getCompany_Name());
			}
			try {
				if (companyEntity != null && companyEntity.getLogo() != null) {

					// The image URL is a string-resource prefix followed by the stored logo value;
					// the progress view shows while loading and hides on success or failure.
					imageLoader.displayImage(
							act.getString(R.string.image_company_downloadurl)
									+ companyEntity.getLogo(), holder.iv_comp,
							options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.pd.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							holder.pd.setVisibility(View.GONE);
							// A failed download swaps in the nopic drawable, the same image used
							// when the entity has no logo.
							holder.iv_comp.setImageDrawable(act.getResources()
									.getDrawable(R.drawable.nopic));
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder.pd.setVisibility(View.GONE);
						}
					});
				} else {
					holder.iv_comp.setImageDrawable(getResources().getDrawable(
							R.drawable.nopic));
				}
			} catch (Exception ex) {
				ex.getMessage();
			}

			return view;
		}

		class ViewHolder {
			private TextView tv_comp;
			private ImageView iv_comp;
			private View pd;
		}

	}

	/**
	 * Builds one gallery page per banner the same way the company rows are built, with the
	 * nokhethabanner drawable as fallback.
	 */
	private class BannersAdapter extends BaseAdapter {
		ArrayList<Banner_Entity> alBannerData = null;

		public BannersAdapter(ArrayList<Banner_Entity> alBannerData) {
			this.alBannerData = alBannerData;
		}

		public int getCount() {
			return alBannerData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return alBannerData.get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			ViewHolder holder = new ViewHolder();
			View view;

			view = LayoutInflater.from(act).inflate(R.layout.bannerimage, null);
			holder.iv_banner = (ImageView) view.findViewById(R.id.iv_banner);
			holder.pd = view.findViewById(R.id.screener_pd);
			Banner_Entity bannerEntity = alBannerData.get(position);
			try {
				if (bannerEntity != null && bannerEntity.getImage() != null) {
					imageLoader
							.displayImage(
									act.getString(R.string.image_banner_downloadurl)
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
											holder.pd.setVisibility(View.GONE);
											holder.iv_banner
													.setImageDrawable(act.getResources()
															.getDrawable(
																	R.drawable.nokhethabanner));
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											holder.pd.setVisibility(View.GONE);
										}
									});
				} else {
					holder.iv_banner.setImageDrawable(getResources()
							.getDrawable(R.drawable.nokhethabanner));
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

	/**
	 * Fills a private list in the background and hands it to the gallery only in onPostExecute.
	 */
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
				Cursor crsr = getBannersContentsCursor();
				if (crsr != null) {
					// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body
					// never runs.
					crsr.moveToFirst();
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
					// If a read throws, the catch skips this close and the list keeps only the
					// rows read so far.
					crsr.close();
				}
			} catch (Exception ex) {

			}
			return null;
		}

		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			// With no banners the gallery gets no adapter, the slide show never starts and
			// alBannerDataMain stays null.
			if (alBannerData != null && alBannerData.size() > 0) {
				alBannerDataMain = alBannerData;
				gallery.setAdapter(new BannersAdapter(alBannerData));
				// The slide show starts only when at least one banner loaded. The runnable then
				// reposts itself every 3000 ms until onDestroy removes it.
				handler.postDelayed(runnable, 3000);
			}
			fetchBannersDataBackgroundProcessActive = false;
		}

	}

	/**
	 * Loads all companies while a progress dialog is shown, then fills the animated list or
	 * reports no data.
	 */
	private class FetchCompaniesData extends
			AsyncTask<Void, Void, Void> {
		ArrayList<Company_Entity> alCompanyData = new ArrayList<Company_Entity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fetchCompaniesDataBackgroundProcessActive = true;
			// Indeterminate and cancelable dialog, shown before the query starts; onDestroy also
			// dismisses it.
			progress = ProgressDialog.show(act,
					getString(R.string.pleaseWait), "", true, true, null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Cursor crsr = getCompaniesContentsCursor();
				if (crsr != null) {
					crsr.moveToFirst();
					while (!crsr.isAfterLast()) {
						Company_Entity cursorEntity = new Company_Entity();
						cursorEntity.setCompany_id(crsr.getString(0));
						cursorEntity.setCompany_Name(crsr.getString(1));
						cursorEntity.setLogo(crsr.getString(2));
						cursorEntity.setPhone(crsr.getString(3));
						cursorEntity.setEmail(crsr.getString(4));
						cursorEntity.setWebsite(crsr.getString(5));
						cursorEntity.setTwitter(crsr.getString(6));
						cursorEntity.setFacebook(crsr.getString(7));
						cursorEntity.setInstegram(crsr.getString(8));
						cursorEntity.setLatitude(crsr.getString(9));
						cursorEntity.setLongitude(crsr.getString(10));
						alCompanyData.add(cursorEntity);
						crsr.moveToNext();
					}
					crsr.close();
				}
			} catch (Exception ex) {

			}
			return null;
		}

		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Dismissed before the result is checked, so it closes whether or not rows were found.
			progress.dismiss();
			if (alCompanyData != null && alCompanyData.size() > 0) {
				alCompanyDataMain = alCompanyData;
				// The swing-in adapter wraps the plain adapter and is given the list view before
				// it is set as the list's adapter.
				com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(
						new CompaniesListAdapter(alCompanyData));
				animAdapter.setAbsListView(lvList);
				lvList.setAdapter(animAdapter);

			} else {
				// With no rows the list keeps its empty backing list and the user only sees a
				// toast.
				Utility.showToast(act, getString(R.string.nodata_found));
			}

			fetchCompaniesDataBackgroundProcessActive = false;
		}

	}

}
