/*
 * Shows the details of one of the user's own adverts and lets the user delete it or mark it sold.
 * onCreateView reads the advert from the application object, fills the date, description, approval
 * and sold state, and builds the list of picture file names that drives the cover-flow adapter.
 * Tapping a picture opens a full-screen viewer on the shared fragment stack. Three background
 * tasks call the server: one deletes the advert, one marks it sold, and one loads the view count,
 * falling back to the local database when offline.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.ContentParser;
import com.zentenia.ContentUpdater;
import com.zentenia.CoverFlow;
import com.zentenia.DatabaseHelper;
import com.zentenia.MoreActivity;
import com.zentenia.R;
import com.zentenia.UILApplication;
import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.utility.FetchApiResponse;
import com.zentenia.utility.HttpUtils;
import com.zentenia.utility.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyAdvs_Adv extends Fragment  {
	private Activity act;
	View myFragmentView;
	private Advertisement_Entity advertisement_Entity;
	private ImageView iv_Advertisement;
	CoverFlow coverFlow;
	public static ArrayList<String> alAdvertisementURL=null;
	ImageAdapter adapter;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	ImageLoader imageLoader = ImageLoader.getInstance();
	int imageSize = 0;
	DisplayImageOptions options;
	TextView tv_status;
	int addOne;
	ProgressBar dialog;

	private ContentUpdater updater;
	private String iId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		act = getActivity();
		myFragmentView = inflater.inflate(R.layout.myadvs_adv, container, false);

		Display display = act.getWindowManager().getDefaultDisplay();
		// Each cover-flow tile is square, sized from the screen height minus a fixed 500 px,
		// halved; a 1280 px tall screen gives (1280 - 500) / 2 = 390 px tiles.
		imageSize = (display.getHeight() - 500) / 2;

		((TextView) myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.advertisment));

		// The advert comes from the application object rather than from fragment arguments, so the
		// caller must store it there before this fragment is created.
		advertisement_Entity=((UILApplication)(act.getApplication())).getMyAdvertisement_Entity();

		((TextView) myFragmentView.findViewById(R.id.tvDate))
				.setText(getString(R.string.date) + " :" + advertisement_Entity.getEntry_Date());
		((EditText) myFragmentView.findViewById(R.id.edtAdv)).setText(advertisement_Entity.getDescription());

		tv_status = (TextView) myFragmentView.findViewById(R.id.tv_status);

		// A null or any value other than "true" (case ignored) counts as not approved.
		if (advertisement_Entity.getApproved() != null && advertisement_Entity.getApproved().equalsIgnoreCase("true")) {
			tv_status.setTextColor(Color.GREEN);
			tv_status.setText(getString(R.string.approved));
		} else {
			tv_status.setText(getString(R.string.notapproved));
			tv_status.setTextColor(Color.RED);
		}

		// The sold button only appears while the advert is not yet sold; SellData hides it again
		// after a successful request.
		if (advertisement_Entity.getSold() != null && advertisement_Entity.getSold().equalsIgnoreCase("true")) {
			myFragmentView.findViewById(R.id.btnsold).setVisibility(View.GONE);
		} else {
			myFragmentView.findViewById(R.id.btnsold).setVisibility(View.VISIBLE);
		}


		((RelativeLayout) myFragmentView.findViewById(R.id.lnBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						act.onBackPressed();
					}

				});

		myFragmentView.findViewById(R.id.btndelete).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new DeleteData().execute();
			}
		});

		myFragmentView.findViewById(R.id.btnsold).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new SellData().execute();
			}
		});

		// The list is static and rebuilt on every onCreateView, so it always holds only the
		// pictures of the advert shown most recently.
		alAdvertisementURL=new ArrayList<>();

		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		dbHelper = new DatabaseHelper(act);
		// The writable database stays open for the fragment's lifetime because ViewCountLoader
		// reads and writes the cached view count through updater.
		db = dbHelper.getWritableDatabase();
		updater = new ContentUpdater(act, db);

		iv_Advertisement=(ImageView)myFragmentView.findViewById(R.id.iv_Advertisement);

		iId=advertisement_Entity.getId();
		coverFlow = (CoverFlow) myFragmentView.findViewById(R.id.coverFlow);

		
		// Only non-null, non-empty file names are kept, in slot order 1 to 4. The list positions
		// therefore match cover-flow positions, not slot numbers: if only slots 1 and 3 are
		// filled, slot 3 is at position 1.
		if(advertisement_Entity.getFile_name1()!=null && !advertisement_Entity.getFile_name1().equals(""))
			alAdvertisementURL.add(advertisement_Entity.getFile_name1());
		if(advertisement_Entity.getFile_name2()!=null && !advertisement_Entity.getFile_name2().equals(""))
			alAdvertisementURL.add(advertisement_Entity.getFile_name2());
		if(advertisement_Entity.getFile_name3()!=null && !advertisement_Entity.getFile_name3().equals(""))
			alAdvertisementURL.add(advertisement_Entity.getFile_name3());
		if(advertisement_Entity.getFile_name4()!=null && !advertisement_Entity.getFile_name4().equals(""))
			alAdvertisementURL.add(advertisement_Entity.getFile_name4());				


		// No pictures: show the placeholder image instead of the cover flow
		if (alAdvertisementURL.size()==0) {
			iv_Advertisement.setImageDrawable(getResources().getDrawable(R.drawable.nopic));
			iv_Advertisement.setVisibility(View.VISIBLE);
			// The placeholder fills the parent with a 10 px top margin. The cover flow is made
			// INVISIBLE rather than GONE, so it keeps its place in the layout.
			RelativeLayout.LayoutParams lp_top = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp_top.setMargins(0, 10, 0, 0);
			iv_Advertisement.setLayoutParams(lp_top);

			coverFlow.setVisibility(View.INVISIBLE);
		}

		// The adapter is still attached when the list is empty; it then reports zero items.
		adapter = new ImageAdapter(act,alAdvertisementURL);

		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position,
					long id) {
				OpenImageUrlLoader(position);

			}
		});

		coverFlow.setAdapter(adapter);

		dialog=(ProgressBar)myFragmentView.findViewById(R.id.progressBar);
		dialog.setIndeterminate(true);

		// The view count loads once per view creation, and the progress bar is shown while it
		// runs.
		new ViewCountLoader().execute((Void) null);
		
		return myFragmentView;
	}

	/**
	 * Opens the picture viewer at the tapped position. It passes the advert id, type 2, the share
	 * link and the whole file-name list, so the viewer can page through every picture. The
	 * fragment currently on top of MoreActivity's stack is hidden rather than removed, so going
	 * back can show it again.
	 */
	public void OpenImageUrlLoader(int position) {
		final Bundle data = new Bundle();
		UrlImageLoader fragment = new UrlImageLoader();

		data.putString("ID", iId);
		data.putInt("Type", 2);
		data.putInt("position", position);
		String shareBody = "http://classifieds.example/frmPersonalAds.aspx?id="
				+ advertisement_Entity.getId();
		data.putString("ShareURL",shareBody);
		data.putStringArrayList("images",alAdvertisementURL);
		fragment.setArguments(data);
		Fragment currentFragment = MoreActivity.MFragmentStack.peek();
		FragmentTransaction ft = getFragmentManager()
				.beginTransaction();

		if (null != currentFragment)
			ft.hide(currentFragment);

		ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(fragment));
		ft.commit();
	}	    	

	
	/**
	 * Feeds the cover flow one square tile per file name; getItem and getItemId both return the
	 * position rather than the file name.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		Context mContext;
		ArrayList<?> list;

		public ImageAdapter(Context context,ArrayList<?> list) {
			mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new tile is inflated on every call and convertView is never reused.
			final LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View advPhotos = inflater.inflate(R.layout.advphotos, null);
			final ImageView img = (ImageView) advPhotos.findViewById(R.id.ImageView);

			final View spinner =  advPhotos.findViewById(R.id.screener_pd);

			try
			{
				advPhotos.setLayoutParams(new Gallery.LayoutParams(imageSize, imageSize));

				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// The image URL is the download prefix from resources, then the advert id, a slash
				// and the file name. The tile's spinner shows while loading, and the no-picture
				// drawable replaces a failed image.
				imageLoader.displayImage(
						act.getString(R.string.image_personal_advertisment_downloadurl) 
						+ iId + "/" + list.get(position), img, options,

						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
								spinner.setVisibility(View.GONE);
								img.setImageDrawable(act.getResources().getDrawable(R.drawable.nopic));
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
														  Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});

				((BitmapDrawable) img.getDrawable()).setAntiAlias(true);
			}
			catch(Exception ex)
			{
				ex.getMessage();
			}
			return advPhotos;
		}

		/**
		 * Halves the scale for each step away from the centre: offset 0 gives 1, offset ±1 gives
		 * 0.5, and offset 2 gives 0.25.
		 */
		public float getScale(boolean focused, int offset) {
			/* Formula: 1 / (2 ^ offset) */
			return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
		}
	}
	
	
    /**
     * Deletes the advert on the server while a cancelable progress dialog is shown.
     */
    private class DeleteData extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progress = null;
        private boolean failed = false;

        @Override
        protected void onPreExecute() {

            progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "", true, true, null);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Any exception during the request counts as failure; a completed request counts
                // as success whatever the response says.
                new ContentParser("http://classifieds.example/cmsZentenia/Services/frmDeleteAd.aspx?id=" + advertisement_Entity.getId()).getInfoContents();

            } catch (Exception e) {
				failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progress.dismiss();

			if (failed)
				Toast.makeText(act,R.string.error,Toast.LENGTH_SHORT).show();
			else
				act.onBackPressed();
        }
    }

	/**
	 * Marks the advert sold by posting a multipart form with the advert id and status "1".
	 */
	private class SellData extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress = null;
		/**
		 * failed starts true, so an exception anywhere in doInBackground leaves it true and the
		 * error toast is shown.
		 */
		private boolean failed = true;

		@Override
		protected void onPreExecute() {

			progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "", true, true, null);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				multipartEntity.addPart("id", new StringBody(advertisement_Entity.getId(), Charset.forName("utf-8")));
				multipartEntity.addPart("status", new StringBody("1", Charset.forName("utf-8")));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://classifieds.example/cmsZentenia/Services/frmSold.aspx?");

				httppost.setEntity(multipartEntity);

				HttpResponse httpResponse = httpclient.execute(httppost);
				// Only an HTTP 200 counts as success; the response body is just logged.
				failed = httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK;
				String result = HttpUtils.convertStreamToUTF8String(httpResponse.getEntity().getContent());
				httpclient.getConnectionManager().shutdown();
				Log.i(C.TAG, result);
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progress.dismiss();

			if (failed) {
				Toast.makeText(act,R.string.error,Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(act,R.string.sold_text,Toast.LENGTH_SHORT).show();
			myFragmentView.findViewById(R.id.btnsold).setVisibility(View.GONE);

		}
	}


	/**
	 * Gets the advert's view count. When connected, it fetches the count from the server with type
	 * 2 and addOne=0 and stores it in the local table with "1" as the second key. When offline, it
	 * reads the last stored count instead.
	 */
	public class ViewCountLoader extends AsyncTask<Void, Void, String> {
		String noofViews = "";
		@Override
		protected void onPreExecute() {
			dialog.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			if (Utility.isConnected(act)) {
				noofViews = new FetchApiResponse().getJsonValue("http://classifieds.example/cmsZentenia/Services/frmViewCount.aspx?id=" + advertisement_Entity.getId() + "&type=2&addOne=0");
				updater.updateNumViewd(iId, "1", noofViews);
			} else {
				noofViews = updater.selectNumViews(iId, "1");
			}
			return noofViews;
		}

		@Override
		protected void onPostExecute(String views) {
			// The task can finish after the fragment has been detached, and getString would then
			// throw, so the UI update is skipped in that case.
			if (isAdded()) {
				dialog.setVisibility(View.GONE);
				((TextView) myFragmentView.findViewById(R.id.tvViewCount)).setText(getString(R.string.views) + " : " + views);
			}
		}
	}
	

}
