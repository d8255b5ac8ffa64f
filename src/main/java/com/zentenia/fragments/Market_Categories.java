/*
 * Shows the locally stored categories of one company, whose id and name arrive as the "CompanyID"
 * and "Name" arguments. onCreateView inflates the layout, and setDefaultBehaviour wires the back
 * and info buttons, reads the arguments, opens the database and starts FetchCompanyCategoriesData.
 * That task refreshes the company's categories through ContentUpdater, reads them back with
 * getCompanyCategoriesContentsCursor into a list, and then gives the list to CategoriesListAdapter
 * inside a swing-in animation adapter. Tapping a row or the info button hides the current top of
 * MarketActivity.MFragmentStack and adds a new fragment that is pushed onto that shared stack, so
 * the stack and the fragment container stay in the same order.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.MarketActivity;
import com.zentenia.R;
import com.zentenia.entity.Category_Entity;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/*
 * Market_Categories: Show the categories of a company
 *       and open the SubCategories fragment
 *       
 */

public class Market_Categories extends Fragment{
	/** ProgressDialog type instance to define global */
	private ProgressDialog progress = null;
	/** ListView instance to define global */
	ListView lvList;
	/** ArrayList<Category_Entity> instance to define global */
	ArrayList<Category_Entity> alCategoryDataMain;
	/** Activity instance to define global */
	private Activity act;
	/** View instance to define global */
	View myFragmentView;
	/** String company_id, name instance to define global */
	private String company_id=null, name;
	/**
	 * Built in the task's onPreExecute with the database handle opened there, so the background
	 * step can refresh categories before they are read.
	 */
	private ContentUpdater updater;
	/** SQLiteDatabase type db instance to define global */
	private SQLiteDatabase db;
	/** DatabaseHelper type dbHelper instance to define global */
	private DatabaseHelper dbHelper;
	/** ImageLoader instance to define global */
	ImageLoader imageLoader = ImageLoader.getInstance(); 
	/**DisplayImageOptions instance define*/  
	private DisplayImageOptions options; 


	/**
	 * Fragments are re-created by the framework through a public no-argument constructor, so all
	 * input comes through setArguments instead.
	 */
	public Market_Categories() {
	}

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Cached because the click listeners, the task and the adapter all need a Context after
		// this method returns.
		act = getActivity();
		
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		myFragmentView = inflater.inflate(R.layout.market_categories, container, false);
		
		setDefaultBehaviour();
		
		return myFragmentView;
	}// End of onCreateView.

	/**
	 * setDefaultBehaviour method to use for set default beheviour.
	 */
	private void setDefaultBehaviour() {
		
		((RelativeLayout) myFragmentView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Back navigation is left to the activity, which decides how to pop its fragment
				// stack.
				act.onBackPressed();
			}
		});
		
		((Button) myFragmentView.findViewById(R.id.btnInfo)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			    	Bundle data = new Bundle();//Use bundle to pass data
				    data.putString("CompanyID", company_id);//put string to pass with a key value
				    data.putString("Name", name);
				    Fragment fragment = new Market_Info();//get object of desired class
				    fragment.setArguments(data);//pass data to this particular fragment
				    // The current top fragment is hidden rather than removed, so it keeps its
				    // state and can be shown again when the new one is popped.
				    Fragment f=MarketActivity.MFragmentStack.peek();
				    FragmentTransaction ft = getFragmentManager().beginTransaction();//enable fragment transaction
				    if(f!=null)
				    ft.hide(f);
				    // The new fragment is added to the container and recorded on the shared stack
				    // in the same step.
				    ft.add(R.id.simple_fragment,MarketActivity.MFragmentStack.push(fragment));//add fragment to fragmant holder and store it in a stack
				    ft.commit();//terminate fragment transaction
			}
		});

		// RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory; memory and disk
		// caching avoid downloading again when rows are rebuilt.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// Initializing ArrayList<Category_Entity> of Category_Entity type
		alCategoryDataMain = new ArrayList<Category_Entity>();

		// Row views come from CategoriesListAdapter, which is set only after the task finds data.
		lvList = (ListView) myFragmentView.findViewById(R.id.lvList);
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {

				// The list starts empty and is replaced in onPostExecute only when rows were read,
				// so position indexes the same list the adapter shows.
				if (alCategoryDataMain != null) { // Check ArrayList is not null.

					if (alCategoryDataMain.get(position) != null) {

					
						Bundle data = new Bundle();//Use bundle to pass data
					    // The chosen category's id and name are passed under the keys the
					    // sub-category fragment is given.
					    data.putString("CategoryID", alCategoryDataMain.get(position).getCategory_id());//put string to pass with a key value
					    data.putString("Name", alCategoryDataMain.get(position).getCategory_Name());
					    Fragment fragment = new Market_SubCategories();//get object of desired class
					    fragment.setArguments(data);//pass data to this particular fragment
					    Fragment f=MarketActivity.MFragmentStack.peek();
					    FragmentTransaction ft = getFragmentManager().beginTransaction();//enable fragment transaction
					    if(f!=null)
					    ft.hide(f);
					    ft.add(R.id.simple_fragment,MarketActivity.MFragmentStack.push(fragment));//add fragment to fragmant holder and store it in a stack
					    ft.commit();//terminate fragment transaction

					}
				}
			}
		});

		// Callers must supply arguments with CompanyID and Name; the bundle is read without a null
		// check.
		Bundle bundle = this.getArguments();

				
		company_id=bundle.getString("CompanyID");
		
		name=bundle.getString("Name");
		
		((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(name);
		
		
		// This handle is used by getCompanyCategoriesContentsCursor; onPreExecute opens the
		// database again before building the updater.
		dbHelper = new DatabaseHelper(act);
		db = dbHelper.getWritableDatabase();
		// The task runs onPreExecute, then doInBackground, then onPostExecute, which fills the
		// list or shows a toast.
		new FetchCompanyCategoriesData().execute(); //Calling class which extends AsyncTask

	}// End of setDefaultBehaviour.


	/**
	 * FetchCompanyCategoriesData Class which extends AsyncTask to run AsyncTask in background.
	 * 
	 *
	 */

	private class FetchCompanyCategoriesData extends AsyncTask<Void, Void, Void> {

		// Initializing ArrayList<Category_Entity> alCategoryData as an empty list
		ArrayList<Category_Entity> alCategoryData = new ArrayList<Category_Entity>();

		/**
		 * Shows an indeterminate, cancelable progress dialog that onPostExecute dismisses after
		 * the data step finishes.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			db = dbHelper.getWritableDatabase();
			updater = new ContentUpdater(act, db);
			progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "", true, true, null);
			
		} // End of onPreExecute.

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// The refresh runs before the read so the list reflects what the updater stored;
				// an exception here skips the read too, leaving the list empty and leading to the
				// "no data" toast.
				updater.updateCompanyCategories(company_id);
				
				// Column indices below follow the projection order in
				// getCompanyCategoriesContentsCursor: 0 ID, 1 Name, 2 CompanyID, 3 Picture;
				// changing one needs the other changed.
				Cursor crsr = getCompanyCategoriesContentsCursor(); // Getting Category_Entity cursor 
				if (crsr != null) { // Check Category_Entity cursor is not null
					// On an empty result moveToFirst leaves the cursor after the last row, so the
					// loop body never runs and the list stays empty.
					crsr.moveToFirst(); // Moving Category_Entity cursor to first row

					while (!crsr.isAfterLast()) {

						// Create a Category_Entity for the current cursor row
						Category_Entity cursorEntity = new Category_Entity();
						cursorEntity.setCategory_id(crsr.getString(0));//Storing Category id data into  cursorEntity
						cursorEntity.setCategory_Name(crsr.getString(1));//Storing Category Name data into  cursorEntity
						cursorEntity.setCompany_id(crsr.getString(2));
						cursorEntity.setPhoto(crsr.getString(3));

						// Adding cursorEntity to ArrayList<Category_Entity> object 
						alCategoryData.add(cursorEntity);
						// Moving Category_Entity cursor to next row
						crsr.moveToNext();
					}
					crsr.close(); // Closing cursor.
				}

			} catch (Exception e) {

			}// End of catch.

			// Results are kept in the task's own list field rather than returned, and
			// onPostExecute reads them from there.
			return null;
		} // End of doInBackground.

		/*
		 * onPostExecute : this function will be called after 
		 * execution of doInBackground Function
		 */
		@Override
		protected void onPostExecute(Void v) {

			super.onPostExecute(v);
			progress.dismiss(); // Dismisssing progress dialog.

			// The list is initialized at declaration and never set to null, so in practice the
			// size decides between showing rows and the toast.
			if (alCategoryData != null && alCategoryData.size() > 0) { // Check arrayList is not null and not empty.

				// Pointing the fragment's list at the same object makes item clicks look up
				// exactly the rows the adapter displays.
				alCategoryDataMain = alCategoryData;
				AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(new CategoriesListAdapter(alCategoryData));
				// The animation adapter needs the list view to drive its per-row swing-in before
				// it becomes the list's adapter.
				animAdapter.setAbsListView(lvList);
				lvList.setAdapter(animAdapter);

			} else {

				Utility.showToast(act, getString(R.string.nodata_found));

			} // End of else.

		}// End of onPostExecute.

	}// End of FetchCompanyCategoriesData.

	/**
	 * CategoriesListAdapter is custom array list adapter 
	 * class extends BaseAdapter
	 * 
	 *
	 */

	private class CategoriesListAdapter extends BaseAdapter {

		// define ArrayList<Category_Entity> type instance
		ArrayList<Category_Entity> alCategoryData = null;
		
		/*
		 * CategoriesListAdapter passes ArrayList<Category_Entity> 
		 * type as parameter
		 */
		public CategoriesListAdapter(ArrayList<Category_Entity> alCategoryData) {

			// Keeps a reference to the caller's list, not a copy.
			this.alCategoryData = alCategoryData;
		} // End of CategoriesListAdapter.

		@Override
		public int getCount() {

			return alCategoryData.size();
		} // End of getCount.

		@Override
		public Object getItem(int position) {

			return alCategoryData.get(position);
		} // End of getItem.

		@Override
		public long getItemId(int position) {

			return 0;
		} // End of getItemId.

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Each call inflates a new row and a new holder; the holder is final so the
			// image-loading callbacks below can reach this row's spinner and image.
			final ViewHolder holder = new ViewHolder();
			View view = null;
			
			view = LayoutInflater.from(act).inflate(R.layout.itemlisting, null);
			holder.tv_categ = (TextView) view.findViewById(R.id.tv_listing);
			holder.iv_categ = (ImageView) view.findViewById(R.id.iv_listing);
			
			holder.pd = view.findViewById(R.id.screener_pd);
			
			// A null entry gets no text and falls through to the placeholder image below.
			Category_Entity CategoryEntity = alCategoryData.get(position);
			
			if (CategoryEntity != null) {

				if (CategoryEntity.getCategory_Name() != null)
					holder.tv_categ.setText(CategoryEntity.getCategory_Name());
				
			}
			
			try {
				if (CategoryEntity!=null && CategoryEntity.getPhoto() != null){
				
				// The download URL is the category base string from resources with the Picture
				// value appended and no separator inserted, e.g. a Picture of cat1.png is added
				// directly after the base.
				imageLoader.displayImage(act.getString(R.string.image_category_downloadurl) + CategoryEntity.getPhoto(), holder.iv_categ, options,
	                    new SimpleImageLoadingListener() {
	                        @Override
	                        public void onLoadingStarted(String imageUri, View view) {
	             	           
	                        	// The spinner shows while loading and is hidden again on both
	                        	// failure and completion.
	                        	holder.pd.setVisibility(View.VISIBLE);
	                        }
	
	                        @Override
	                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	                        	holder.pd.setVisibility(View.GONE);
	                        	// A failed download swaps in the nopic placeholder instead of
	                        	// leaving the view empty.
	                        	holder.iv_categ.setImageDrawable(act.getResources().getDrawable(R.drawable.nopic));
	                        }
	
	                        @Override
	                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	                        	holder.pd.setVisibility(View.GONE);
	                        
	                        }
	                    });
				}
				else{
					// Rows with no Picture value show the placeholder without starting a download.
					holder.iv_categ.setImageDrawable(getResources().getDrawable(R.drawable.nopic));
				}
			} catch (Exception e) {
				e.getMessage();
			}
			
			// Return view instance
			return view;
			
		} // End of getView.
		
		class ViewHolder {

			private TextView tv_categ;
			private ImageView iv_categ;
			private View pd;

		}// End of ViewHolder.
		
	} // End of CategoriesListAdapter.

	/**
	 * getCompanyCategoriesContentsCursor to get data from 
	 * `Categories` table in the table
	 * @return Cursor
	 */	
	private Cursor getCompanyCategoriesContentsCursor() {

		// Stays null if the query throws; doInBackground checks for null before reading.
		Cursor crsr = null;	
		
		try {

			String[] from = new String[] { "ID", "Name", "CompanyID", "Picture" };
			// The company id is bound to the ? placeholder, and rows are sorted by LastChange
			// newest first.
			crsr =  db.query(C.CATEGORIES_TABLE,from,"CompanyID = ?",new String[] { company_id }, null, null,"LastChange Desc"); // Getting data from `Categories` table
			
		} catch (Exception e) {

			e.getMessage();
		} // End of catch.
		return crsr;
		
	}// End of getCompanyCategoriesContentsCursor Function.

}// End of Category Fragment class.
