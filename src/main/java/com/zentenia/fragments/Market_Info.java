/*
 * Shows one company's details and contact actions, with the company id and name passed as the
 * "CompanyID" and "Name" arguments. setDefaultBehaviour finds the contact icons, sets up the
 * WebView, reads the arguments and starts FetchCompanyData, which reads the matching Companies row
 * into CompanyInfo. onPostExecute renders Details as HTML and, for each contact field, either
 * registers this fragment as the icon's click listener or swaps in a disabled drawable, so onClick
 * only ever receives icons whose field was non-null. onClick dispatches by view identity to a call
 * confirmation dialog, an SMS screen, a mail chooser, or an InternalBrowser pushed onto
 * MarketActivity.MFragmentStack. The shared flag C.blView is set while a dialog or outside
 * activity is open and cleared when it is dismissed, cancelled or returns a result.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.DatabaseHelper;
import com.zentenia.MarketActivity;
import com.zentenia.R;
import com.zentenia.entity.Company_Entity;

/*
 * Market_Info:Handle  all market info click actions and open app compatible  intents 
 *       
 */

public class Market_Info extends Fragment implements  View.OnClickListener{

	/** View myFragmentView instance to define global */
	 View myFragmentView;
	/** Activity act instance to define global */
	private Activity act;
	/** String company_id,name instance to define global */
	private String company_id,name;
	/** ImageView iv_phone,iv_sms,iv_browser,iv_email,iv_twitter,iv_fb,iv_instagram instance to define global */
	private ImageView iv_phone,iv_sms,iv_browser,iv_email,iv_twitter,iv_fb, iv_instagram;
	/** Company_Entity CompanyInfo instance to define global */
	private Company_Entity CompanyInfo = null;
	/** FetchCompanyData fetchCompanyData - Used to track the reference of FetchCompanyData AsyncTask. */
	private FetchCompanyData fetchCompanyData = null;
	/** SQLiteDatabase type db instance to define global */
	private SQLiteDatabase db;
	/** DatabaseHelper type dbHelper instance to define global */
	private DatabaseHelper dbHelper;
	/** WebView instance to define global */
	WebView webView = null;
	/** boolean fetchCompanyDataBackgroundProcessActive instance to define global */
	private boolean fetchCompanyDataBackgroundProcessActive = false;


	/**
	 * Fragments are re-created through a public no-argument constructor, so input comes only
	 * through setArguments.
	 */
	public Market_Info() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		
		act = getActivity();
		myFragmentView = inflater.inflate(R.layout.company_info, container, false);
		setDefaultBehaviour();
		return myFragmentView;
	}

	/**
	 * Cancels an unfinished fetch so it does not run on after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanMemmory();
	}

	 /**
     * cleanMemmory(): Cancels the background fetch task if it is still running.
     */
	private void cleanMemmory() {
		
        // The flag is true only between onPreExecute and onPostExecute, so cancel is tried only
        // while the fetch is running; any exception is ignored.
        try {
        	
            // Cancel Background AsyncTask.
            if (fetchCompanyDataBackgroundProcessActive && fetchCompanyData != null) { 
            	
                fetchCompanyData.cancel(true);
                
            }
        } catch (Exception e) {
        	
        }
	}

	private void setDefaultBehaviour() {
		
		// These fields are compared by reference in onClick to tell which icon was tapped.
		iv_phone = (ImageView) myFragmentView.findViewById(R.id.ivPhone);
		iv_sms = (ImageView) myFragmentView.findViewById(R.id.ivSMS);
		iv_browser = (ImageView) myFragmentView.findViewById(R.id.ivBrowser);
		iv_email = (ImageView) myFragmentView.findViewById(R.id.ivEmail);
		iv_twitter = (ImageView) myFragmentView.findViewById(R.id.ivTwitter);
		iv_fb = (ImageView) myFragmentView.findViewById(R.id.ivFacebook);
		iv_instagram = (ImageView) myFragmentView.findViewById(R.id.ivInstagram);
		
		myFragmentView.findViewById(R.id.lnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// After back navigation is delegated, the WebView's page is replaced and stopped
				// so it does not keep loading once hidden.
				act.onBackPressed();
				webView.loadUrl("");
				webView.stopLoading();
			}
		});
		
		// Details is rendered here as HTML with zoom controls, UTF-8 default encoding and
		// JavaScript on, over a transparent background so the layout behind shows through.
		webView = (WebView) myFragmentView.findViewById(R.id.wv_info);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		// Callers must supply arguments with CompanyID and Name; the bundle is read without a null
		// check.
		Bundle bundle = this.getArguments();
		company_id=bundle.getString("CompanyID");
		name=bundle.getString("Name");
		((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(name);
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		// The reference is kept so cleanMemmory can cancel the task from onDestroy.
		fetchCompanyData = new FetchCompanyData();
	    fetchCompanyData.execute(); // Calling class which extends AsyncTask
		
	}
	
	/**
	 * getCompanyInfoContentsCursor to get crsr
	 * @return crsr
	 */
	private Cursor getCompanyInfoContentsCursor() {
		
        Cursor crsr = null;
        
        try {

            // Columns are read by position in doInBackground: 0 Name, 1 Details, 2 Logo, 3 Phone,
            // 4 Email, 5 Website, 6 Twitter, 7 Facebook, 8 Instegram, 9 Latitude, 10 Longitude;
            // the company id is bound to the placeholder.
            crsr = db.rawQuery("Select Name,Details,Logo ,Phone ,Email ,Website ,Twitter ,Facebook, Instegram ,Latitude ,Longitude from  Companies  where Companies.ID = ?", new String[] { company_id });
        
        } catch (Exception ex) {

            ex.printStackTrace(); // Printing exception into logcat
            
        }
        
        return crsr;
		
	}  // End of getCompanyInfoContentsCursor().
	
	private class FetchCompanyData extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Marks the fetch as running so cleanMemmory knows it may cancel it.
			fetchCompanyDataBackgroundProcessActive = true;
			
		} // End of onPreExecute.
		
		@Override
		protected Void doInBackground(Void... params) {
			  try {
				  
				  Cursor crsr = getCompanyInfoContentsCursor(); // Getting Company_Entity cursor
		           if (crsr != null) {
		            
		             crsr.moveToFirst(); // Moving Company_Entity cursor to first row
		             
		             // Each row overwrites CompanyInfo, so with several matching rows the last one
		             // wins; with none CompanyInfo stays null.
		             while (crsr.isAfterLast() == false) {
		           	 
		            	 Company_Entity cursorEntity = new Company_Entity();
		            	 
		            	 cursorEntity.setCompany_Name(crsr.getString(0)); // Storing Company Name data into  cursorEntity
		            	 cursorEntity.setDetails(crsr.getString(1)); // Storing company details data into  cursorEntity
		            	 cursorEntity.setLogo(crsr.getString(2)); // Storing company logo data into  cursorEntity
		            	 cursorEntity.setPhone(crsr.getString(3)); // Storing company phone data into  cursorEntity
		            	 cursorEntity.setEmail(crsr.getString(4)); // Storing company email data into  cursorEntity
		            	 cursorEntity.setWebsite(crsr.getString(5)); // Storing company website data into  cursorEntity
		            	 cursorEntity.setTwitter(crsr.getString(6)); // Storing company twitter data into  cursorEntity
		            	 cursorEntity.setFacebook(crsr.getString(7)); // Storing company facebook data into  cursorEntity
		            	 cursorEntity.setInstegram(crsr.getString(8)); // Storing company instegram data into  cursorEntity
		            	 cursorEntity.setLatitude(crsr.getString(9)); // Storing company latitude data into  cursorEntity
		            	 cursorEntity.setLongitude(crsr.getString(10)); // Storing company longitude data into  cursorEntity
		            	 // Keep the current row as the company info
		            	 CompanyInfo = cursorEntity;
		                 // Moving Company_Entity cursor to next row
		            	 crsr.moveToNext();   
		             }
		             crsr.close();// Closing cursor.
		          }
			   }
			  catch (Exception e) {
		          
		      }// End of catch.	
			// The result is left in CompanyInfo for onPostExecute rather than returned.
			return null;
		   } // End of doInBackground.
		/*
		 * onPostExecute : this function will be called after 
		 * execution of doInBackground Function
		 */
				
	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
		
		// With no company row, every icon keeps its normal drawable but gets no click listener.
		if(CompanyInfo!=null){
			if(CompanyInfo.getDetails()!=null){
				
				// Details is placed raw inside the body, e.g. "<b>Hi</b>" becomes
				// "<html><body><b>Hi</b></body></html>".
				String summary = "<html><body>"
						+ CompanyInfo.getDetails()
						+ "</body></html>";

				// A null base URL means relative links inside Details have no base to resolve
				// against.
				webView.loadDataWithBaseURL(null,summary,"text/html","UTF-8", null);
			}
				
			// The phone number drives both the call and the SMS icons.
			if(CompanyInfo.getPhone()!=null){
				iv_phone.setOnClickListener(Market_Info.this);
				iv_sms.setOnClickListener(Market_Info.this);
			}
			else{
				iv_phone.setImageDrawable(getResources().getDrawable(R.drawable.phone_disable));
				iv_sms.setImageDrawable(getResources().getDrawable(R.drawable.sms_disable));
			}
			if(CompanyInfo.getWebsite()!=null){
				iv_browser.setOnClickListener(Market_Info.this);
			}
			else{
				iv_browser.setImageDrawable(getResources().getDrawable(R.drawable.browser_disable));
			}
			if(CompanyInfo.getEmail()!=null){
				iv_email.setOnClickListener(Market_Info.this);
			}
			else{
				iv_email.setImageDrawable(getResources().getDrawable(R.drawable.email_disable));
			}
			if(CompanyInfo.getTwitter()!=null){
				iv_twitter.setOnClickListener(Market_Info.this);
			}
			else{
				iv_twitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter_disable));
			}
			if(CompanyInfo.getFacebook()!=null){
			iv_fb.setOnClickListener(Market_Info.this);
			}
			else{
				iv_fb.setImageDrawable(getResources().getDrawable(R.drawable.facebook_disable));
			}
			if(CompanyInfo.getInstegram()!=null){
				iv_instagram.setOnClickListener(Market_Info.this);
			}
			else{
				iv_instagram.setImageDrawable(getResources().getDrawable(R.drawable.instegram_disable));
			}
		}
		
		 // Cleared whether or not a row was found, so a later onDestroy no longer cancels the
		 // finished task.
		 fetchCompanyDataBackgroundProcessActive = false;
		
	}//End  of onPostExecute().
		
	}
	
	@Override
	public void onClick(View v) {

		// Views are matched by reference against the icon fields found in setDefaultBehaviour.
		if(v==iv_phone){
			try{
				// A confirmation dialog guards the call; cancel sits on the neutral button and
				// submit on the negative one.
				final AlertDialog.Builder bld = new AlertDialog.Builder(act);
			      bld.setMessage(getString(R.string.phonecall_msg));
				  bld.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			        public void onClick(DialogInterface dialog, int which) {
			        	// Closing without calling clears the flag that was set before the dialog
			        	// was shown.
			        	C.blView=false;
			        }
			      });
				  
			      bld.setNegativeButton(getString(R.string.submit), new DialogInterface.OnClickListener() {

			        public void onClick(DialogInterface dialog, int which) {
			        	
			        	// Devices without telephony skip the call and only clear the flag.
			        	boolean hasTelephony = act.getPackageManager().hasSystemFeature(
					            PackageManager.FEATURE_TELEPHONY);
				     	     if (hasTelephony){
				    	         Intent callIntent = new Intent(Intent.ACTION_CALL);
				    	         String phonecall=CompanyInfo.getPhone();
				 			    // Adds the scheme only when missing, e.g. "555 0100" becomes
				 			    // "tel:555 0100".
				 			    if(!phonecall.contains("tel:"))
				 			    	phonecall="tel:"+phonecall;
				    	         callIntent.setData(Uri.parse(phonecall));
				    	         // ACTION_CALL dials without further confirmation and needs the
				    	         // CALL_PHONE permission; request code 1 brings the user back to
				    	         // onActivityResult, which clears the flag.
				    	         startActivityForResult(callIntent, 1);
				    	       }
				     	     else
				     	    	 C.blView=false;
					          
			        }
			      });
			      bld.setOnCancelListener(new DialogInterface.OnCancelListener() {

			        public void onCancel(DialogInterface dialog) {
			        	// Back or an outside tap cancels the dialog, which also clears the flag.
			        	C.blView=false;
			        }
			      });
			      // Set before show so the flag is already true while the dialog is visible.
			      C.blView=true;
			      bld.create().show();
				  
				
				
			}
			  catch (ActivityNotFoundException ex) { 
				  Log.e("helloandroid dialing example", "Call failed", ex);
			      }
		}
		
		else if(v==iv_sms){
			
			try{
				C.blView=true;
				// Falls back to no number when Phone is null; in practice this icon only gets a
				// listener when Phone is non-null.
				String phone="";
				if(CompanyInfo.getPhone()!=null)
				phone=CompanyInfo.getPhone();
				
				Intent sendIntent = new Intent(Intent.ACTION_VIEW); 
		        // The number goes into an sms: URI, and an sms_body extra is added alongside it
		        // for the messaging app.
		        sendIntent.setData( Uri.parse("sms:"+phone)); 
		        sendIntent.putExtra("sms_body", ""); 
		        startActivityForResult(sendIntent, 1);  
			}
			catch(Exception e){
				// A failure to start the messaging screen clears the flag set above.
				C.blView=false;
			}
			
		}
		else if(v==iv_browser){
			String url=CompanyInfo.getWebsite();
		    if(!url.contains("http://")&&!url.contains("https://"))
		    	url="http://"+url;
		    OpenSite(url,"WebSite");
		}
		else if(v==iv_email){
			
			try{
				C.blView=true;
				sendMail(act,CompanyInfo.getEmail(),"","");
			}
			catch(Exception e){
				
			}
			
		}
		else if(v==iv_twitter){
			String url=CompanyInfo.getTwitter();
		    if(!url.contains("https://m.twitter.com/"))
		    	url="https://m.twitter.com/"+url;
		    OpenSite(url,"Twitter");
		}
		else if(v==iv_fb){
			String url=CompanyInfo.getFacebook();
		    // A bare page name gets the mobile Facebook prefix; values already holding it are used
		    // as they are.
		    if(!url.contains("https://m.facebook.com/"))
		    	url="https://m.facebook.com/"+url;
		    OpenSite(url,"Facebook");
		}
		else if(v==iv_instagram){
			String url=CompanyInfo.getInstegram();
		    // A bare username gets the Instagram prefix; values already holding it are used as
		    // they are.
		    if(!url.contains("http://instagram.com/"))
		    	url="http://instagram.com/"+url;
		    OpenSite(url,"Instagram");
		}
		
		
	}
	
	/**
	 * Hides the current top fragment and adds an InternalBrowser with the URL and a title, pushing
	 * it onto the shared stack in the same step.
	 */
	public void OpenSite(String url,String name){
		Bundle data = new Bundle();//Use bundle to pass data
	    Fragment fragment = new InternalBrowser();//get object of desired class
	    data.putString("url", url);
	    data.putString("name", name);
	    fragment.setArguments(data);
	    Fragment f=MarketActivity.MFragmentStack.peek();
	    FragmentTransaction ft = getFragmentManager().beginTransaction();//enable fragment transaction
	    if(f!=null)
	    ft.hide(f);
	    ft.add(R.id.simple_fragment,MarketActivity.MFragmentStack.push(fragment));//add fragment to fragmant holder and store it in a stack
	    ft.commit();//terminate fragment transaction 
	}
	
	/**
	 * The request code is not checked, so any returning activity clears the flag.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		C.blView=false;
	    super.onActivityResult(requestCode, resultCode, data);
	}
	//Send the Email
	public void sendMail(Activity act, String mailID, String mailSubject, String mailBody)
			{
	        // The message/rfc822 type lets the chooser offer mail apps for the message.
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("message/rfc822");
	        intent.putExtra(Intent.EXTRA_EMAIL, "");
	        // EXTRA_EMAIL expects a String array of recipients; this put replaces the value stored
	        // under the same key just above.
	        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailID });
	        intent.putExtra(Intent.EXTRA_SUBJECT, "");
	        intent.putExtra(Intent.EXTRA_TEXT,"");
	       
	        // The chooser is started from the passed activity with request code 1.
	        act.startActivityForResult(Intent.createChooser(intent, "Send mail.."),1);
	        
			}
	
}
