/*
 * Lets the user file a keyword search under a category and sub category, then posts it to a
 * server. Categories are read from the local database on a background task and fill the first
 * spinner. Picking a category starts a second task that fills the sub category spinner. The user's
 * phone is read from the user table at view creation. On send, the fragment checks both selections
 * and connectivity, then posts a multipart form with the phone, the sub category id, three
 * keywords and a notify flag. The spinner positions and the entity lists share an offset of one.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentenia.C;
import com.zentenia.DatabaseHelper;
import com.zentenia.R;
import com.zentenia.entity.Category_Entity;
import com.zentenia.entity.SubCategory_Entity;
import com.zentenia.utility.HttpUtils;
import com.zentenia.utility.NothingSelectedSpinnerAdapter;
import com.zentenia.utility.Utility;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This fragment posts a keyword search for a sub category to the server
 */

public class NewSearch extends Fragment {
	
	/** Fields */
	private View myFragmentView;
	/**
	 * Opened in onCreateView and reopened in getUserPhone. The query helpers use the same handle,
	 * including when they are called from the background tasks.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Activity act;
	private Spinner spinnerCategory;
	private Spinner spinnerSubcategory;
	private ArrayList<String> alCategorynames = null;
	private ArrayList<String> alSubCategorynames = null;
	/**
	 * These entity lists are kept in the same order as the name lists given to the spinners, so a
	 * spinner position minus one indexes them. The fetch tasks replace each list wholesale in
	 * onPostExecute.
	 */
	private ArrayList<Category_Entity> alCategoryDataMain = null;
	private ArrayList<SubCategory_Entity> alSubCategoryDataMain = null;
	private EditText keyword1,keyword2, keyword3;
	private ProgressDialog progress;
	/**
	 * Holds the last Phone value that getUserPhone read, and is sent as the userid part.
	 */
	private String strPhone;
	private CheckBox notify;
	
	/**
	 * Callback that goes back once the search was sent
	 */
	DialogInterface.OnClickListener onclick= new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This listener is passed only to the success alert. The error alert gets null, so
			// only a successful send leaves the screen.
			act.onBackPressed();
		}
	};
	
	/**
	 * Sets the default values for the view. Also handles sending search data
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		
		// Kept in a field because the click listeners and the tasks' callbacks run later and need
		// the activity.
		act=getActivity();
		myFragmentView=inflater.inflate(R.layout.newsearch, container,false);
		
		// Do some initialization
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		
		//find views
		spinnerCategory = (Spinner) myFragmentView.findViewById(R.id.category_spinner);
		spinnerSubcategory= (Spinner) myFragmentView.findViewById(R.id.subcategory_spinner);
		keyword1=(EditText)myFragmentView.findViewById(R.id.et_keyword1);
		keyword2=(EditText)myFragmentView.findViewById(R.id.et_keyword2);
		keyword3=(EditText)myFragmentView.findViewById(R.id.et_keyword3);
		notify=(CheckBox)myFragmentView.findViewById(R.id.cb_notify);
		
		TextView tvTitle = (TextView)myFragmentView.findViewById(R.id.tv_header);
		tvTitle.setText(getString(R.string.newsearch));
		
		//set listeners
		RelativeLayout lnBack = (RelativeLayout)myFragmentView.findViewById(R.id.lnBack);
		lnBack.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				act.onBackPressed();        		
			}
		});
		
		myFragmentView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A null selected item in either spinner counts as no choice. The user gets an
				// alert and nothing is sent.
				if (spinnerCategory.getSelectedItem()==null){
					new Utility().alert(getString(R.string.select_category),act,null);
				}else if(spinnerSubcategory.getSelectedItem()==null){
					new Utility().alert(getString(R.string.select_subcategory),act,null);
				}else{
					// The argument order must match arg[0] to arg[4] in SendSearchAdvData: phone,
					// the three keywords, then "1" or "0" for the checkbox. For example, keywords
					// "a", "", "c" with the box checked send "a", "", "c", "1".
					if(Utility.isConnected(act))
						new SendSearchAdvData().execute(strPhone,keyword1.getText().toString(),
								keyword2.getText().toString(),keyword3.getText().toString(),
								notify.isChecked()?"1":"0");
					else{
						Utility.showToast(act, getString(R.string.alert_need_internet_connection));
					}
				}
			}
		});
		
		//Initiate categories loading task
		new FetchCategoriesData().execute();
		//load user details
	    getUserPhone();
		
		// strPhone is read synchronously before the view is returned, while categories may still
		// be loading. The send button reads strPhone only at click time.
		return myFragmentView;
	}
	
	/**
	 * Gets the user's phone column from the database.
	 * 
	 * @return A cursor for the User table
	 */
	private Cursor getContentsCursor() {
		Cursor crsr = null;
		
		try {
			String[] projection = new String[] { "Phone"};
			// Reads the Phone column of every user row. If the query throws, the method returns
			// null.
			crsr = db.query(C.USER_TABLE, projection, null, null, null, null, null);
		}
		catch (Exception e) {}	
		
		return crsr;
		
	}
	
	/**
	 * Reads the user's phone from the cursor into strPhone.
	 */
	public void getUserPhone() {
		
		// Replaces the helper and database handle that onCreateView created.
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		
		Cursor crsr = getContentsCursor();
		
		crsr.moveToFirst();
		// Each row overwrites strPhone, so the last row's Phone wins. With no rows, strPhone keeps
		// its previous value.
		while (!crsr.isAfterLast()) {
			strPhone = crsr.getString(0);
			crsr.moveToNext();
		}
		crsr.close();
		
	}
	
	/**
	 * Gets main categories list from database
	 * 
	 * @return cursor for Categories table.
	 */
	private Cursor getCategoriesContentsCursor() {
		Cursor crsr = null;
		try
		{
			String[] projection = new String[] { "ID", "Name", "Picture" };
			// Only categories whose CompanyID is -1 are selected. The column order ID, Name,
			// Picture is read by index 0 to 2 in FetchCategoriesData.
			crsr = db.query(C.CATEGORIES_TABLE, projection, "CompanyID = -1 ", null, null, null, null);
		}catch(Exception ex)
		{
			ex.getMessage();
		}
		return crsr;
	}
	
	/**
	 * Fill category spinner
	 */
	public void setCategorySpinnerAdapter() {
		try
		{
			// 0. Define the ArrayList<String>
			alCategorynames = new ArrayList<String>();
			
			// 1. Copy all the category names from alCategoryDataMain to alCategorynames
			for (int i = 0; i < alCategoryDataMain.size(); i++) {
				// Names are copied in entity order, so the name at index i belongs to
				// alCategoryDataMain.get(i).
				alCategorynames.add(alCategoryDataMain.get(i).getCategory_Name());
			}
			
			// 2. Add the list of category names to adapter
			if (alCategorynames != null && alCategorynames.size() > 0) {
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, R.layout.simple_spinner_item, alCategorynames);
				
				dataAdapter.setDropDownViewResource(R.layout.spinner_item);
				
				// The names adapter is wrapped in NothingSelectedSpinnerAdapter, which uses its
				// own row layout for the no-selection state.
				spinnerCategory.setAdapter(new NothingSelectedSpinnerAdapter(dataAdapter, R.layout.contact_spinner_row_nothing_selected, act));
				
				spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
						
						if (position == 0)
						{
							new FetchSubCategoriesData().execute(Integer.parseInt(alCategoryDataMain.get(position).getCategory_id()));
						}
						else
						{
							// The selected position minus one gives the entity index. For example,
							// position 3 loads the sub categories of alCategoryDataMain.get(2).
							new FetchSubCategoriesData().execute(Integer.parseInt(alCategoryDataMain.get(position - 1).getCategory_id()));
						}
						
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
						
					}
					
				});
			}
			
		}catch(Exception e)
		{
			Log.e(C.TAG, "An exception was thrown", e);
		}
	}
	
	/**
	 * Get sub categories from database by category id
	 * 
	 * @return cursor for SubCategories table.
	 */
	private Cursor getSubCategoriesContentsCursor(int iCategoryID) {
		Cursor crsr = null;
		try {
			// The SQL is built by formatting, and Locale.US keeps the id's digits ASCII. Category
			// 7 gives "... where CategoryID = '7'". The column order ID, Name, CategoryID, Picture
			// matches getString(0) to getString(3) in FetchSubCategoriesData.
			crsr = db.rawQuery(String.format(Locale.US, "select %s ,%s ,%s ,%s from %s where %s = '%s'", "ID", "Name", "CategoryID", "Picture",
					C.SUBCATEGORIES_TABLE, "CategoryID", iCategoryID), null);
		} catch (Exception ex) {
			ex.getMessage();
		}
		return crsr;
	}
	
	/**
	 * Fill sub categories spinner
	 */
	public void setSubCategorySpinnerAdapter() {
		
		// 0. Define the ArrayList<String>
		alSubCategorynames = new ArrayList<String>();
		
		// 1. Copy all the sub category names from alSubCategoryDataMain to alSubCategorynames
		for (int i = 0; i < alSubCategoryDataMain.size(); i++) {
			// Names are copied in entity order, so index i matches alSubCategoryDataMain.get(i).
			alSubCategorynames.add(alSubCategoryDataMain.get(i).getSubCategory_Name());
		}
		
		// 2. Add the list of sub category names to adapter
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, R.layout.simple_spinner_item, alSubCategorynames);
		
		dataAdapter.setDropDownViewResource(R.layout.spinner_item);
		
		// A new adapter is set on every call, even for an empty list, so sub categories from a
		// previously chosen category never stay in the spinner.
		spinnerSubcategory.setAdapter(new NothingSelectedSpinnerAdapter(dataAdapter, R.layout.contact_spinner_row_nothing_selected, act));

	}
	
	/**
	 * Sends search advertisement to server
	 */
	private class SendSearchAdvData extends AsyncTask<String, Void, Integer> {
				
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and cancelable. It is kept in a field so that
			// onPostExecute can dismiss it.
			progress = ProgressDialog.show(act, getString(R.string.pleaseWait),"", true, true, null);
		}
		
		@Override
		protected Integer doInBackground(String... arg) {
			 
			// The code stays -1 if any step throws before a status is read. Because -1 is not 200,
			// onPostExecute reports it as an error.
			int code = -1;
			
			try {
				
				 MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); //request body sent to the server
				 entity.addPart("userid", new StringBody(arg[0], Charset.forName("utf-8")));
				 // The sub category id is taken from the spinner position minus one, read on the
				 // background thread when the task runs.
				 entity.addPart("subcatid", new StringBody(alSubCategoryDataMain.get(spinnerSubcategory.getSelectedItemPosition()-1).getSubCategory_id(), Charset.forName("utf-8")));
				 entity.addPart("keyword1", new StringBody(arg[1], Charset.forName("utf-8")));
				 entity.addPart("keyword2", new StringBody(arg[2], Charset.forName("utf-8")));
				 entity.addPart("keyword3", new StringBody(arg[3], Charset.forName("utf-8")));
				 entity.addPart("notif", new StringBody(arg[4], Charset.forName("utf-8")));
				 	
				 HttpClient httpclient = new DefaultHttpClient();//used for connection to server
				 HttpPost httppost = new HttpPost("http://search-service.example/cms/Services/frmPostPersonalSearch.aspx");
				 httppost.setEntity(entity);

		    	 // This blocking network call is on the background thread of doInBackground, not
		    	 // the main thread.
		    	 HttpResponse response = httpclient.execute(httppost); //send request and get response
		    	 
		    	 code = response.getStatusLine().getStatusCode();
		    	 
				// The body is read only for logging. Success is decided by the status code alone.
				String jsonresponse = HttpUtils.convertStreamToUTF8String(response.getEntity().getContent()); //get string
		        
		        Log.i(C.TAG, jsonresponse);
				
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}catch(Exception e){ e.printStackTrace();}
    		
			return code;
		 }
		
		 @Override
	     protected void onPostExecute(Integer statusCode) {
	      
			super.onPostExecute(statusCode);
			
			try{
				
				progress.dismiss();
				
				// Only HTTP 200 counts as success. For example, 500 or -1 shows the error alert
				// without a listener, so the user stays on the form.
				if(statusCode==HttpStatus.SC_OK)
					new Utility().alert(getString(R.string.uploading_done),act,onclick);
				else // error
					new Utility().alert(getString(R.string.uploading_error),act,null);
				
			}catch(Exception e){
				Log.e(C.TAG, "An exception was thrown", e);
			}
			  
		 }
		
	}
	
	/**
	 * Gets the sub categories async task
	 */
	private class FetchSubCategoriesData extends AsyncTask<Integer, Void, Void> {
			
		/**
		 * Each task instance builds its own list on the background thread and hands it to the
		 * fragment in onPostExecute on the main thread.
		 */
		ArrayList<SubCategory_Entity> alSubCategoryData = new ArrayList<SubCategory_Entity>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}
		
		@Override
		protected Void doInBackground(Integer... params) {

			try
			{				
				SubCategory_Entity cursorEntity;
				
				// params[0] is the category id that the category spinner listener passed in.
				Cursor crsr = getSubCategoriesContentsCursor(params[0]);
				
				crsr.moveToFirst();
				if (crsr != null)
				{
					while (!crsr.isAfterLast())
					{

						cursorEntity = new SubCategory_Entity();
						
						cursorEntity.setSubCategory_id(crsr.getString(0));
						cursorEntity.setSubCategory_Name(crsr.getString(1));
						cursorEntity.setCategory_id(crsr.getString(2));
						cursorEntity.setPhoto(crsr.getString(3));

						alSubCategoryData.add(cursorEntity);

						crsr.moveToNext();
					}

					crsr.close();
				}

			}catch(Exception e){}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {

			super.onPostExecute(v);

			// The fetched list, whether empty or not, replaces alSubCategoryDataMain and the
			// spinner is rebuilt from it.
			if (alSubCategoryData != null && alSubCategoryData.size() > 0)
			{
				alSubCategoryDataMain = alSubCategoryData;
				setSubCategorySpinnerAdapter();
			}else if (alSubCategoryData.size() == 0)
			{
				alSubCategoryDataMain = alSubCategoryData;
				setSubCategorySpinnerAdapter();
			}
		}
		
	}
	
	/**
	 * Get categories async task
	 */
	private class FetchCategoriesData extends AsyncTask<Void, Void, Void> {
			
			/**
			 * Filled on the background thread and read only in onPostExecute, after doInBackground
			 * has finished.
			 */
			ArrayList<Category_Entity> alCategoryData = new ArrayList<Category_Entity>();
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			
			}
			
			@Override
			protected Void doInBackground(Void... params) {

				try
				{
					
					Category_Entity cursorEntity;
					
					Cursor crsr = getCategoriesContentsCursor();
					
					crsr.moveToFirst();
					if (crsr != null)
					{
						while (!crsr.isAfterLast())
						{

							cursorEntity = new Category_Entity();

							cursorEntity.setCategory_id(crsr.getString(0));
							cursorEntity.setCategory_Name(crsr.getString(1));
							cursorEntity.setPhoto(crsr.getString(2));

							alCategoryData.add(cursorEntity);

							crsr.moveToNext();
						}

						crsr.close();
					}

				}catch(Exception e){}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void v) {
				
				super.onPostExecute(v);
				
				try
				{
					// When no categories are found, the spinner gets no adapter and no listener,
					// so no sub category task ever starts.
					if (alCategoryData != null && alCategoryData.size() > 0)
					{
						alCategoryDataMain = alCategoryData;
						
						setCategorySpinnerAdapter();
					}
					
				}catch(Exception e)
				{
					Log.e(C.TAG, "An exception was thrown", e);
				}
			}
		
	}
	
}
