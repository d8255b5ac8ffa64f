/*
 * Shows the device owner's advertisements in a swipe list, above a banner gallery that advances by
 * itself. onCreateView wires the header, the list clicks and the gallery, opens the local database
 * and starts FetchBannersData. When that task finishes it fills the gallery and posts a runnable
 * that calls BannerSlideShow every 3 seconds. onResume starts FetchMyAdvsData, which fetches ads
 * keyed by the device's ANDROID_ID and rebuilds the list adapter; DeleteData calls a delete
 * service and then reruns that fetch. onDestroy removes the pending runnable and cancels any task
 * whose active flag is still set.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.BannerDetail;
import com.zentenia.C;
import com.zentenia.ContentParser;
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

public class MyAdvs extends Fragment {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	Gallery gallery;
	SwipeListView lvList;
	/**
	 * Replaced by each FetchMyAdvsData result; front-view clicks index into it by list position,
	 * so it has to be the same list the current adapter shows.
	 */
	ArrayList<Advertisement_Entity> alAdvertismentDataMain;
	/**
	 * Assigned only when the banner query returned at least one row; BannerSlideShow uses its size
	 * to wrap around.
	 */
	ArrayList<Banner_Entity> alBannerDataMain;
	/**
	 * Next gallery index, written only by BannerSlideShow.
	 */
	int iPicPosition;

	private Activity act;
	View myFragmentView;
	View view;
	private ProgressDialog progress = null;
	private DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, and both
	 * the slideshow runnable and its removal go through it.
	 */
	Handler handler = new Handler();

	/**
	 * The runnable reposts itself after every step, so once posted it keeps cycling until
	 * onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			BannerSlideShow();
			handler.postDelayed(this, 3000);
		}
	};

	// BACKGROUND PROCESSES
	private FetchMyAdvsData fetchMyAdvsData = null;
	/**
	 * Kept in fields so cleanMemmory can cancel them.
	 */
	private FetchBannersData fetchBannersData = null;

	// BACKGROUND PROCESS ACTIVE FLAGS
	private boolean fetchMyAdvsDataBackgroundProcessActive = false;
	/**
	 * Each flag is set in its task's onPreExecute and cleared in onPostExecute; cleanMemmory
	 * cancels a task only while its flag is set.
	 */
	private boolean fetchBannersDataBackgroundProcessActive = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// SAVE THE WORKING OBJECT
		myFragmentView = inflater.inflate(R.layout.favorites_myads, container, false);
		act = getActivity();

		// INIT VIEW, VIEW OBJECT AND EVENT REGISTRATION
		((TextView) myFragmentView.findViewById(R.id.tv_header))
				.setText(getString(R.string.myadvs));
		((RelativeLayout) myFragmentView.findViewById(R.id.lnBack))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						act.onBackPressed();
					}
				});

		// Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
		// pixel instead of 4.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// Starts empty so the click listener sees a non-null list before the first fetch
		// completes.
		alAdvertismentDataMain = new ArrayList<Advertisement_Entity>();

		// INITIALIZE PROGRESSBAR MAIN : START
		view = myFragmentView.findViewById(R.id.screener_pd);

		lvList = (SwipeListView) myFragmentView.findViewById(R.id.lvList);
		lvList.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));

				// FETCH FULL MY ADVS DETAILS CLICKED
				if (alAdvertismentDataMain != null
						&& alAdvertismentDataMain.get(position) != null) {

					// The clicked entity reaches the detail fragment through UILApplication rather
					// than the Bundle, which stays empty.
					final Advertisement_Entity MyAdvsEntity = alAdvertismentDataMain
							.get(position);

					Bundle data = new Bundle(); // Use this Bundle to pass data
												// and retrieve
					((UILApplication) act.getApplication())
							.setMyAdvertisement_Entity(MyAdvsEntity);

					// ADDING FRAGMENT TO THE FRAGMENT STACK
					MyAdvs_Adv fragment = new MyAdvs_Adv(); // Note that we need
															// the
					// fragment as type Fragment (NOT FragmentActivity)
					fragment.setArguments(data);

					// The current top of MoreActivity.MFragmentStack is hidden, and the value
					// returned by push is what gets added to the container, so the stack top and
					// the visible fragment stay in step.
					Fragment shown = MoreActivity.MFragmentStack.peek();
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					if (shown != null)
						ft.hide(shown);

					ft.add(R.id.simple_fragment,
							MoreActivity.MFragmentStack.push(fragment));
					ft.commit();
				}
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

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
			public void onDismiss(int[] reverseSortedPositions) {
			}
		});

		gallery = (Gallery) myFragmentView.findViewById(R.id.gallery);
		// Taps on a banner are handled by BannerDetail.OPEN.
		gallery.setOnItemClickListener(BannerDetail.OPEN);

		// OPEN THE DATABASE CONNECTION
		dbHelper = new DatabaseHelper(act);
		// The writable database stays open for the fragment's life; getBannersContentsCursor
		// queries it from the banner task's background thread.
		db = dbHelper.getWritableDatabase();

		// Banners are loaded once per view creation, while the ads list is loaded on every resume.
		fetchBannersData = new FetchBannersData();
		fetchBannersData.execute();

		return myFragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the runnable first stops any further slide step from touching the gallery after
		// destruction.
		handler.removeCallbacks(runnable);

		cleanMemmory();
	}

	/** CLEANING UP BACKGROUND PROCESSES AND OTHER OBJECTS OF MEMMORY CONSUMINGS */
	private void cleanMemmory() {
		// Any exception during cleanup is swallowed so onDestroy always completes.
		try {
			if (fetchMyAdvsDataBackgroundProcessActive
					&& fetchMyAdvsData != null)
				fetchMyAdvsData.cancel(true);
			if (progress != null && progress.isShowing())
				progress.dismiss();

			if (fetchBannersDataBackgroundProcessActive
					&& fetchBannersData != null)
				fetchBannersData.cancel(true);
		} catch (Exception ex) {
		}
	}

	/** TO ACHIEVE THE BANNERSLIDESHOW EFFECT */
	@SuppressWarnings("deprecation")
	private void BannerSlideShow() {
		// Example: with 3 banners and item 2 selected, the index becomes 3, which is not below the
		// size, so it wraps to 0 and the slideshow restarts at the first banner.
		iPicPosition = gallery.getSelectedItemPosition() + 1;
		if (iPicPosition >= alBannerDataMain.size())
			iPicPosition = 0;
		gallery.setSelection(iPicPosition);
	} // END BANNERSLIDESHOW

	/** CALL BANNERS CONTENT FROM SQLITE */
	private Cursor getBannersContentsCursor() {

		Cursor crsr = null;
		try {
			String[] from = { "ID", "Image", "Full_Image", "Phone", "Email",
					"Website", "Latitude", "Longitude" };
			// Only rows with Type = -1 are returned, and the column order here fixes the indexes 0
			// to 7 that FetchBannersData reads.
			crsr = db.query(C.BANNER_TABLE, from, "Type = -1", null, null, null, null);
		} catch (Exception ex) {
			ex.getMessage();
		}

		// Returns null if the query threw.
		return crsr;
	} // END GETBANNERSCONTENTSCURSOR

	@Override
	public void onResume() {
		// Runs on every resume, including the first one after onCreateView, so each return to the
		// foreground fetches the list again and shows a fresh progress dialog.
		fetchMyAdvsData = new FetchMyAdvsData();
		fetchMyAdvsData.execute();
		super.onResume();
	}

	/** FILL THE BANNER ADAPTER */
	private class BannersAdapter extends BaseAdapter {
		ArrayList<Banner_Entity> alBannerData = null;

		// constructor
		public BannersAdapter(ArrayList<Banner_Entity> alBannerData) {
			this.alBannerData = alBannerData;
		} // END CONSTRUCTOR

		@Override
		public int getCount() {
			return alBannerData.size();
		} // END GETCOUNT

		@Override
		public Object getItem(int arg0) {
			return alBannerData.get(arg0);
		} // END GETITEM

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0; rows are identified only by position.
			return 0;
		} // END GETITEMID

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is never reused, so the holder
			// only groups view references for the loader callbacks.
			final ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.bannerimage, null);
			holder.iv_banner = (ImageView) convertView
					.findViewById(R.id.iv_banner);
			holder.pd = convertView.findViewById(R.id.screener_pd);
			holder.pd.setVisibility(View.VISIBLE);

			final Banner_Entity bannerEntity = alBannerData.get(position);

			try {
				// The image URL is the banner download base string followed by the image name; a
				// null entity or image shows the placeholder drawable directly.
				if (bannerEntity != null && bannerEntity.getImage() != null)

					imageLoader
							.displayImage(
									act.getString(R.string.image_banner_downloadurl)
											+ bannerEntity.getImage(),
									holder.iv_banner,
									options,
									new SimpleImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											holder.pd.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											// On a failed load the spinner is hidden and the
											// placeholder drawable is shown in its place.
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
				else
					holder.iv_banner.setImageDrawable(getResources()
							.getDrawable(R.drawable.nokhethabanner));
			}// END TRY
			catch (Exception er) {
				er.getMessage();
			} // END CATCH

			return convertView;
		} // END GETVIEW

		class ViewHolder {
			private ImageView iv_banner;
			private View pd;
		} // END VIEWHOLDER CLASS
	} // END BANNERSADAPTER CLASS

	private class MyAdvsListAdapter extends BaseAdapter {

		ArrayList<Advertisement_Entity> alAdvertismentData = null;

		// constructor
		public MyAdvsListAdapter(ArrayList<Advertisement_Entity> alAdvertismentData) {
			this.alAdvertismentData = alAdvertismentData;
		} // END CONSTRUCTOR

		@Override
		public int getCount() {
			return alAdvertismentData.size();
		} // END GETCOUNT

		@Override
		public Object getItem(int arg0) {
			return alAdvertismentData.get(arg0);
		} // END GETITEM

		@Override
		public long getItemId(int arg0) {
			return 0;
		} // END GETITEMID

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// As in BannersAdapter, every row is freshly inflated and the holder exists only to
			// reach the views from the callbacks.
			final ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.swipitemlisting_myadv, null);

			holder.tv_adv = (TextView) convertView.findViewById(R.id.tv_listing);
			holder.iv_adv = (ImageView) convertView.findViewById(R.id.iv_listing);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.iv_approved = (ImageView) convertView
					.findViewById(R.id.iv_approved);
			holder.iv_sold = (ImageView) convertView.findViewById(R.id.iv_sold);
			holder.iv_approved.setMinimumHeight(convertView.getHeight());

			// MAKE DELETE ICON INVISIBLE
			holder.iv_delete.setVisibility(View.GONE);

			// INITIALIZE PROGRESSBAR MAIN : START
			holder.pd = convertView.findViewById(R.id.screener_pd);
			// INITIALIZE PROGRESSBAR MAIN : END

			// GET SELECTED MyAdvs POSITION
			final Advertisement_Entity MyAdvsEntity = alAdvertismentData
					.get(position);

			// DELETE ADVERTISEMENTS CLICKED
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The ad id is passed as the DeleteData task's only argument.
					new DeleteData().execute(MyAdvsEntity.getId());

				}
			});

			// Set Advertisements Title
			if (MyAdvsEntity != null && MyAdvsEntity.getDescription() != null)
				holder.tv_adv.setText(MyAdvsEntity.getDescription());

			// MAKE SOLD ICON VISIBLE, IF NECESSARY
			if ((MyAdvsEntity.getSold() != null && MyAdvsEntity.getSold()
					.equalsIgnoreCase("true")))
				holder.iv_sold.setVisibility(View.VISIBLE);

			// SET APPROVED ICON
			if ((MyAdvsEntity.getApproved() != null && MyAdvsEntity
					.getApproved().equalsIgnoreCase("true")))
				holder.iv_approved.setImageDrawable(getResources().getDrawable(
						R.drawable.approved));
			else
				holder.iv_approved.setImageDrawable(getResources().getDrawable(
						R.drawable.waiting));

			// DISPLAY PERSONAL ADVERTISEMENTS IMAGE
			try {
				if (MyAdvsEntity != null
						&& MyAdvsEntity.getFile_name1() != null)

					imageLoader.displayImage(
							act.getString(R.string.image_personal_advertisment_downloadurl)
									+ MyAdvsEntity.getId()
									+ "/"
									+ MyAdvsEntity.getFile_name1(),
							holder.iv_adv, options,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									holder.pd.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									holder.pd.setVisibility(View.GONE);
									holder.iv_adv.setImageDrawable(act.getResources().getDrawable(
											R.drawable.nopic));
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									holder.pd.setVisibility(View.GONE);
								}
							});
				else
					holder.iv_adv.setImageDrawable(getResources().getDrawable(
							R.drawable.nopic));
			}// END TRY
			catch (Exception er) {
				er.getMessage();
			} // END CATCH

			return convertView;
		} // END GETVIEW

		class ViewHolder {
			private TextView tv_adv;
			private ImageView iv_adv, iv_delete, iv_approved, iv_sold;
			private View pd;
		} // END VIEWHOLDER CLASS
	} // END MYADVSLISTADAPTER CLASS

	/**
	 * Reads the banner rows from SQLite off the UI thread and then hands them to the gallery on
	 * the UI thread.
	 */
	private class FetchBannersData extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Filled on the background thread and read only in onPostExecute, which runs after
		 * doInBackground completes.
		 */
		ArrayList<Banner_Entity> alBannerData = new ArrayList<Banner_Entity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// BACKGROUND PROCESS START MARK
			fetchBannersDataBackgroundProcessActive = true;
		}	// END ONPREEXECUTE

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// REQUEST DATABASE BANNERS DATA
				Cursor crsr = getBannersContentsCursor();
				crsr.moveToFirst();
				if (crsr != null) {
					// Each row becomes one Banner_Entity, with the columns read by position in the
					// order getBannersContentsCursor requested them.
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
					} // END WHILE
					crsr.close();
				} // END RECIEVE DATABASE BANNERS DATA
			} catch (Exception e) {
			} // END CATCH
			return null;
		}	// END DOINBACKGROUND

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			// SET BANNERS DATA
			if (alBannerData != null && alBannerData.size() > 0) {
				alBannerDataMain = alBannerData;
				gallery.setAdapter(new BannersAdapter(alBannerData));
				// The first slide step happens 3 seconds after the banners appear; after that the
				// runnable reschedules itself.
				handler.postDelayed(runnable, 3000);
			} // END SET BANNERS DATA

			// BACKGROUND PROCESS END MARK
			fetchBannersDataBackgroundProcessActive = false;
		}	// END ONPOSTEXECUTE
	}	// END FETCHBANNERSDATA CLASS

	// DELETES AN ADVERTISEMENT ON THE SERVER AND RELOADS THE LIST.
	private class DeleteData extends AsyncTask<String, Void, Void> {

		/**
		 * This dialog field shadows the fragment's own progress field, so cleanMemmory never
		 * dismisses this one.
		 */
		private ProgressDialog progress = null;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(act,
					getString(R.string.pleaseWait), "", true, true, null);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg) {
			try {
				// The service response is ignored and any failure is swallowed, so the list is
				// reloaded whether or not the delete succeeded.
				new ContentParser(
						"http://classifieds.example/cms/Services/frmDeleteAd.aspx?id="
								+ arg[0]).getInfoContents();
			} catch (Exception e) {
			} // END CATCH
			return null;
		}

		@Override
		protected void onPostExecute(Void vo) {
			super.onPostExecute(vo);
			progress.dismiss();
			// Stored in the field so that cleanMemmory can cancel this reload too.
			fetchMyAdvsData = new FetchMyAdvsData();
			fetchMyAdvsData.execute();

		}

	} // END DELETEDATA CLASS

	/**
	 * FETCHES THE USER'S ADVERTISEMENTS FROM THE SERVICE AND DISPLAYS THEM
	 **/
	private class FetchMyAdvsData extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Starts empty, then is replaced by whatever the parser returns, which may be null.
		 */
		ArrayList<Advertisement_Entity> alAdvertismentData = new ArrayList<Advertisement_Entity>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// BACKGROUND PROCESS START MARK
			fetchMyAdvsDataBackgroundProcessActive = true;
			// Writes the fragment-level progress field, which lets cleanMemmory dismiss this
			// dialog if the fragment is destroyed mid-fetch.
			progress = ProgressDialog.show(act,
					getString(R.string.pleaseWait), "", true, true, null);
		}	// END ONPREEXECUTE

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The device's ANDROID_ID is appended to the myadvs_url string, so the request
				// asks only for the ads tied to this device.
				String android_id = Secure.getString(act
						.getContentResolver(), Secure.ANDROID_ID);

				alAdvertismentData = new ContentParser(
						getString(R.string.myadvs_url) + android_id)
						.getAdvertisment();
			}	// END TRY
			catch (Exception e) {
			} // END CATCH
			return null;
		}	// END DOINBACKGROUND

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			progress.dismiss();

			// A toast reports an empty or missing result, but the adapter is still rebuilt below,
			// which also clears rows from an earlier fetch.
			if (alAdvertismentData == null || alAdvertismentData.size() == 0) {
				Utility.showToast(act, getString(R.string.nodata_found));
			} // END TOAST

			// Published before the adapter is set, so front-view click positions index the same
			// list the rows were built from.
			alAdvertismentDataMain = alAdvertismentData;

			// The row adapter is wrapped in a swing-left animation adapter, which is given the
			// list view through setAbsListView before it is installed as the list's adapter.
			AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(
					new MyAdvsListAdapter(alAdvertismentData));
			animAdapter.setAbsListView(lvList);

			lvList.setAdapter(animAdapter);

			// BACKGROUND PROCESS END MARK
			fetchMyAdvsDataBackgroundProcessActive = false;
		}	// END ONPOSTEXECUTE
	} // END FETCHMYADVSDATA CLASS

} // END MYADVS CLASS
