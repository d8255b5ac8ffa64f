/*
 * Shows a contact screen whose icons open a phone call, SMS, website, email, Twitter or Facebook
 * page, plus an auto-advancing banner gallery. On view creation, contact details are fetched from
 * a remote XML service by one background task when the device is connected. Banners are read from
 * the local SQLite table by another background task in every case. Each icon gets this fragment as
 * its click listener only when the matching contact value is non-blank; otherwise it shows a
 * disabled drawable. The banner slideshow and both tasks are stopped in onDestroy.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.BannerDetail;
import com.zentenia.C;
import com.zentenia.ContentParser;
import com.zentenia.DatabaseHelper;
import com.zentenia.MoreActivity;
import com.zentenia.R;
import com.zentenia.entity.Banner_Entity;
import com.zentenia.entity.Info_Entity;
import com.zentenia.utility.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ContactUs extends Fragment implements View.OnClickListener
{
	private Activity act;
	/**
	 * Stays null until the info task succeeds; icons only get click listeners after this is set,
	 * so onClick can read it without a null check.
	 */
	private Info_Entity ContactInfo=null;
	View myFragmentView;
	private ImageView iv_phone,iv_sms,iv_browser,iv_email,iv_twitter,iv_fb;   
	ArrayList<Banner_Entity> alBannerDataMain;
	Gallery gallery;
	private DisplayImageOptions options;
	/**
	 * Index of the banner to show next, recomputed on each slideshow tick.
	 */
	int iPicPosition;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Handler handler = new Handler();
	/**
	 * Advances the gallery, then reposts itself every 3000 ms, so it runs until removed from the
	 * handler in onDestroy.
	 */
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
		 	
			BannerSlideShow();
			handler.postDelayed(this, 3000);
		}
	};
  
	
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Fetch_InfoData fetch_InfoData=null;
	private 	FetchBannersData fetchBannersData=null; 
	/**
	 * Each flag is true from a task's onPreExecute to its onPostExecute, so cleanMemmory only
	 * cancels a task that is still running.
	 */
	private boolean fetch_InfoDataBackgroundProcessActive=false,fetchBannersDataBackgroundProcessActive=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		act=getActivity();
		myFragmentView = inflater.inflate(R.layout.contactus, container, false);

		// Set default fragment behaviour
		setDefaultBehaviour();
		
		return myFragmentView;
	}

	public void onDestroy()
	{
		super.onDestroy();
		// Removing the callback stops the self-reposting slideshow, which would otherwise keep
		// touching the gallery after the fragment is gone.
		handler.removeCallbacks(runnable);
		cleanMemmory();
	}

	/**
	 * Cancels any running task and dismisses the info task's progress dialog; any exception here
	 * is swallowed so destruction always completes.
	 */
	private void cleanMemmory() 
	{
		try
		{
			if(fetch_InfoDataBackgroundProcessActive && fetch_InfoData!= null)
			{
				fetch_InfoData.cancel(true);
				fetch_InfoData.progress.dismiss();
			}
			if(fetchBannersDataBackgroundProcessActive && fetchBannersData!= null)
			{
				fetchBannersData.cancel(true);
			}

		}
		catch (Exception e)
		{
		}
	}

	private void setDefaultBehaviour() 
	{
		((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.contactus));
		// Views are looked up before the tasks start because both onPostExecute methods use them.
		iv_phone= (ImageView)myFragmentView.findViewById(R.id.iv_phone);
		iv_sms=(ImageView)myFragmentView.findViewById(R.id.iv_sms);
		iv_browser= (ImageView)myFragmentView.findViewById(R.id.iv_web);
		iv_email= (ImageView)myFragmentView.findViewById(R.id.iv_email);
		iv_twitter= (ImageView)myFragmentView.findViewById(R.id.iv_twitter);
		iv_fb= (ImageView)myFragmentView.findViewById(R.id.iv_facebook);
		myFragmentView.findViewById(R.id.lnBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				act.onBackPressed();
			}
		});
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();	
		gallery = (Gallery) myFragmentView.findViewById(R.id.gallery);
		gallery.setOnItemClickListener(BannerDetail.OPEN);
		// Contact info needs the network, so without a connection only a toast is shown and every
		// icon keeps its default drawable with no click listener.
		if (Utility.isConnected(act))
		{
			fetch_InfoData = new Fetch_InfoData();
			fetch_InfoData.execute();				
		}
		else
		{
			Utility.showToast(act, getString(R.string.alert_need_internet_connection));
		}
		
		// The database must be open before the banner task runs, since getBannersContentsCursor
		// queries db.
		dbHelper= new DatabaseHelper(act);
		db=dbHelper.getWritableDatabase();
		fetchBannersData = new FetchBannersData();
		fetchBannersData.execute();


		
	}

	/**
	 * Wraps to the first banner after the last, e.g. with 3 banners and item 2 selected, 2+1=3 is
	 * not below 3, so the selection goes back to 0. Only scheduled once alBannerDataMain is set
	 * and non-empty.
	 */
	private void BannerSlideShow()
	{
		iPicPosition=  gallery.getSelectedItemPosition()+1;
		if(iPicPosition>= alBannerDataMain.size())
		{
			iPicPosition=0;
		}
		gallery.setSelection(iPicPosition);


	}

	@Override
	public void onClick(View v) 
	{

		// Listeners are compared by identity, so each branch matches exactly one icon.
		if (v== iv_phone)
		{
			try
			{
				// The call starts only after the user confirms in the dialog, and then only on
				// devices that report telephony.
				AlertDialog.Builder bld = new AlertDialog.Builder(act);
				bld.setMessage(getString(R.string.phonecall_msg));
				bld.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						// C.blView is set true while the dialog is up or an outside app is open,
						// and reset on Cancel here or in onActivityResult.
						C.blView=false;
					}
				});
				bld.setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{

						boolean hasTelephony = 	act.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
						if (hasTelephony)
						{
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							String phonecall=ContactInfo.getPhone();
							// Adds the scheme when it is absent, e.g. "12345" becomes "tel:12345",
							// while "tel:12345" is left as is.
							if(!phonecall.contains("tel:"))
							{
								phonecall="tel:"+phonecall;
							}
							callIntent.setData(Uri.parse(phonecall));
							startActivityForResult(callIntent, 1);
						}
					}
				});
				C.blView=true;
				bld.create().show();
			}
			catch(ActivityNotFoundException activityException)
			{
				Log.e("helloandroid dialing example", "Call failed", activityException);
			}
		}
		else if(v== iv_sms)
		{
			try 
			{
				C.blView=true;
				// A null phone becomes an empty string, giving the URI "sms:" with no recipient.
				String phone="";
				if(ContactInfo.getPhone()!=null)
					phone=ContactInfo.getPhone();

				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setData(Uri.parse("sms:"+phone));
				smsIntent.putExtra("sms_body","");
				startActivityForResult(smsIntent, 1);
			} 
			catch (Exception e) 
			{

			}
		}
		else if(v== iv_browser)
		{
			String url= ContactInfo.getWebsite();
			if(!url.contains("http://")&&!url.contains("https://"))
			{
				url="http://"+url;
			}
			OpenSite(url,"WebSite");
		}
		else if(v== iv_email)
		{
			try 
			{
				C.blView=true;
				sendMail(act,ContactInfo.getEmail(), "", "");
			}
			catch (Exception e) 
			{

			}
		}
		else if(v== iv_twitter)
		{
			String url= ContactInfo.getTwitter();
			if(!url.contains("https://m.twitter.com/")&&!url.contains("https://twitter.com/"))
			{
				url="https://m.twitter.com/"+url;
			}
			OpenSite(url,"Twitter");
		}
		else if(v== iv_fb)
		{
			String url= ContactInfo.getFacebook();
			// Same rule as Twitter: a bare page name gets the mobile Facebook prefix.
			if(!url.contains("https://m.facebook.com/")&&!url.contains("https://facebook.com/"))
			{
				url="https://m.facebook.com/"+url;
			}
			OpenSite(url,"Facebook");
		}
	}




	/*******************************************************************************
	 * Function Name		: OpenSite
	 * Description			: Opens the given URL in the internal browser fragment
	 * Parameters			: @param url - URL to be open in internal browser
	 * 						  @param name - Name passed to the internal browser
	 * Return Type			: void
	 *******************************************************************************/ 
	public void OpenSite(String url,String name)
	{

		Bundle data = new Bundle();
		Fragment fragment = new InternalBrowser();
		data.putString("url", url);
		data.putString("name",name);
		fragment.setArguments(data) ;
		// The fragment currently on top of the shared stack is hidden, not removed, so it
		// reappears when the browser is popped.
		Fragment shown = MoreActivity.MFragmentStack.peek();

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if(shown!=null){
			ft.hide(shown);
		}
		// The pushed fragment is the one added to the container, which keeps the stack and the
		// container in step.
		ft.add(R.id.simple_fragment, MoreActivity.MFragmentStack.push(fragment));
		ft.commit();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Clears the flag set before leaving for an outside app, since returning here ends that
		// state.
		C.blView=false;
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void sendMail(Activity act,String mailID,String mailSubject,String mailBody)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL   , "");
		// Both puts use the same key, so this array replaces the empty string above and is what
		// the mail app receives.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailID});
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		act.startActivityForResult(Intent.createChooser(intent, "Send mail.."), 1);
	}



	private class Fetch_InfoData extends AsyncTask<Void, Void, Info_Entity>
	{
		private ProgressDialog progress;
		@Override
		protected void onPreExecute()
		{
			fetch_InfoDataBackgroundProcessActive=true;
			// An indeterminate dialog that the user can cancel, shown until onPostExecute
			// dismisses it, or cleanMemmory when the fragment is destroyed first.
			progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "", true, true, null);
			super.onPreExecute();
		}

		@Override
		protected Info_Entity doInBackground(Void... params)
		{
			Info_Entity entity = null;
			try 
			{
				// Any parse or network failure is caught and leaves entity null, which
				// onPostExecute treats as no contact data.
				entity = new ContentParser("http://contact-service.example/cms/Services/xmlContact.xml").getInfoContents();
			} 
			catch (Exception e1) 
			{

			}

			return entity;
		}
		@Override
		protected void onPostExecute(Info_Entity Info)
		{
			super.onPostExecute(Info);
			// Dismissed before the null check so the dialog closes whether or not data arrived.
			progress.dismiss();

			if(Info!=null)
			{
				ContactInfo=Info;
				// Each value is checked for null and then for blank after trimming; e.g. a phone
				// of "  " trims to length 0, so the icon gets phone_disable and stays untappable.
				if(Info.getPhone()!=null)
				{
					if(Info.getPhone().trim().length()>0)
					{

						iv_phone.setOnClickListener(ContactUs.this);


					}
					else
					{
						iv_phone.setImageDrawable(getResources().getDrawable(R.drawable.phone_disable));
					}
				}
				else
				{
					iv_phone.setImageDrawable(getResources().getDrawable(R.drawable.phone_disable));
				}
				if(Info.getWebsite()!=null)
				{
					if(Info.getWebsite().trim().length()>0)
					{

						iv_browser.setOnClickListener(ContactUs.this);

					}
					else
					{
						iv_browser.setImageDrawable(getResources().getDrawable(R.drawable.browser_disable));
					}
				}
				else
				{
					iv_browser.setImageDrawable(getResources().getDrawable(R.drawable.browser_disable));
				}
				if(Info.getEmail()!=null)
				{
					if(Info.getEmail().trim().length()>0)
					{

						iv_email.setOnClickListener(ContactUs.this);

					}
					else
					{
						iv_email.setImageDrawable(getResources().getDrawable(R.drawable.email_disable));
					}
				}
				else
				{
					iv_email.setImageDrawable(getResources().getDrawable(R.drawable.email_disable));
				}
				if(Info.getTwitter()!=null)
				{
					if(Info.getTwitter().trim().length()>0)
					{

						iv_twitter.setOnClickListener(ContactUs.this);

					}
					else
					{
						iv_twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter_disable));
					}
				}
				else
				{
					iv_twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter_disable));
				}
				if(Info.getFacebook()!=null)
				{
					if(Info.getFacebook().trim().length()>0)
					{

						iv_fb.setOnClickListener(ContactUs.this);

					}
					else
					{
						iv_fb.setImageDrawable(getResources().getDrawable(R.drawable.facebook_disable));
					}
				}
				else
				{
					iv_fb.setImageDrawable(getResources().getDrawable(R.drawable.facebook_disable));
				}

				// SMS depends on the phone value too, so a missing phone disables both the phone
				// and SMS icons.
				if(Info.getPhone()!=null)
				{
					if(Info.getPhone().trim().length()>0)
					{
						iv_sms.setOnClickListener(ContactUs.this);
					}
					else
					{
						iv_sms.setImageDrawable(getResources().getDrawable(R.drawable.sms_disable));
					}
				}
				else
				{
					iv_sms.setImageDrawable(getResources().getDrawable(R.drawable.sms_disable));
				}


			}
			fetch_InfoDataBackgroundProcessActive=false;
		}
	}

	private class FetchBannersData extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Filled on the background thread and only handed to the UI in onPostExecute, after
		 * doInBackground has finished.
		 */
		ArrayList<Banner_Entity> alBannerData=new ArrayList<Banner_Entity>();

		@Override
		protected void onPreExecute() {
			fetchBannersDataBackgroundProcessActive = true;

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				Cursor crsr= getBannersContentsCursor();
				crsr.moveToFirst();
				if(crsr!=null)
				{
					while(crsr.isAfterLast()==false)
					{
						Banner_Entity cursorEntity = new Banner_Entity();
						// Column indexes 0 to 7 follow the order of the projection in
						// getBannersContentsCursor; changing either order alone would swap fields.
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
			catch(Exception Ex)
			{}
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// The adapter and the first slideshow tick are set only when at least one banner was
			// read, so BannerSlideShow never runs on an empty list.
			if (alBannerData!=null && alBannerData.size()>0 ) {
				// Set before the runnable is posted because BannerSlideShow reads its size.
				alBannerDataMain=alBannerData;
				gallery.setAdapter(new BannersAdapter(alBannerData));
				handler.postDelayed(runnable, 3000);

			}	        
			fetchBannersDataBackgroundProcessActive = false;
		}

	}
	/**
	 * Returns the listed columns for rows whose Type equals -1, or null if the query throws.
	 */
	private Cursor getBannersContentsCursor() 
	{
		Cursor crsr = null;
		try {
			String[] from = { "ID","Image", "Full_Image","Phone","Email","Website", "Latitude","Longitude"};
			crsr = db.query(C.BANNER_TABLE, from, "Type = -1",null, null, null, null);
		}
		catch(Exception Ex)
		{
			Ex.getMessage();
		}
		return crsr;
	}

	private class BannersAdapter extends BaseAdapter {

		ArrayList<Banner_Entity> alBannerData=null;
		public BannersAdapter(ArrayList<Banner_Entity> alBannerData) {
			this.alBannerData=alBannerData;
		}
		public int getCount() {
			return alBannerData.size();
		}
		public Object getItem(int arg0) {

			return alBannerData.get(arg0);
		}
		/**
		 * Every item reports id 0.
		 */
		public long getItemId(int arg0) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new view and holder are made on every call; convertView is not reused.
			final ViewHolder holder=new ViewHolder();
			View view = LayoutInflater.from(act).inflate(R.layout.bannerimage, null);
			holder.iv_banner = (ImageView)view.findViewById(R.id.iv_banner);
			// The progress view starts visible and is hidden by the loader callbacks when the
			// image loads or fails.
			holder.pd=view.findViewById(R.id.screener_pd);
			holder.pd.setVisibility(View.VISIBLE);
			final Banner_Entity bannerEntity =alBannerData.get(position);
			try 
			{
				if(bannerEntity!=null &&bannerEntity.getImage()!=null )
				{
					// The image URL is the banner download prefix from resources followed by the
					// banner's image value; images are cached in memory and on disc per options.
					imageLoader.displayImage(act.getString(R.string.image_banner_downloadurl)+bannerEntity.getImage(), holder.iv_banner, options,new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View view) 
						{
							holder.pd.setVisibility(View.VISIBLE);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,	FailReason failReason) 
						{
							holder.pd.setVisibility(View.GONE);
							// A failed load shows the same fallback banner used when the entity or
							// its image is null.
							holder.iv_banner.setImageDrawable(act.getResources().getDrawable(R.drawable.nokhethabanner));

						}
						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage)
						{
							holder.pd.setVisibility(View.GONE);
						}
					});				
				} 
				else
				{
					holder.iv_banner.setImageDrawable(getResources().getDrawable(R.drawable.nokhethabanner));
				}
			}
			catch (Exception Ex)
			{
				Ex.getMessage();
			}

			return view;
		}

		class ViewHolder
		{
			private ImageView iv_banner;
			private View pd;
		}
	}




}
