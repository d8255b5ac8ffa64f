/*
 * Shows the detail screen for one personal advertisement held by the application object: its date,
 * description, a cover-flow gallery of up to four images, and phone, SMS and favorite buttons.
 * onCreateView builds the view and gathers the non-empty image file names into the static list
 * that both the gallery adapter and the full-screen image fragment read. It also wires the
 * buttons, reads the favorite state from the database and starts a background task that fills in
 * the view count. The favorite state is kept in the favorite icon's tag and is flipped together
 * with a ContentUpdater write. Tapping a gallery image pushes a UrlImageLoader fragment onto
 * MoreActivity's fragment stack.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.CoverFlow;
import com.zentenia.DatabaseHelper;
import com.zentenia.MoreActivity;
import com.zentenia.R;
import com.zentenia.UILApplication;
import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.utility.FetchApiResponse;
import com.zentenia.utility.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class Favorite_Adv extends Fragment{

	/**
	 * Static, so every instance shares it; onCreateView replaces it with a new list each time, and
	 * the adapter and OpenImageUrlLoader both use that same list.
	 */
	public static ArrayList<String> alAdvertisementURL = null;
	private  Activity act;
	DisplayImageOptions options;
	private ImageView iv_Advertisement,iv_Phone,iv_SMS,iv_Favorite;
	ImageLoader imageLoader = ImageLoader.getInstance();
	CoverFlow coverFlow;
	/**
	 * Side length in pixels of each square gallery cell, set in onCreateView.
	 */
	int imageSize = 0;
	ProgressBar dialog;
	private String iCategoryId,iId;
	private DatabaseHelper dbHelper;
	private ContentUpdater updater;
	private SQLiteDatabase db;
	private Advertisement_Entity advertisement_Entity;
	ImageAdapter adapter;
	View myFragmentView;
	/**
	 * Read from the fragment arguments and sent unchanged to the view-count service.
	 */
	int addOne;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		act = getActivity();

		myFragmentView = inflater.inflate(R.layout.personal_adv, container, false);
		Display display = act.getWindowManager().getDefaultDisplay();
		// Example: a display 1280 pixels high gives (1280 - 320) / 2 = 480, so each gallery cell
		// is 480 by 480.
		imageSize = (display.getHeight() - 320)/2;
		((TextView) myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.advertisment));
		// The advertisement must already be stored on the application object; every field below
		// reads from it.
		advertisement_Entity = ((UILApplication)act.getApplication()).getPersonalAdvertisement_Entity();
		((TextView) myFragmentView.findViewById(R.id.tvDate)).setText(getString(R.string.date)+" :"+advertisement_Entity.getEntry_Date());
		((EditText) myFragmentView.findViewById(R.id.edtAdv)).setText(advertisement_Entity.getDescription());
		((RelativeLayout)myFragmentView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.onBackPressed();

			}
		});

		alAdvertisementURL = new ArrayList<String>();
		// getArguments() must not be null, so the fragment has to be created with an arguments
		// bundle; a missing key gives 0.
		addOne = getArguments().getInt("addOne",0);

		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();


		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		updater = new ContentUpdater(act, db);

		iv_Advertisement = (ImageView) myFragmentView.findViewById(R.id.iv_Advertisement);
		iCategoryId = advertisement_Entity.getCategory_id();
		iId = advertisement_Entity.getId();

		coverFlow = (CoverFlow) myFragmentView.findViewById(R.id.coverFlow);

		// File names are added in order 1 to 4, and null or empty names are skipped, so positions
		// in the list match gallery positions and not file slots.
		if(advertisement_Entity.getFile_name1() != null && !advertisement_Entity.getFile_name1().equals("")){
			alAdvertisementURL.add(advertisement_Entity.getFile_name1());
		}
		if(advertisement_Entity.getFile_name2() != null && !advertisement_Entity.getFile_name2().equals("")){
			alAdvertisementURL.add(advertisement_Entity.getFile_name2());
		}
		if(advertisement_Entity.getFile_name3() != null && !advertisement_Entity.getFile_name3().equals("")){
			alAdvertisementURL.add(advertisement_Entity.getFile_name3());
		}
		if(advertisement_Entity.getFile_name4() != null && !advertisement_Entity.getFile_name4().equals("")){
			alAdvertisementURL.add(advertisement_Entity.getFile_name4());
		}

		// With no images, the placeholder fills the parent with a 10-pixel top margin and the
		// gallery is hidden; the adapter is still attached, with a count of zero.
		if(alAdvertisementURL.size() == 0 )
		{
			iv_Advertisement.setImageDrawable(getResources().getDrawable(R.drawable.nopic)); 
			iv_Advertisement.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams lp = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 10, 0, 0);

			iv_Advertisement.setLayoutParams(lp);
			coverFlow.setVisibility(View.INVISIBLE);
		}

		adapter = new ImageAdapter(act,alAdvertisementURL);

		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View childView,
									int position, long id) 
			{
				OpenImageUrlLoader(position);

			}
		});


		/** Apply the adapter to the cover flow */
		coverFlow.setAdapter(adapter);
		dialog = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);
		dialog.setIndeterminate(true);
		iv_SMS =(ImageView) myFragmentView.findViewById(R.id.ivSMS);
		iv_Phone = (ImageView) myFragmentView.findViewById(R.id.ivPhone);
		iv_Favorite = (ImageView) myFragmentView.findViewById(R.id.ivFavorite);

		iv_Favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try
				{

					// The tag is a one-element array that IsFavorite sets before any click can
					// happen; "Favorite" means the row exists, so a click deletes it, and any
					// other value saves it.
					Object[] tag = (Object[]) iv_Favorite.getTag();
					if(tag[0].toString().compareTo("Favorite") == 0)
					{
						updater.deleteFavorite(iId,iCategoryId);
						iv_Favorite.setTag(new Object[]{"NotFavorite"});
						iv_Favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite)); 
					}
					else
					{
						updater.saveContentsForFavorite(advertisement_Entity);
						iv_Favorite.setTag(new Object[]{"Favorite"});
						iv_Favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite_selected)); 
					}
				}
				catch(Exception ex){}

			}
		});


		// Without a non-blank phone number, no click listener is attached and only the disabled
		// icon is shown; the SMS button below follows the same rule.
		if (advertisement_Entity.getPhone()!=null && !advertisement_Entity.getPhone().trim().equals("")){

			iv_Phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try
					{
						AlertDialog.Builder bld = new AlertDialog.Builder(act);
						bld.setMessage(getString(R.string.phonecall_msg));
						bld.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								C.blView = false;
							}
						});
						// The submit action sits on the negative button and cancel on the neutral
						// one; C.blView is set true before the dialog opens and false again on
						// cancel or in onActivityResult.
						bld.setNegativeButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// On a device without the telephony feature, submitting closes the
								// dialog and nothing else happens.
								boolean hasTelephony = act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
								if (hasTelephony) {
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									String phonecall =advertisement_Entity.getPhone();
									// A bare number such as 5551234 becomes tel:5551234; a value
									// that already contains tel: is used as it is.
									if(!phonecall.contains("tel:"))
										phonecall = "tel:" + phonecall;

									callIntent.setData(Uri.parse(phonecall));
									startActivityForResult(callIntent, 1);

								}
							}
						});

						C.blView = true;
						bld.create().show();
					}
					catch(Exception ex){}

				}
			});
		}
		else
			iv_Phone.setImageDrawable(getResources().getDrawable(R.drawable.phone_disable));

		if (advertisement_Entity.getPhone()!=null && !advertisement_Entity.getPhone().trim().equals(""))
		{
			iv_SMS.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					try
					{

						C.blView = true;
						String phone="";

						if (advertisement_Entity.getPhone()!=null)
						{
							phone= advertisement_Entity.getPhone();
						}

						Intent smsIntent = new Intent(Intent.ACTION_VIEW);
						String smsto = "sms:";

						// The number is appended to sms: and the body extra is empty, so the
						// messaging app opens with a blank message to that number.
						smsIntent.setData(Uri.parse(smsto + phone));

						String message = "";
						smsIntent.putExtra("sms_body", message);

						startActivityForResult(smsIntent, 1);

					}
					catch(Exception ex){}
				}


			});
		}
		else
			iv_SMS.setImageDrawable(getResources().getDrawable(R.drawable.sms_disable));

		// This has to run after iv_Favorite is found and before the user can tap it, because the
		// favorite click handler reads the tag it sets.
		IsFavorite();

		new ViewCountLoader().execute(new Void[]{null});


		return myFragmentView;

	}
	/**
	 * Sets the favorite icon and its tag from the database: a count above zero for this id and
	 * category marks it as "Favorite".
	 */
	public void IsFavorite()
	{

		if(updater.IsFavorite(iId,iCategoryId) > 0)
		{
			iv_Favorite.setTag(new Object[]{"Favorite"});
			iv_Favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite_selected)); 
		}
		else
		{
			iv_Favorite.setTag(new Object[]{"NotFavorite"});
			iv_Favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite)); 
		}


	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) 
	{
		// Both the call and the SMS intents use request code 1 and land here, which resets
		// C.blView.
		C.blView = false;
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Opens the full-screen image viewer at the tapped position, passing the advertisement id, the
	 * image list and a share link built from the id.
	 */
	public void OpenImageUrlLoader(int position)
	{
		Bundle data = new Bundle();
		Fragment fragClass;

		fragClass = new UrlImageLoader();

		data.putString("ID", iId);
		data.putInt("Type",2);	
		data.putInt("position",position);
		String shareBody="http://classifieds.example/frmPersonalAds.aspx?id="+advertisement_Entity.getId();
		data.putString("ShareURL",shareBody);
		data.putStringArrayList("images", alAdvertisementURL);
		fragClass.setArguments(data);
		// The fragment on top of the stack is hidden rather than removed, and the new fragment is
		// pushed and added in the same call because push returns its argument.
		Fragment shown = MoreActivity.MFragmentStack.peek();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (shown != null)
			ft.hide(shown);
		ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(fragClass));
		ft.commit();

	}
	/**
	 * Adapter over the gallery's file-name list; the item and its id are both just the position.
	 */
	public  class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		Context mContext;
		ArrayList<?> list;
		public ImageAdapter(Context c,ArrayList<?> alAdvertisementURL) {
			mContext = c;
			this.list = alAdvertisementURL;
		}

		public int getCount() {
			return  list.size(); 
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public float getScale(boolean focused, int offset) {

			// The scale halves for each step away from the centre: offset 0 gives 1, 1 gives 0.5,
			// 2 gives 0.25.
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater infalter = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = infalter.inflate(R.layout.advphotos, null);
			final ImageView img = (ImageView) v
					.findViewById(R.id.ImageView);
			final View spinner = v.findViewById(R.id.screener_pd);
			try
			{


				// A new cell is inflated for each call and given the square imageSize computed in
				// onCreateView.
				v.setLayoutParams(new Gallery.LayoutParams(imageSize,imageSize));
				img.setScaleType(ImageView.ScaleType.FIT_XY);

				// The image URL is the download base string, then the advertisement id, a slash
				// and the file name, so id 42 with file a.jpg ends in 42/a.jpg; the spinner shows
				// while loading, and a failure swaps in the placeholder.
				imageLoader.displayImage(act.getString(R.string.image_personal_advertisment_downloadurl)+iId+"/"+list.get(position), img, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

						spinner.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						spinner.setVisibility(View.GONE);
						img.setImageDrawable(act.getResources().getDrawable(R.drawable.nopic));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);

					}
				});
				((BitmapDrawable)img.getDrawable()).setAntiAlias(true);
			}
			catch(Exception ex){ex.getMessage();}

			return v;

		}
	}
	/**
	 * Fills in the view count off the main thread and shows the progress bar while it runs.
	 */
	public class ViewCountLoader extends AsyncTask<Void, Void, String> {
		String noofViews= "";
		protected void onPreExecute () 
		{
			dialog.setVisibility(View.VISIBLE);

		}
		protected String doInBackground (  Void ... arg0 ) 
		{	

			// When online, the count comes from the service and is cached through updateNumViewd;
			// when offline, the last cached value for the same id is read back instead.
			if (Utility.isConnected(act))
			{

				noofViews= new FetchApiResponse().getJsonValue("http://classifieds.example/cms/Services/frmViewCount.aspx?id="+
						advertisement_Entity.getId()+"&type="+2+"&addOne="+addOne);
				updater.updateNumViewd(iId, "1",noofViews);
			}
			else
			{
				noofViews = updater.selectNumViews(iId, "1");
			}
			return noofViews;
		}
		protected void onPostExecute (  String val ) 
		{
			// The result can arrive after the fragment has left its activity, and getString would
			// then throw, so the UI is only updated while the fragment is still added.
			if (isAdded ()) 
			{
				dialog.setVisibility(View.GONE);
				((TextView) myFragmentView.findViewById(R.id.tvViewCount)).setText(getString(R.string.views)+ " : "+ val);
			}

		}



	}
}
