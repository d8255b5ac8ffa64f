/*
 * Shows the sub-categories of one category, read from the local SQLite database, as an animated
 * list, and opens an advertisement list when a row is tapped. onCreateView reads CategoryID and
 * Name from the fragment arguments, wires the back button and the row click handler, and starts
 * FetchCompanySubCategoriesData. That task fills its own list from the cursor in doInBackground.
 * In onPostExecute it publishes the list to alSubCategoryDataMain and shows it through
 * SubCategoriesListAdapter wrapped in a swing-in animation adapter. Tapping a row hides the
 * fragment on top of MarketActivity's shared fragment stack and adds a Market_Advs fragment on top
 * of it.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.DatabaseHelper;
import com.zentenia.MarketActivity;
import com.zentenia.R;
import com.zentenia.entity.SubCategory_Entity;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

public class Market_SubCategories extends Fragment 
{
	View myFragmentView;
	/**
	 * Starts as an empty list and is replaced by the task's list only when that list has rows. The
	 * click handler indexes it by row position, which matches the adapter because both refer to
	 * the same list object.
	 */
	ArrayList<SubCategory_Entity> alSubCategoryDataMain;
	private String category_id;
	private String name;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	ListView lvList;
	private Activity act;
	private DisplayImageOptions options;
	private ProgressDialog progress = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		act = getActivity();
		myFragmentView = inflater.inflate(R.layout.market_subcategories, container, false);
		
		((RelativeLayout)myFragmentView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The header back area hands off to the activity's own back handling.
				act.onBackPressed();
			}});

		alSubCategoryDataMain = new ArrayList<SubCategory_Entity>();
		// Images are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per
		// pixel instead of 4.
		options = new DisplayImageOptions.Builder()
            .cacheInMemory()
            .cacheOnDisc()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
		
		lvList  = (ListView)myFragmentView.findViewById(R.id.lvList);  
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parentView, View childView, int pos, long id) 
			{
				// pos comes from the list view, so it is only valid once the adapter built from
				// this same list has been set.
				if(alSubCategoryDataMain!=null && alSubCategoryDataMain.get(pos)!=null)
				{
					Bundle data = new Bundle();
					data.putString("SubCategoryID", alSubCategoryDataMain.get(pos).getSubCategory_id());
					Market_Advs fragment = new Market_Advs();
					fragment.setArguments(data);
					
					// The current top fragment is hidden rather than replaced, so it stays alive
					// under the new one in the same container. The fragment added is the value
					// returned by push.
					Fragment f = MarketActivity.MFragmentStack.peek();
					FragmentTransaction ft=getFragmentManager().beginTransaction();
				 	if(f!=null)
				 		ft.hide(f);
				    	ft.add(R.id.simple_fragment, MarketActivity.MFragmentStack.push(fragment));
				 	ft.commit();
				}
				
            }
		});
		
		// The fragment must be created with an arguments bundle, because the bundle is read here
		// without a check.
		Bundle bundle = this.getArguments();
		category_id = bundle.getString("CategoryID");
		name = bundle.getString("Name");
		((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(name);
		
		dbHelper = new DatabaseHelper(act);
		// The db handle opened here is the one the cursor query uses later.
		db = dbHelper.getWritableDatabase();
		new FetchCompanySubCategoriesData().execute();
		
		return myFragmentView;
	}
	
	
	/**
	 * Returns null if the query throws, and the error is dropped. The caller then reads no rows.
	 */
	private Cursor getCompanySubCategoriesContentsCursor()
	{
		Cursor crsr = null;
		try
		{
			// With the placeholder bound to category_id, this reads as "select ID ,Name
			// ,CategoryID ,Picture from <table> where CategoryID = ? Order By LastChange Desc", so
			// the most recently changed rows come first.
			String sql = String.format(Locale.US,"select %s ,%s ,%s ,%s from %s where %s = ? Order By %s",
					"ID", "Name", "CategoryID" , "Picture", C.SUBCATEGORIES_TABLE, "CategoryID", "LastChange Desc");
			crsr = db.rawQuery(sql, new String[] { category_id });
		} 
		catch (Exception ex)
		{
			ex.getMessage();
		}
			
		return crsr;
	}
	//==========================GetDataAdapter========================//
	private class SubCategoriesListAdapter extends BaseAdapter {

		ArrayList<SubCategory_Entity> alSubCategoryData = null;
        public SubCategoriesListAdapter(ArrayList<SubCategory_Entity> alSubCategoryData) {    
            this.alSubCategoryData = alSubCategoryData;  
        }
   
        @Override
        public int getCount() {
            return alSubCategoryData.size();
        }
   
        @Override
        public Object getItem(int arg0) {
            return alSubCategoryData.get(arg0);
        }
   
        @Override
        public long getItemId(int arg0) {
            // Every item reports ID 0, so the list has no stable IDs.
            return 0;
        }
   
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            holder = new ViewHolder();
            
			// Each call inflates a fresh row and ignores convertView. The holder captured by the
			// image callbacks therefore belongs only to this row.
			convertView = LayoutInflater.from(act).inflate(R.layout.itemlisting, null);
			holder.tv_subcateg = (TextView) convertView.findViewById(R.id.tv_listing);
			holder.iv_subcateg = (ImageView) convertView.findViewById(R.id.iv_listing);
			holder.pd  = convertView.findViewById(R.id.screener_pd);	
			
			final SubCategory_Entity SubCategoryEntity = alSubCategoryData.get(position);
			
			// When the name is missing, the text keeps whatever the layout defines.
			if (SubCategoryEntity != null && SubCategoryEntity.getSubCategory_Name()!= null) 
				holder.tv_subcateg.setText(SubCategoryEntity.getSubCategory_Name());
				
			try
			{
				// Only the placeholder image is shown when there is no picture
				if (SubCategoryEntity == null || SubCategoryEntity.getPhoto() == null) 
					holder.iv_subcateg.setImageDrawable(getResources().getDrawable(R.drawable.nopic));
				else
					imageLoader.displayImage(act.getString(R.string.image_category_downloadurl) + SubCategoryEntity.getPhoto(), holder.iv_subcateg, options,
						new SimpleImageLoadingListener() {
							// The progress view is shown while the image downloads. Both the
							// failure and success callbacks hide it, and a failure also swaps in
							// the placeholder image.
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								holder.pd.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								holder.pd.setVisibility(View.GONE);
								holder.iv_subcateg.setImageDrawable(act.getResources().getDrawable(R.drawable.nopic));
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								holder.pd.setVisibility(View.GONE);
							}
						});
			}
			catch (Exception ex)
			{
				ex.getMessage();
			}
            return convertView;
        }
        
        class ViewHolder {
			private TextView tv_subcateg;
			private ImageView iv_subcateg;
			private View pd; 
        }
	}
		
	//==========================FetchData========================//
		private class FetchCompanySubCategoriesData  extends AsyncTask<Void, Void, Void> {

			/**
			 * Filled in doInBackground and handed to the fragment only in onPostExecute.
			 */
			ArrayList<SubCategory_Entity> alSubCategoryData = new ArrayList<SubCategory_Entity>();
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is indeterminate and cancelable, with no cancel listener. It is kept
				// in the progress field so onPostExecute can dismiss it.
				progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "", true, true, null);
			}
			@Override
			protected Void doInBackground(Void... params) 
			{
				try {
					// Fetching sub categories from local data base to "alSubCategoryData"
					Cursor crsr = getCompanySubCategoriesContentsCursor();
					if (crsr != null)
					{
						// Values are read by index in the select order: 0 ID, 1 Name, 2
						// CategoryID, 3 Picture. On an empty cursor, moveToFirst leaves it after
						// the last row, so the loop body never runs.
						crsr.moveToFirst();
						while (!crsr.isAfterLast())
						{
							SubCategory_Entity cursorEntity = new SubCategory_Entity();
							cursorEntity.setSubCategory_id(crsr.getString(0));
							cursorEntity.setSubCategory_Name(crsr.getString(1));
							cursorEntity.setCategory_id(crsr.getString(2));
							cursorEntity.setPhoto(crsr.getString(3));
							alSubCategoryData.add(cursorEntity);
							crsr.moveToNext();
						}
						crsr.close();
					}
				}
				catch (Exception e) {}
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				super.onPostExecute(v);
				progress.dismiss();
				
				// With no rows, only a toast is shown. No adapter is set and alSubCategoryDataMain
				// keeps its previous list.
				if (alSubCategoryData != null && alSubCategoryData.size() > 0)
				{
					alSubCategoryDataMain = alSubCategoryData;
					// In case there is Content in the list
					AnimationAdapter mAdapter = new SwingLeftInAnimationAdapter(new SubCategoriesListAdapter(alSubCategoryData));
					// The animation adapter is given the list view before it becomes that view's
					// adapter.
					mAdapter.setAbsListView(lvList);
					lvList.setAdapter(mAdapter);
				}
				else
					Utility.showToast(act, getString(R.string.nodata_found));
			}
		}
		
	}
