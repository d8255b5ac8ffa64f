/*
 * Builds the screen for posting a personal advertisement. It loads categories from the local
 * SQLite database in the background into a spinner, and lets the user attach up to four pictures
 * from the camera or the gallery. Tapping a picture slot reveals its chooser row. The chosen
 * source records which slot (1–4) it serves, and onActivityResult later decodes the returned image
 * into that slot's ImageView and bitmap field. Send validates the form, checks connectivity, then
 * SendAdvData posts every field plus Base64 PNG images as multipart form data; on success the
 * alert's listener recycles the bitmaps and navigates back.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.DatabaseHelper;
import com.zentenia.R;
import com.zentenia.entity.Category_Entity;
import com.zentenia.entity.SubCategory_Entity;
import com.zentenia.utility.BitmapUtils;
import com.zentenia.utility.HttpUtils;
import com.zentenia.utility.NothingSelectedSpinnerAdapter;
import com.zentenia.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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

public class AddAdvertisment extends Fragment implements View.OnClickListener{

	/**
	 * Cached in onCreateView and used by the background tasks, dialogs and alerts, so it is only
	 * valid while the fragment is attached.
	 */
	private Activity act;
	private View myFragmentView;
	/**
	 * The four picture slots, each both a preview and the tap target that reveals its ll_photoN
	 * chooser row.
	 */
	private ImageView camera1 = null,camera2 = null,camera3 = null,camera4 = null;
	private EditText txtPhno,txtEmail;
	private Switch swchwhatsapp;
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private final int TAKE_CAMERA_REQUEST = 1;
	private final int TAKE_GALLERY_REQUEST = 2;
	/**
	 * Decoded image per slot. Null means the slot is empty and its img part is left out of the
	 * upload; all non-null ones are recycled after a successful upload.
	 */
	public Bitmap bitmap1,bitmap2,bitmap3,bitmap4;
	/**
	 * Slot number (1–4) of the pending camera or gallery request. It is kept per source because
	 * the result arrives later in onActivityResult; 0 means no slot, which
	 * setSelectedImageAndImagepath ignores.
	 */
	private int imgClickMatchForGallery = 0,imgClickMatchForCamera = 0;
	private EditText tv_description = null;
	private Spinner spinnerCateogry;
	/**
	 * File the camera app writes the full photo to; it is deleted once its result has been
	 * handled.
	 */
	private Uri cameraTempUri;
	private TextView tv_rules;
	private ArrayList<String> alCategorynames = null, alSubCategorynames = null;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Same order as the spinner's names, so a spinner position maps back to a category entity.
	 */
	private ArrayList<Category_Entity> alCategoryDataMain = null;
	private ArrayList<SubCategory_Entity> alSubCategoryDataMain = null;
	/**
	 * Shown in SendAdvData.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		act = getActivity();
		myFragmentView = inflater.inflate(R.layout.addadvertisment, container, false);
		dbHelper = new DatabaseHelper(act);
		// Opened once per view creation and reused by every query in this fragment.
		db = dbHelper.getWritableDatabase();
		camera1 = (ImageView)myFragmentView.findViewById(R.id.camera1);
		camera2 = (ImageView)myFragmentView.findViewById(R.id.camera2);
		camera3 = (ImageView)myFragmentView.findViewById(R.id.camera3);
		camera4 = (ImageView)myFragmentView.findViewById(R.id.camera4);
		txtPhno = (EditText)myFragmentView.findViewById(R.id.txtPhno);
		txtEmail = (EditText)myFragmentView.findViewById(R.id.txtEmail);
		swchwhatsapp = (Switch)myFragmentView.findViewById(R.id.swchwhatsapp);

		// Must run after camera1–camera4 are assigned above, since it registers listeners on those
		// fields.
		setOnclickListeners();
		tv_description = (EditText)myFragmentView.findViewById(R.id.et_description);
		spinnerCateogry = (Spinner)myFragmentView.findViewById(R.id.category_spinner);
		((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.addadvertisment));

		/*---------------------------Handle back press---------------------------*/ 
		((RelativeLayout)myFragmentView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.onBackPressed();
			}
		});

		/*---------------------------Display rules---------------------------*/ 
		tv_rules = (TextView)myFragmentView.findViewById(R.id.et_rules);
		try {
			// Rules come from the index.html asset rendered as HTML; if the asset cannot be read,
			// the error is logged and the rules text stays as laid out.
			tv_rules.setText(Html.fromHtml(new Utility().readFile(act.getAssets().open("index.html"))));
		} catch (IOException e) {
			Log.e(C.TAG, "An exception was thrown", e);
		}

		/*--------------------------- Send click action---------------------------*/ 
		myFragmentView.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, each with its own alert. The
				// upload starts only when category, phone and description are all present and a
				// connection exists. Before categories load, the spinner has no adapter and
				// getSelectedItem returns null.
				if(spinnerCateogry.getSelectedItem() == null){
					new Utility().alert(getString(R.string.select_category), act, null);
				}else if(txtPhno.getText().toString().trim().equals("")){
					new Utility().alert(getString(R.string.phone_errmsg), act, null);
				}else if(tv_description.getText().toString().trim().equals("")){
					new Utility().alert(getString(R.string.description), act, null);
				}else if(Utility.isConnected(act)){
					new SendAdvData().execute();
				}else{
					Utility.showToast(act, getString(R.string.alert_need_internet_connection));
				}
			}
		});

		// fetch categories  			
		new FetchCategoriesData().execute();



		return myFragmentView;
	}

	/**
	 * Returns a cursor over the Phone column of the user table, or null if the query throws; the
	 * caller owns and must close it.
	 */
	private Cursor getContentsCursor() {
		Cursor crsr = null;
		try {
			String from[] ={ "Phone" };
			crsr = db.query(C.USER_TABLE, from, null, null, null, null, null);
		} catch (Exception ex) {
		}
		return crsr;
	}

	public void getUserPhone(){
	}

	/**
	 * Reads categories on a background thread into a local list and hands it to the UI thread in
	 * onPostExecute, so the spinner is only touched on the UI thread.
	 */
	private class FetchCategoriesData extends AsyncTask<Void, Void, Void>{

		ArrayList<Category_Entity> alCategoryData = new ArrayList<Category_Entity>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try{
				Cursor crsr = getCategoriesContentsCursor();
				Category_Entity cursorEntity = null;
				crsr.moveToFirst();
				if(crsr!=null){
					while(!crsr.isAfterLast()){
						cursorEntity = new Category_Entity();
						// Indexes follow the projection in getCategoriesContentsCursor: 0 ID, 1
						// Name, 2 Picture. An exception mid-loop leaves the rows read so far in
						// the list.
						cursorEntity.setCategory_id(crsr.getString(0));
						cursorEntity.setCategory_Name(crsr.getString(1));
						cursorEntity.setPhoto(crsr.getString(2));
						alCategoryData.add(cursorEntity);
						crsr.moveToNext();
					}
					crsr.close();
				}
			}catch(Exception ex){}
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			try{
				// An empty result leaves the spinner without an adapter, so send keeps showing the
				// select-category alert.
				if(alCategoryData!=null && alCategoryData.size()>0){ 
					alCategoryDataMain = alCategoryData;
					setCategorySpinnerAdapter();
				}
			}catch(Exception e){
				Log.e(C.TAG, "An exception was thrown", e);
			}
		}
	}

	/**
	 * Takes the category ID as its first parameter and loads that category's subcategories the
	 * same way FetchCategoriesData loads categories.
	 */
	private class FetchSubCategoriesData extends AsyncTask<Integer, Void, Void>{

		ArrayList<SubCategory_Entity> alSubCategoryData = new ArrayList<SubCategory_Entity>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Integer... params) {
			try{
				Cursor crsr = getSubCategoriesContentsCursor(params[0]);
				SubCategory_Entity cursorEntity = null;
				crsr.moveToFirst();
				if(crsr!=null){
					while(!crsr.isAfterLast()){
						cursorEntity = new SubCategory_Entity();
						// Indexes follow the select list in getSubCategoriesContentsCursor: 0 ID,
						// 1 Name, 2 CategoryID, 3 Picture.
						cursorEntity.setSubCategory_id(crsr.getString(0));
						cursorEntity.setSubCategory_Name(crsr.getString(1));
						cursorEntity.setCategory_id(crsr.getString(2));
						cursorEntity.setPhoto(crsr.getString(3));
						alSubCategoryData.add(cursorEntity);
						crsr.moveToNext();
					}
					crsr.close();
				}
			}catch(Exception ex){}
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Both branches publish the list, so an empty result also replaces the previous
			// subcategories.
			if(alSubCategoryData!=null && alSubCategoryData.size()>0){ 
				alSubCategoryDataMain = alSubCategoryData;
				setSubCategorySpinnerAdapter();
			}else if(alSubCategoryData.size() == 0){ 
				alSubCategoryDataMain = alSubCategoryData;
				setSubCategorySpinnerAdapter();
			}
		}
	}

	private Cursor getCategoriesContentsCursor() {
		Cursor crsr = null;
		try {
			String from[] ={ "ID","Name","Picture" };
			// Selects only rows whose CompanyID is -1, returning ID, Name and Picture in that
			// order; null is returned if the query throws.
			crsr = db.query(C.CATEGORIES_TABLE, from,"CompanyID = -1 ", null, null, null, null);
		} catch (Exception ex) {
			ex.getMessage();
		}
		return crsr;
	}

	/**
	 * Builds the names in the same order as alCategoryDataMain and wraps the adapter in
	 * NothingSelectedSpinnerAdapter. SendAdvData subtracts one from the selected position, which
	 * relies on that wrapper putting one placeholder row before the names.
	 */
	public void setCategorySpinnerAdapter(){
		try{
			alCategorynames = new ArrayList<String>();
			for (int i = 0; i < alCategoryDataMain.size(); i++) {
				alCategorynames.add(alCategoryDataMain.get(i).getCategory_Name());
			}
			
			if (alCategorynames != null && alCategorynames.size() > 0) {
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, R.layout.simple_spinner_item, alCategorynames);
				dataAdapter.setDropDownViewResource(R.layout.spinner_item);
				spinnerCateogry.setAdapter(new NothingSelectedSpinnerAdapter(dataAdapter, R.layout.contact_spinner_row_nothing_selected, act));
				spinnerCateogry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override public void onItemSelected(AdapterView<?> parentView, View selectedItemView,  int position, long id) {	}
					@Override public void onNothingSelected(AdapterView<?> parentView) {	}
				});
			}
		}catch(Exception e){
			Log.e(C.TAG, "An exception was thrown", e);
		}
	}


	private Cursor getSubCategoriesContentsCursor(int iCategoryID) {
		Cursor crsr = null;
		try {
			// For category 5 this yields "select ID ,Name ,CategoryID ,Picture from <table> where
			// CategoryID = '5'". Locale.US keeps the number in ASCII digits whatever the device
			// locale.
			String selquery = String.format(Locale.US, "select %s ,%s ,%s ,%s from %s where %s = '%s'", 
					"ID",
					"Name",
					"CategoryID",
					"Picture"
					, C.SUBCATEGORIES_TABLE,
					"CategoryID",iCategoryID);
			crsr =  db.rawQuery(selquery, null);
		} catch (Exception ex) {
			ex.getMessage();
		}
		return crsr;
	}

	public void setSubCategorySpinnerAdapter(){}

	/**
	 * Routes all twelve views (four slots, four camera buttons, four gallery buttons) to this
	 * fragment's onClick.
	 */
	private void setOnclickListeners(){
		camera1.setOnClickListener(this);
		camera2.setOnClickListener(this);
		camera3.setOnClickListener(this);
		camera4.setOnClickListener(this);
		myFragmentView.findViewById(R.id.iv_camera1).setOnClickListener(this);
		myFragmentView.findViewById(R.id.iv_camera2).setOnClickListener(this);
		myFragmentView.findViewById(R.id.iv_camera3).setOnClickListener(this);
		myFragmentView.findViewById(R.id.iv_camera4).setOnClickListener(this);
		myFragmentView.findViewById(R.id.iv_galary1).setOnClickListener(this);
		myFragmentView.findViewById(R.id.iv_galary2).setOnClickListener(this);
		myFragmentView.findViewById(R.id.iv_galary3).setOnClickListener(this);
		myFragmentView.findViewById(R.id.iv_galary4).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Same pattern for each slot N: tapping the slot shows ll_photoN. Choosing camera or
		// gallery hides it again, records N for that source, then launches the picker.
		switch (v.getId()) {
		case R.id.camera1:
			myFragmentView.findViewById(R.id.ll_photo1).setVisibility(View.VISIBLE);
			break;
		case R.id.iv_camera1:
			myFragmentView.findViewById(R.id.ll_photo1).setVisibility(View.GONE);
			imgClickMatchForCamera = 1;
			openCamera();
			break;
		case R.id.iv_galary1:
			myFragmentView.findViewById(R.id.ll_photo1).setVisibility(View.GONE);
			imgClickMatchForGallery = 1;
			openGallery();
			break;
		case R.id.camera2:
			myFragmentView.findViewById(R.id.ll_photo2).setVisibility(View.VISIBLE);
			break;
		case R.id.iv_camera2:
			myFragmentView.findViewById(R.id.ll_photo2).setVisibility(View.GONE);
			imgClickMatchForCamera = 2;
			openCamera();
			break;
		case R.id.iv_galary2:
			myFragmentView.findViewById(R.id.ll_photo2).setVisibility(View.GONE);
			imgClickMatchForGallery = 2;
			openGallery();
			break;
		case R.id.camera3:
			myFragmentView.findViewById(R.id.ll_photo3).setVisibility(View.VISIBLE);
			break;
		case R.id.iv_camera3:
			myFragmentView.findViewById(R.id.ll_photo3).setVisibility(View.GONE);
			imgClickMatchForCamera = 3;
			openCamera();
			break;
		case R.id.iv_galary3:
			myFragmentView.findViewById(R.id.ll_photo3).setVisibility(View.GONE);
			imgClickMatchForGallery = 3;
			openGallery();
			break;
		case R.id.camera4:
			myFragmentView.findViewById(R.id.ll_photo4).setVisibility(View.VISIBLE);
			break;
		case R.id.iv_camera4:
			myFragmentView.findViewById(R.id.ll_photo4).setVisibility(View.GONE);
			imgClickMatchForCamera = 4;
			openCamera();
			break;
		case R.id.iv_galary4:
			myFragmentView.findViewById(R.id.ll_photo4).setVisibility(View.GONE);
			imgClickMatchForGallery = 4;
			openGallery();
			break;

		default:
			break;
		}
	}


	/**
	 * Creates an empty temp file named with the "photo_" prefix and the default ".tmp" suffix in
	 * external storage. Its file URI goes in EXTRA_OUTPUT, so the camera writes the full image
	 * there rather than returning it in the intent. Any failure is printed and no activity is
	 * started.
	 */
	private void openCamera() {
		try{
			// Set before launching and reset at the top of onActivityResult, so it is true only
			// while a picker is open.
			C.blPhoto = true;
			File dir = Environment.getExternalStorageDirectory();
			File file = File.createTempFile("photo_", null, dir);
			cameraTempUri = Uri.fromFile(file);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,cameraTempUri);

			startActivityForResult(intent, TAKE_CAMERA_REQUEST);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * The picked image's content URI comes back through data.getData() in onActivityResult.
	 */
	private void openGallery() {
		C.blPhoto = true;
		String chooserTitle = "choose a picture";

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent,chooserTitle), TAKE_GALLERY_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap;
		Uri photoUri;
		// Reset for every result, including cancelled ones and request codes handled elsewhere.
		C.blPhoto = false;
		switch (requestCode){
		case TAKE_GALLERY_REQUEST:
			if(resultCode == Activity.RESULT_OK){
				photoUri = data.getData(); //returns content://... uri
				if(photoUri != null){
					try {
					    // Gallery images are decoded with 2 as BitmapUtils' third argument; camera
					    // images use 4.
					    bitmap = BitmapUtils.getBitmap(act, photoUri,  2);
					    setSelectedImageAndImagepath(imgClickMatchForGallery,bitmap,photoUri);
					} catch (Exception ex){
					    Log.e("DEBUG_TAG", "saveAvatar() with gallery picker failed.", ex);
					}
				}
			}
			break;
		case TAKE_CAMERA_REQUEST:
			if(resultCode == Activity.RESULT_OK){
				if(cameraTempUri != null){
					photoUri = cameraTempUri;
					bitmap = BitmapUtils.getBitmap(act, photoUri, 4);

					setSelectedImageAndImagepath(imgClickMatchForCamera,bitmap,photoUri);
				}
			}
			// Runs whether the capture succeeded or was cancelled; on success the bitmap is
			// already in memory, so the file is no longer needed.
			if(cameraTempUri != null)
				new File(cameraTempUri.getPath()).delete();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Maps the slot number to its preview and bitmap field; any other value, including 0, changes
	 * nothing.
	 */
	private void setSelectedImageAndImagepath(int selectedImage, Bitmap pic, Uri photoUri) {
		switch (selectedImage) {
		case 1:
			camera1.setImageBitmap(pic);
			bitmap1 = pic;
			break;
		case 2:
			camera2.setImageBitmap(pic);
			bitmap2 = pic;
			break;
		case 3:
			camera3.setImageBitmap(pic);
			bitmap3 = pic;
			break;
		case 4:
			camera4.setImageBitmap(pic);
			bitmap4 = pic;
			break;
		default:
			break;
		}
	}

	//post data
	private class SendAdvData extends AsyncTask<Void, Void, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and cancelable, and onPostExecute dismisses it whatever
			// the outcome.
			progress = ProgressDialog.show(act,getString(R.string.pleaseWait), "", true, true, null);
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 if anything throws, including OutOfMemoryError while encoding images, so
			// onPostExecute shows the error alert.
			int reslt = -1;
			try{
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// The device's ANDROID_ID is sent as the user id.
				String android_id = Secure.getString(act.getContentResolver(), Secure.ANDROID_ID); 
				entity.addPart("userid", new StringBody(android_id, Charset.forName("utf-8")));
				// Subtracts one to skip the placeholder row, e.g. spinner position 3 picks
				// alCategoryDataMain index 2.
				entity.addPart("catid", new StringBody(alCategoryDataMain.get(spinnerCateogry.getSelectedItemPosition() - 1).getCategory_id(), Charset.forName("utf-8")));
				entity.addPart("desc", new StringBody(tv_description.getText().toString(), Charset.forName("utf-8")));
				entity.addPart("tel", new StringBody(txtPhno.getText().toString().trim(), Charset.forName("utf-8")));
				// Price, days and name are fixed values rather than form input.
				entity.addPart("price", new StringBody("1", Charset.forName("utf-8")));
				entity.addPart("days", new StringBody("1", Charset.forName("utf-8")));
				entity.addPart("email", new StringBody(txtEmail.getText().toString().trim(), Charset.forName("utf-8")));
				entity.addPart("name", new StringBody("no name", Charset.forName("utf-8")));
				if(swchwhatsapp.isChecked()){
					entity.addPart("whatsapp", new StringBody("1", Charset.forName("utf-8")));
				}else{
					entity.addPart("whatsapp", new StringBody("0", Charset.forName("utf-8")));
				}
				// Each filled slot is compressed to PNG (lossless, so the quality value has no
				// effect), Base64-encoded with line breaks and sent as a UTF-8 text part
				// img1–img4; empty slots send no part.
				if(bitmap1!=null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap1.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					entity.addPart("img1", new StringBody(Base64.encodeToString(byteArray, Base64.DEFAULT), Charset.forName("utf-8")));
					stream.close();
				}
				if(bitmap2!=null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap2.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					entity.addPart("img2", new StringBody(Base64.encodeToString(byteArray, Base64.DEFAULT), Charset.forName("utf-8")));
					stream.close();
				}
				if(bitmap3!=null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap3.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					entity.addPart("img3", new StringBody(Base64.encodeToString(byteArray, Base64.DEFAULT), Charset.forName("utf-8")));
					stream.close();
				}
				if(bitmap4!=null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap4.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					entity.addPart("img4", new StringBody(Base64.encodeToString(byteArray, Base64.DEFAULT), Charset.forName("utf-8")));
					stream.close();
				}
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://ads-portal.example/cms/Services/frmPostPersonalAdsAndroid.aspx");
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				// The HTTP status becomes the task result; the body is then read and logged, and
				// the connection manager is shut down.
				reslt = response.getStatusLine().getStatusCode();

				String responseString = HttpUtils.convertStreamToUTF8String(response.getEntity().getContent());
				httpclient.getConnectionManager().shutdown();
				Log.i(C.TAG, responseString);
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reslt;
		}
		@Override
		protected void onPostExecute(Integer statusCode) {
			super.onPostExecute(statusCode);
			try{
				progress.dismiss();
				// Only status 200 counts as success, and only the success alert gets the listener
				// that clears the bitmaps and leaves the screen.
				if(statusCode == HttpStatus.SC_OK){
					new Utility().alert(getString(R.string.uploading_done), act,onclick);
				}else{
					new Utility().alert(getString(R.string.uploading_error), act,null);
				}
			}catch(Exception e){
				Log.e(C.TAG, "An exception was thrown", e);
			}
		}
	}
	
	/**
	 * Recycles every attached bitmap before navigating back. Recycled bitmaps cannot be drawn
	 * again, so this must only run when the screen is being left.
	 */
	DialogInterface.OnClickListener onclick  = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(bitmap1!=null){
				bitmap1.recycle();
			}
			if(bitmap2!=null){
				bitmap2.recycle();
			}
			if(bitmap3!=null){
				bitmap3.recycle();
			}
			if(bitmap4!=null){
				bitmap4.recycle();
			}
			
			act.onBackPressed();
		}
	};

}
