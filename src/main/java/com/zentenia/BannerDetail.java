/*
 * Shows one banner's HTML content in a WebView with browser, email and phone buttons, and shows
 * its view count. Callers open it through OPEN, which copies the tapped Banner_Entity's fields
 * into intent extras, and onCreate reads them back. Each button gets a listener only when its
 * extra is non-blank; otherwise it shows a disabled drawable. Before an external app is launched
 * the code sets C.blView, and onActivityResult clears it, so BaseActivityGroup.onPause skips its
 * transition timer while the user is away. ViewCountLoader then gets the live or cached count.
 */
package com.zentenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentenia.entity.Banner_Entity;
import com.zentenia.utility.FetchApiResponse;
import com.zentenia.utility.Utility;

public class BannerDetail extends BaseActivityGroup {
	
	WebView webView=null;
	private String details,url,phone,email,id,views;
	private ImageView iv_email,iv_phone;
	private ImageView iv_browser;
	View screener;
	private ContentUpdater updater;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	ProgressBar dialog;
	/** A banner gallery's click: opens the tapped banner here. */
	public static final AdapterView.OnItemClickListener OPEN = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			Banner_Entity b = (Banner_Entity) parent.getItemAtPosition(position);
			// The extra keys here must match the ones onCreate reads; the value under C.FULL_IMAGE
			// is what onCreate wraps in html and body tags and loads as page content.
			parent.getContext().startActivity(new Intent(parent.getContext(), BannerDetail.class).putExtra(C.FULL_IMAGE, b.getFull_Image())
					.putExtra("id", b.getBanner_id()).putExtra("url", b.getWebsite()).putExtra("phone", b.getPhone()).putExtra("email", b.getEmail()));
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bannerdetail);
		screener=findViewById(R.id.screener_pd);		
		dialog = (ProgressBar) findViewById(R.id.progressBar);
		dialog.setIndeterminate(true);
		((TextView)findViewById(R.id.tv_header)).setText(getString(R.string.bannerinfo));
		findViewById(R.id.lnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records in the shared static flags that this exit was a back press before
				// finishing; onBackPressed sets the same values, so both ways out leave the same
				// state.
				BaseActivityGroup.isAppWentToBg = false;
				BaseActivityGroup.isBackPressed = true;
				finish();
			}
		});
		// getExtras() assumes the activity was started with extras, as OPEN does; a launch with
		// none would throw here.
		details=getIntent().getExtras().getString(C.FULL_IMAGE);
		webView=(WebView)findViewById(R.id.wv_info);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// Transparent so the layout's background shows behind the loaded page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		iv_browser=(ImageView)findViewById(R.id.iv_browser);
		iv_phone=(ImageView)findViewById(R.id.iv_phone);
		iv_email=(ImageView)findViewById(R.id.iv_email);
		id=getIntent().getExtras().getString("id");
		url=getIntent().getExtras().getString("url");
		phone=getIntent().getExtras().getString("phone");
		email=getIntent().getExtras().getString("email");
		// Blank or whitespace-only values count as missing: the button gets no listener and shows
		// the disabled icon.
		if(url != null && !url.trim().equals("")) {
			iv_browser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					if(!url.contains("http://") && !url.contains("https://"))
						url = "http://" + url;
					i.setData(Uri.parse(url));
					C.blView=true;
					// Request code 1 makes onActivityResult run when the user comes back, which
					// clears C.blView.
					startActivityForResult(i, 1);
				}
			});
		}else{
			iv_browser.setImageDrawable(getResources().getDrawable(R.drawable.browser_disable));
		}
		iv_phone=(ImageView)findViewById(R.id.iv_phone);
		iv_email=(ImageView)findViewById(R.id.iv_email);
		if(email != null && !email.trim().equals("")) {
			iv_email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					C.blView=true;
					sendMail(BannerDetail.this, email, "", "");
				}
			});
		}else{
			iv_email.setImageDrawable(getResources().getDrawable(R.drawable.email_disable));
		}
		if(phone != null && !phone.trim().equals("")){
			iv_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Asks for confirmation before dialing; submit is placed on the negative
						// button and cancel on the neutral one.
						AlertDialog.Builder bld = new AlertDialog.Builder(BannerDetail.this);
						bld.setMessage(getString(R.string.phonecall_msg));
						bld.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clears the flag set below, because no external app will be
								// launched.
								C.blView=false;
							}
						});
						bld.setNegativeButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On a device without telephony the submit tap does nothing.
								boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
								if(hasTelephony){
				
									// ACTION_CALL dials at once without the dialer's own
									// confirmation screen and needs the CALL_PHONE permission.
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									String phonecall=phone;
									// For example "12345" becomes "tel:12345"; a value already
									// containing "tel:" is used as is.
									if (!phonecall.contains("tel:"))
										phonecall = "tel:" + phonecall;
									callIntent.setData(Uri.parse(phonecall));
									startActivityForResult(callIntent, 1);
				
								}
							}
						});
						// Set before the dialog is shown, so pausing behind it or behind the call
						// does not start the transition timer.
						C.blView=true;
						bld.create().show();
					} catch (ActivityNotFoundException ex) {
						Log.e("helloandroid dialing example", "Call failed", ex);
					}
				}
			});
		}else{
			iv_phone.setImageDrawable(getResources().getDrawable(R.drawable.phone_disable));
		}
		// Without details the WebView stays empty and no client is attached, so the screener is
		// never toggled.
		if(details != null) {
			webView.loadDataWithBaseURL(null, "<html><body>"+details+"</body></html>", "text/html", "UTF-8", null);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					// Returning false lets the WebView load tapped links itself, so they open in
					// place and the screener covers each load until onPageFinished hides it.
					return false;
				}
				@Override
				public void onPageStarted(WebView view,String url,Bitmap favicon)
				{
					super.onPageStarted(view, url, favicon);
					screener.setVisibility(view.VISIBLE);
				}
				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					screener.setVisibility(view.GONE);
				}
			});
		}

		dbHelper = new DatabaseHelper(BannerDetail.this);
		// One writable database is opened for this screen and shared with the ContentUpdater that
		// ViewCountLoader uses.
		db = dbHelper.getWritableDatabase();
		updater = new ContentUpdater(this, db);
		new ViewCountLoader().execute((Void)null); 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the flag for every request code, since browser, mail and call all use 1.
		C.blView=false;
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void sendMail(Activity act,String mailID,String mailSubject,String mailBody) {		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		// This String[] replaces the earlier String stored under the same key; mail apps read the
		// recipients as an array. Subject and text are set empty.
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mailID});
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		// The message/rfc822 type limits the chooser to mail apps, and request code 1 routes the
		// return through onActivityResult.
		act.startActivityForResult(Intent.createChooser(intent, "Send mail.."), 1);
	}	
	
	/**
	 * Shows the progress bar, gets the banner's view count, then writes it into tvViewCount as the
	 * views label, a colon and the count, e.g. a count of "42" gives the label followed by " :
	 * 42".
	 */
	public class ViewCountLoader extends AsyncTask<Void, Void, String> {
		String noofViews = "";
		@Override
		protected void onPreExecute() {
			dialog.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Online: count this view on the server and cache the result; offline: show the cached count
			if(Utility.isConnected(BannerDetail.this)){
				noofViews = new FetchApiResponse().getJsonValue("http://adserver.example/cms/Services/frmViewCount.aspx?id=" + id + "&type=3&addOne=1");
				// The "1" selects the same cache entry that selectNumViews reads below, so an
				// offline open shows the last count fetched online.
				updater.updateNumViewd(id, "1", noofViews);
			}else{
				noofViews = updater.selectNumViews(id, "1");
			}
			return noofViews;
		}
		@Override
		protected void onPostExecute(String v) {
			dialog.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvViewCount)).setText(getString(R.string.views) + " : " + v);
		}
	}

	@Override
	public void onBackPressed() {
		// Same flag updates as the header back button, then finish without calling super.
		BaseActivityGroup.isAppWentToBg = false;
		BaseActivityGroup.isBackPressed = true;
		finish();
	}
}
