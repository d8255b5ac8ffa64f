/*
 * Shows one advertisement's detail screen inside either the special-offers flow or the market
 * flow; the bundle's type picks which entity the application object supplies and which fragment
 * stack new screens are pushed onto. onCreateView inflates the layout and reads the arguments,
 * then wires the contact buttons in SetDefaultValues, fills the cover-flow gallery in SetImages
 * and starts ViewCountLoader to show the view count. Contact buttons that have data start call,
 * SMS, mail or share intents, or push an InternalBrowser fragment; tapping a gallery image pushes
 * UrlImageLoader with the whole file list. The image file names live in the static
 * alAdvertisementURL, which every instance shares, and C.blView is set true before outside screens
 * start and false again on return.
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
import com.zentenia.MarketActivity;
import com.zentenia.R;
import com.zentenia.SpecialOffersActivity;
import com.zentenia.UILApplication;
import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.utility.FetchApiResponse;
import com.zentenia.utility.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class Market_Offer_Adv extends Fragment {

	private ImageView iv_Advertisement; 
	private ImageView iv_SMS  ; 
	private ImageView iv_Email  ; 
	private ImageView iv_Phone  ; 
	private ImageView iv_Facebook  ; 
	private ImageView iv_Twitter  ; 
	private ImageView iv_Browser  ; 
	private Advertisement_Entity advertisement_Entity;
	private Activity act;
	/**
	 * btnMoveLeft and btnMoveRight get click listeners with empty bodies; ivShare is shown only
	 * when from is not "offer".
	 */
	ImageView btnMoveLeft,btnMoveRight,ivShare;  
	/**
	 * addOne is passed unchanged to the view-count service; type 1 selects the special-offers
	 * entity and stack, and any other value selects the market ones.
	 */
	int addOne,type;
	String from;
	RelativeLayout llyout_ImageScroller;
	CoverFlow coverFlow;
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private String iId;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private ContentUpdater updater;
	/**
	 * Width and height in pixels of each gallery cell, set from the display height in
	 * onCreateView.
	 */
	int imageSize = 0;
    
	/**
	 * Static, so every instance shares one list; onCreateView replaces it with a new empty list
	 * before SetImages appends to it.
	 */
	public static ArrayList<String> alAdvertisementURL = null; 

	ProgressBar dialog ; 

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState) 
	{
		act = getActivity();  
		myFragmentView = inflater.inflate(R.layout.specialoffer, container, false);
		Display display = act.getWindowManager().getDefaultDisplay();
		// Half of what remains after reserving 500 pixels, e.g. a 1280-pixel-high display gives
		// (1280-500)/2 = 390 for each square cell.
		imageSize =  (display.getHeight()-500)/2;
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		dbHelper = new DatabaseHelper(act); 
		// The writable database is handed to ContentUpdater, which ViewCountLoader uses to store
		// or read the cached view count.
		db = dbHelper.getWritableDatabase(); 
		updater = new ContentUpdater(act, db); 
		((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.advertisment)); 
		((RelativeLayout)myFragmentView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.onBackPressed();
			}
		});
		
		alAdvertisementURL = new ArrayList<String>(); 

		// Arguments are required: getArguments() returning null would throw on the next line, and
		// from must be present because SetDefaultValues calls equalsIgnoreCase on it.
		Bundle bundle = this.getArguments();
		addOne = bundle.getInt("addOne",0);
		type = bundle.getInt("type", 0);
		from = bundle.getString("from");
		if(type == 1)
			advertisement_Entity = ((UILApplication)act.getApplication()).getSpecialOfferAdvertisement_Entity();
		else
			advertisement_Entity = ((UILApplication)act.getApplication()).getMarketAdvertisement_Entity();

		((TextView)myFragmentView.findViewById(R.id.tvDate)).setText(getString(R.string.date)+" :"+advertisement_Entity.getEntry_Date());
		((EditText)myFragmentView.findViewById(R.id.edtAdv)).setText(advertisement_Entity.getDescription());
		// iId is captured once here and later goes into the image URL path, the cached view-count
		// key and the UrlImageLoader arguments.
		iId = advertisement_Entity.getId();
		dialog = (ProgressBar)myFragmentView.findViewById(R.id.progressBar);
		dialog.setIndeterminate(true);
		
		// Order matters: SetDefaultValues assigns iv_Advertisement, which SetImages uses when
		// there are no pictures.
		SetDefaultValues();  
		SetImages();
		new ViewCountLoader().execute((Void)null); 
		return myFragmentView;
	}


	View myFragmentView; 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{    
		// An outside screen started with request code 1 has returned, so the flag raised before it
		// started is lowered here.
		C.blView = false; 
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Collects the non-empty file names 1 to 4 in order, so an entity with only names 1 and 3
	 * gives a two-item list and gallery positions 0 and 1. With no names, the static placeholder
	 * image fills the area and the scroller is removed; otherwise the list backs the gallery
	 * adapter.
	 */
	public void SetImages()
	{
		coverFlow = (CoverFlow)myFragmentView.findViewById(R.id.coverFlow);
		if(advertisement_Entity.getFile_name1()!=null && !advertisement_Entity.getFile_name1().equals(""))
			alAdvertisementURL.add(advertisement_Entity.getFile_name1());
		if(advertisement_Entity.getFile_name2()!=null && !advertisement_Entity.getFile_name2().equals(""))
			alAdvertisementURL.add(advertisement_Entity.getFile_name2());
		if(advertisement_Entity.getFile_name3()!=null && !advertisement_Entity.getFile_name3().equals(""))
			alAdvertisementURL.add(advertisement_Entity.getFile_name3());
		if(advertisement_Entity.getFile_name4()!=null && !advertisement_Entity.getFile_name4().equals(""))
			alAdvertisementURL.add(advertisement_Entity.getFile_name4());
		if(alAdvertisementURL.size()==0)
		{ 
			iv_Advertisement.setImageDrawable(getResources().getDrawable(R.drawable.nopic)); 
			iv_Advertisement.setVisibility(View.VISIBLE); 
			coverFlow.setVisibility(View.INVISIBLE);
			// The placeholder takes the whole parent with a 10-pixel top margin, replacing the
			// layout parameters it had in the XML.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 10, 0,0);
			iv_Advertisement.setLayoutParams(lp);
			llyout_ImageScroller =(RelativeLayout)myFragmentView.findViewById(R.id.llyout_ImageScroller);
			llyout_ImageScroller.setVisibility(View.GONE); 

		} 
		else
		{
			adapter = new ImageAdapter(act,alAdvertisementURL); 
			coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
					// The position is the index into alAdvertisementURL, which UrlImageLoader
					// receives together with that position.
					OpenImageUrlLoader(position); 
				}
			});
			coverFlow.setAdapter(adapter);
		}
	}

	ImageAdapter adapter;  


	public void SetDefaultValues()
	{

		iv_Advertisement = (ImageView)myFragmentView.findViewById(R.id.iv_Advertisement);
		btnMoveLeft = (ImageView)myFragmentView.findViewById(R.id.btnMoveLeft);
		btnMoveRight = (ImageView)myFragmentView.findViewById(R.id.btnMoveRight);
		ivShare = (ImageView)myFragmentView.findViewById(R.id.ivShare); 
		
		// Share is hidden when the screen was opened from the offers flow; the comparison ignores
		// case.
		if(from.equalsIgnoreCase("offer"))
			ivShare.setVisibility(View.GONE);
		else
			ivShare.setVisibility(View.VISIBLE);


		ivShare.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View view) {
				try{  
					Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
					sharingIntent.setType("text/plain"); 
					
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, act.getString(R.string.app_name)); 
					// The shared text is a fixed web address with the advertisement id appended,
					// so recipients get a link, not the images.
					String shareBody = "http://ads.example/frmCommercialAds.aspx?id="+advertisement_Entity.getId();
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody); 
					startActivityForResult(Intent.createChooser(sharingIntent, "Share via"),1); 
					// The flag is raised only after the chooser starts, so an exception before
					// that leaves it unchanged.
					C.blView = true; 
					

				} catch(Exception e)
				{ 
					
				}
			}
		});

		btnMoveLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		btnMoveRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		iv_SMS = (ImageView)myFragmentView.findViewById(R.id.ivSMS);
		iv_Phone = (ImageView)myFragmentView.findViewById(R.id.ivPhone);
		iv_Email = (ImageView)myFragmentView.findViewById(R.id.ivEmail);
		iv_Twitter = (ImageView)myFragmentView.findViewById(R.id.ivTwitter);
		iv_Facebook = (ImageView)myFragmentView.findViewById(R.id.ivFacebook);
		iv_Browser = (ImageView)myFragmentView.findViewById(R.id.ivBrowser);
		// Each contact button either gets a click action or, when its field is null or blank after
		// trimming, a disabled icon and no listener.
		if(advertisement_Entity.getPhone()!=null && !advertisement_Entity.getPhone().trim().equals("")) 
		{
			iv_Phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{  
						AlertDialog.Builder bld =new AlertDialog.Builder(act); 
						bld.setMessage(getString(R.string.phonecall_msg)); 
						bld.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								C.blView = false; 
							}
						});
						bld.setNegativeButton(getString(R.string.submit), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Without telephony the confirm button closes the dialog and only
								// clears the flag.
								final boolean hasTelephony = act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY); 
								if( hasTelephony) { 
									// ACTION_CALL places the call directly rather than opening the
									// dialer, which on Android needs the CALL_PHONE permission.
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									String phonecall = advertisement_Entity.getPhone(); 
									// A bare number such as "5551234" becomes "tel:5551234"; a
									// value that already contains "tel:" is used as it is.
									if(!phonecall.contains("tel:"))
										phonecall = "tel:"+phonecall; 
									callIntent.setData(Uri.parse(phonecall)); 
									startActivityForResult(callIntent,1); 
								}
								else
									C.blView = false;
							}
						});
						bld.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								C.blView = false;
							}
						});
						// Flag is set before the dialog is shown; Cancel, the back key or a confirm
						// without telephony clears it again.
						C.blView = true; 
						bld.create().show(); 
						
					} catch(Exception e)
					{ 

					}
				}
			});  
		}
		else
			iv_Phone.setImageDrawable(getResources().getDrawable(R.drawable.phone_disable));
		// SMS uses the same phone field as the call button, so both are enabled or disabled
		// together.
		if(advertisement_Entity.getPhone()!=null && !advertisement_Entity.getPhone().trim().equals("")) 
		{
			iv_SMS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{  
						// Raised before the SMS screen starts; if starting it throws, the catch
						// lowers it again.
						C.blView = true; 
						String phone =""; 
						if(advertisement_Entity.getPhone()!=null)
							phone = advertisement_Entity.getPhone(); 
						Intent smsIntent = new Intent(Intent.ACTION_VIEW);
						smsIntent.setData(Uri.parse("sms:"+phone));
						smsIntent.putExtra("sms_body","");
						startActivityForResult(smsIntent,1);

					
					} catch(Exception e)
					{ 
						C.blView = false;
					}
				}
			});
		}
		else
			iv_SMS.setImageDrawable(getResources().getDrawable(R.drawable.sms_disable));

		if(advertisement_Entity.getFacebook()!=null && !advertisement_Entity.getFacebook().trim().equals("")) 
		{
			iv_Facebook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{ 
						String url = advertisement_Entity.getFacebook();
						if(!url.contains("https://m.facebook.com/"))
							url = "https://m.facebook.com/"+url;

						OpenSite(url,"Facebook");  

			
					} catch(Exception e)
					{ 

					}
				}
			});
		}
		else
			iv_Facebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook_disable));
		if(advertisement_Entity.getTwitter()!=null && !advertisement_Entity.getTwitter().trim().equals("")) 
		{
			iv_Twitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{ 
						String url = advertisement_Entity.getTwitter();
						// Same rule as Facebook: a handle gets the mobile Twitter prefix, and a
						// value that already contains it is left alone.
						if(!url.contains("https://m.twitter.com/"))
							url = "https://m.twitter.com/"+url;

						OpenSite(url,"Twitter");
						
					} catch(Exception e)
					{ 

					}
				}
			});
		}
		else
			iv_Twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter_disable));
		if(advertisement_Entity.getWebsite()!=null && !advertisement_Entity.getWebsite().trim().equals("")) 
		{
			iv_Browser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{ 
						String url = advertisement_Entity.getWebsite();
						if(!url.contains("http://") && !url.contains("https://"))
							url = "http://"+url;

						OpenSite(url,"WebSite");
						
					} catch(Exception e)
					{ 

					}
				}
			});
		}
		else
			iv_Browser.setImageDrawable(getResources().getDrawable(R.drawable.browser_disable));
		if(advertisement_Entity.getEmail()!=null && !advertisement_Entity.getEmail().trim().equals("")) 
		{
			iv_Email.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{  
						// Raised before sendMail; sendMail starts the chooser through the
						// activity, so its result goes to the activity rather than to this
						// fragment's onActivityResult.
						C.blView = true; 
						sendMail(act,advertisement_Entity.getEmail(),"",""); 
					} catch(Exception e)
					{ 

					}
				}
			});
		}
		else
			iv_Email.setImageDrawable(getResources().getDrawable(R.drawable.email_disable));
	}

	/**
	 * Opens the URL in an InternalBrowser fragment inside this app. The top of the stack chosen by
	 * type is hidden, the new fragment is added to simple_fragment, and the value push returns is
	 * what gets added, so the stack follows what is on screen.
	 */
	public void OpenSite(String url,String name)
	{
		Bundle data = new Bundle();  
		InternalBrowser fragment = new InternalBrowser();
		data.putString("url", url);
		data.putString("name", name);
		fragment.setArguments(data);
		if(type==1)
		{
			Fragment f = SpecialOffersActivity.SOFragmentStack.peek();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if(f!=null)
				ft.hide(f);
			ft.add(R.id.simple_fragment, SpecialOffersActivity.SOFragmentStack.push(fragment));
			ft.commit();
		}
		else
		{
			Fragment f = MarketActivity.MFragmentStack.peek();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if(f!=null)
				ft.hide(f);
			ft.add(R.id.simple_fragment, MarketActivity.MFragmentStack.push(fragment));
			ft.commit();
		}
	}
	/**
	 * Hands UrlImageLoader the id, a fixed Type of 1, the tapped position, the same share link as
	 * the share button and the shared file-name list, then pushes it onto the flow's stack the
	 * same way OpenSite does.
	 */
	public void OpenImageUrlLoader(int position)
	{
		Bundle data = new Bundle();  
		UrlImageLoader fragment = new UrlImageLoader(); 
		data.putString("ID", iId);
		data.putInt("Type", 1);
		data.putInt("position", position);
		String shareBody = "http://ads.example/frmCommercialAds.aspx?id="+advertisement_Entity.getId();
		data.putString("ShareURL", shareBody);
		data.putStringArrayList("images", alAdvertisementURL);
		fragment.setArguments(data);
		if(type==1)
		{
			Fragment f = SpecialOffersActivity.SOFragmentStack.peek();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if(f!=null)
				ft.hide(f);
			ft.add(R.id.simple_fragment, SpecialOffersActivity.SOFragmentStack.push(fragment));
			ft.commit();
		}
		else
		{
			Fragment f = MarketActivity.MFragmentStack.peek();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			if(f!=null)
				ft.hide(f);
			ft.add(R.id.simple_fragment, MarketActivity.MFragmentStack.push(fragment));
			ft.commit();
		}
	}

	/**
	 * Only mailID reaches the intent; subject and body extras are always empty strings. The second
	 * EXTRA_EMAIL put replaces the first, leaving a one-address array, and the rfc822 type limits
	 * the chooser to mail apps.
	 */
	public void sendMail(Activity act,String mailID,String mailSubject,String mailBody)
	{
		Intent Email = new Intent(Intent.ACTION_SEND);
		Email.setType("message/rfc822");
		Email.putExtra(Intent.EXTRA_EMAIL, "");
		Email.putExtra(Intent.EXTRA_EMAIL, new String[] { mailID });
		Email.putExtra(Intent.EXTRA_SUBJECT, "");
		Email.putExtra(Intent.EXTRA_TEXT, ""); 
		act.startActivityForResult(Intent.createChooser(Email, "Send mail.."),1);
	}


	/**
	 * Gallery adapter over file names; each cell loads from the advertisement image base URL plus
	 * iId and the file name.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		Context mContext;
		ArrayList<?> list;
		public ImageAdapter(Context context,ArrayList<?> list) {
			mContext = context;
			this.list = list ; 
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself, not the file name at that position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new cell is inflated on every call and contextView is never reused. The spinner is
		 * shown while loading and hidden on success or failure, and the placeholder image replaces
		 * a failed load.
		 */
		public View getView(final int position, View contextView, ViewGroup parent) {

			View retval = null;
			final LayoutInflater inflater = (LayoutInflater) act.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			retval = inflater.inflate(R.layout.advphotos, null);
			final ImageView img = (ImageView)retval.findViewById(R.id.ImageView);
			final View  spinner = retval.findViewById(R.id.screener_pd);
			
			try
			{  
				// Gallery.LayoutParams sets each cell to imageSize by imageSize pixels, e.g. 390
				// by 390.
				retval.setLayoutParams(new Gallery.LayoutParams(imageSize,imageSize));
				// Full address: string resource base, then iId, "/", then the file name at this
				// position.
				imageLoader.displayImage(act.getString(R.string.image_market_advertisment_url)+iId+"/"+list.get(position), img,options,new SimpleImageLoadingListener(){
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
			catch(Exception ex){ex.getMessage();}
			// Any exception in the block above, including from the BitmapDrawable cast, is
			// swallowed and the cell is still returned.
			return retval;

		}

		/**
		 * Halves with each step from the centre: offset 0 gives 1.0, offset ±1 gives 0.5 and
		 * offset 2 gives 0.25; focused is ignored and the result is never below zero.
		 */
		public float getScale(boolean focused, int offset) {
			
			return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
		}
	}

	/**
	 * Fetches or recalls the view count under the key iId with category "2", showing the progress
	 * bar while it runs.
	 */
	public class ViewCountLoader extends AsyncTask<Void,Void,String> 
	{
		String noofViews = "";
		@Override
		protected void onPreExecute()
		{ 
			dialog.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0)
		{ 
			// When connected, the service is called with the id, type=1 and addOne, and its answer
			// is cached; offline, the last cached value is shown instead.
			if(Utility.isConnected(act))
			{
				noofViews = new FetchApiResponse().getJsonValue("http://ads.example/cms/Services/frmViewCount.aspx?id="+advertisement_Entity.getId()+"&type=1&addOne="+addOne); 
				updater.updateNumViewd(iId,"2",noofViews);
			}
			else
				noofViews = updater.selectNumViews(iId,"2"); 
			return noofViews;
		}

		@Override
		protected void onPostExecute(final String views)
		{
			// getString and the view lookup need the fragment attached, so a result that arrives
			// after the fragment is gone is dropped and the spinner is left alone.
			if(isAdded())
			{
				dialog.setVisibility(View.GONE); 
				((TextView)myFragmentView.findViewById(R.id.tvViewCount)).setText(getString(R.string.views)+" : "+views); 

			}
		}
	}  

}
