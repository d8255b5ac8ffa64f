/*
 * Shows special-offer advertisements in a horizontal Gallery and opens a detail panel when one is
 * tapped. On creation it opens the database, builds a ContentUpdater and runs
 * FetchSpecialOfferAdvertismentData. That task hands the current list and the paging bound maxid
 * to the updater, then reads every local Market_Ads row with Offer=1, joined to its company. It
 * replaces alAdvertismentDataMain with those rows and binds a new SpecialOfferAdapter. Selecting
 * the last item can start another fetch, and blMore stops this once a fetch returns no rows.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.R;
import com.zentenia.SpecialOffersActivity;
import com.zentenia.UILApplication;
import com.zentenia.entity.Advertisement_Entity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class SpecialOffer_Advs extends Fragment{


    private Activity act;

    View myFragmentView;
    Gallery gallery;
     private SQLiteDatabase db;
     private ContentUpdater updater;
     private DatabaseHelper dbHelper;
     private DisplayImageOptions options;
     private ProgressDialog progress = null;
     /**
      * Paging bound passed as the second argument to updateMarket_OfferAdvertisementData; after
      * each fetch that returns rows it becomes the id of the last row read, and the last-item
      * listener also sets it before starting a fetch.
      */
     private String maxid = "99999999";
     View view;
     ArrayList<Advertisement_Entity> alAdvertismentDataMain;
     ImageLoader imageLoader = ImageLoader.getInstance();
     /**
      * Cleared when a fetch ends with no rows; the shown code never sets it back to true, so no
      * further paging fetch starts after that.
      */
     boolean blMore = true;

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

          myFragmentView = inflater.inflate(R.layout.specialoffers, container, false);
          act = getActivity();
          ((TextView)myFragmentView.findViewById(R.id.tv_header)).setText(getString(R.string.specialoffer));
          ((RelativeLayout)myFragmentView.findViewById(R.id.lnBack)).setVisibility(View.INVISIBLE);

          options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

          alAdvertismentDataMain = new ArrayList<Advertisement_Entity>();
          view = myFragmentView.findViewById(R.id.screener_pd);
          gallery = (Gallery) myFragmentView.findViewById(R.id.gallery);
          gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                    try {
                        // get(position) throws when the list is shorter than position; the catch
                        // below logs this and nothing opens.
                        if (alAdvertismentDataMain != null && alAdvertismentDataMain.get(position) != null) {
                            Advertisement_Entity entity = alAdvertismentDataMain.get(position);
                            Bundle data = new Bundle();
                            data.putInt("addOne", 1);
                            data.putInt("type", 1);
                            data.putString("from", "offer");
                            ((UILApplication) act.getApplication()).setSpecialOfferAdvertisement_Entity(entity);
                            Fragment panel = new Market_Offer_Adv();
                            panel.setArguments(data);
                            Fragment shown = SpecialOffersActivity.SOFragmentStack.peek();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            // The current panel is hidden rather than removed, so it stays in the
                            // fragment manager while the detail panel is on top.
                            if (shown != null) ft.hide(shown);
                            ft.add(R.id.simple_fragment, SpecialOffersActivity.SOFragmentStack.push(panel));
                            ft.commit();
                        }
                    }catch(Exception e){
                    Log.e(C.TAG, "An exception was thrown", e);
                    }
               }
          });

          gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
          {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {

                     // Paging starts only on the last item and only when more than ten are loaded;
                     // with 12 items, selecting position 11 sets maxid to that item's id and
                     // fetches, but with 10 items selecting position 9 does nothing because 10 is
                     // not greater than 10.
                     if(pos==alAdvertismentDataMain.size()-1){
                          if(alAdvertismentDataMain.size()>10 && blMore){

                               maxid = alAdvertismentDataMain.get(pos).getId();
                               new FetchSpecialOfferAdvertismentData().execute();

                          }
                     }
                }

               @Override
               public void onNothingSelected(AdapterView<?> parent) {

               }

            });


          // db and updater must exist before the fetch below runs, since the task uses both.
          dbHelper = new DatabaseHelper(act);
          db = dbHelper.getWritableDatabase();
          updater = new ContentUpdater(act, db);
          new FetchSpecialOfferAdvertismentData().execute();
          return myFragmentView;
     }

     /**
      * Returns every offer row, newest LastChange first, or null if the query throws. It has no
      * limit and does not use maxid, so each fetch reads the whole local table. The 21 selected
      * columns, indexes 0 to 20, must stay in the order that doInBackground reads them.
      */
     private android.database.Cursor getSpecialOfferAdvertismentContentsCursor() {
          android.database.Cursor crsr = null;
          try {
               crsr = db.rawQuery("Select Market_Ads.ID,Market_Ads.CategoryID ," +
                       "Market_Ads.SubCategoryID ," +
                       "Market_Ads.CompanyID ," +
                       "Market_Ads.Price ," +
                       "Market_Ads.Description ," +
                       "Market_Ads.EntryDate ," +
                       "Market_Ads.LastChange ," +
                       "Market_Ads.File_Name1 ," +
                       "Market_Ads.File_Name2 ," +
                       "Market_Ads.File_Name3 ," +
                       "Market_Ads.File_Name4," +
                       "Companies.Logo ," +
                       "Companies.Phone ," +
                       "Companies.Email ," +
                       "Companies.Website ," +
                       "Companies.Twitter ," +
                       "Companies.Facebook ," +
                       "Companies.Instegram ," +
                       "Companies.Latitude ," +
                       "Companies.Longitude " +
                       "from Market_Ads INNER JOIN Companies ON Market_Ads.CompanyID =Companies.ID " +
                       "where Market_Ads.Offer=1 Order By  Market_Ads.LastChange Desc ", null);
          } catch (Exception ex) {
               ex.printStackTrace();
          }
          return crsr;
     }

     /**
      * Keeps the list it is given by reference, so it reads alAdvertismentDataMain directly rather
      * than a copy.
      */
     private class SpecialOfferAdapter extends BaseAdapter
     {
          ArrayList<Advertisement_Entity> alAdvertisementData = null ;

          public SpecialOfferAdapter(ArrayList<Advertisement_Entity> alAdvertisementData2)
          {
               alAdvertisementData =alAdvertisementData2 ;
          }

          @Override
          public int getCount()
          {
               return alAdvertisementData.size();
          }

          @Override
          public Object getItem(int position)
          {
               return alAdvertisementData.get(position);
          }

          @Override
          public long getItemId(int position)
          {
               // Every item reports id 0; the click and selection listeners work from position
               // instead.
               return 0;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent)
          {
               final ViewHolder holder;
               // A recycled row reuses the views found earlier through its ViewHolder tag, so
               // findViewById runs only when a row is first inflated.
               if(convertView==null){

                    holder=new ViewHolder();
                    convertView= LayoutInflater.from(act).inflate(R.layout.specialoffer_adv, null);
                    holder.tv_adv = (TextView)convertView.findViewById(R.id.tv_adv);
                    holder.iv_adv = (ImageView)convertView.findViewById(R.id.iv_adv);
                    holder.pd = convertView.findViewById(R.id.screener_pd);
                    convertView.setTag(holder);

               }else{
                    holder=(ViewHolder)convertView.getTag();
               }

               String filename = null;

               if(alAdvertisementData.get(position) != null && alAdvertisementData.get(position).getDescription()!= null ){

                    String advt = alAdvertisementData.get(position).getDescription();
                    // Only the first line of the description is shown; "Sale\nDetails" becomes
                    // "Sale".
                    if(advt.contains("\n")) {

                        advt = advt.substring(0, advt.indexOf("\n"));
                    }
                    holder.tv_adv.setText(advt);
               }

               // The first non-null of the four file names is used as the thumbnail; if all four
               // are null, no image request is made for this row.
               if(alAdvertisementData.get(position) != null && alAdvertisementData.get(position).getFile_name1()!= null ){
                    filename= alAdvertisementData.get(position).getFile_name1();
               }else if(alAdvertisementData.get(position) != null && alAdvertisementData.get(position).getFile_name2()!= null ){
                    filename= alAdvertisementData.get(position).getFile_name2();
               }else if(alAdvertisementData.get(position) != null && alAdvertisementData.get(position).getFile_name3()!= null ){
                    filename= alAdvertisementData.get(position).getFile_name3();
               }else if(alAdvertisementData.get(position) != null && alAdvertisementData.get(position).getFile_name4()!= null ){
                    filename= alAdvertisementData.get(position).getFile_name4();
               }

               if(filename!=null){

                    try {

                         // The URL is the market image base string, then the ad id, "/" and the
                         // file name; id "42" with "a.jpg" gives the base followed by "42/a.jpg".
                         imageLoader.displayImage( act.getString(R.string.image_market_advertisment_url) + alAdvertisementData.get(position).getId() + "/" + filename,
                                 holder.iv_adv, options,new SimpleImageLoadingListener(){

                              @Override
                              public void onLoadingStarted(String imageUri, View view) {
                                   holder.pd.setVisibility(View.VISIBLE);
                              }



                              @Override
                              public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                   // On failure the spinner is hidden and the nopic drawable is
                                   // shown in place of the image.
                                   holder.pd.setVisibility(View.GONE);
                                   holder.iv_adv.setImageDrawable(act.getResources().getDrawable(R.drawable.nopic));
                              }



                              @Override
                              public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                   holder.pd.setVisibility(View.GONE);
                              }

                         });

                    }catch(Exception e){e.getMessage();}
               }
               return convertView;

          }

          class ViewHolder{
               private TextView tv_adv;
               private ImageView iv_adv;
               private View pd;
          }
     }

     private class FetchSpecialOfferAdvertismentData extends AsyncTask<Void, Void, Void >
     {

          /**
           * Rows read from the local database in this run; onPostExecute copies them into the main
           * list.
           */
          ArrayList<Advertisement_Entity> alAdverstismentData = new ArrayList<Advertisement_Entity>() ;
          /**
           * Copy of the current main list typed as Object, in the form the updater's last
           * parameter takes.
           */
          private ArrayList<Object> alAdverstismentData2= new ArrayList<Object>();

          @Override
          protected void onPreExecute()
          {
               super.onPreExecute();
               progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "" , true, true, null);
          }

          @Override
          protected Void doInBackground(Void... params)
          {

             try {

                 alAdverstismentData2.addAll(alAdvertismentDataMain);
                 // A page that is non-null and empty ends the run before the local read, so
                 // alAdverstismentData stays empty and onPostExecute clears blMore. An exception
                 // also ends the run this way. A null page falls through to the local read.
                 ArrayList<Advertisement_Entity> page = updater.updateMarket_OfferAdvertisementData("-1", maxid, 1, false, alAdverstismentData2);
                 // A download that answered with no rows is the end: return before the local read.
                 if (page != null && page.isEmpty())
                      return null;
             }catch(Exception e){
                 return null;
             }

             try {
                  android.database.Cursor crsr = getSpecialOfferAdvertismentContentsCursor();
                  if (crsr != null) {
                       // On an empty cursor isAfterLast is already true after this call, so the
                       // loop body never runs.
                       crsr.moveToFirst();
                       Advertisement_Entity cursorEntity;
                       while (!crsr.isAfterLast()) {
                            cursorEntity = new Advertisement_Entity();
                            cursorEntity.setId(crsr.getString(0));
                            cursorEntity.setCategory_id(crsr.getString(1));
                            cursorEntity.setSubCategory_id(crsr.getString(2));
                            cursorEntity.setCompany_id(crsr.getString(3));
                            cursorEntity.setPrice(crsr.getString(4));
                            cursorEntity.setDescription(crsr.getString(5));
                            cursorEntity.setEntry_Date(crsr.getString(6));
                            cursorEntity.setLastChange(crsr.getString(7));
                            cursorEntity.setFile_name1(crsr.getString(8));
                            cursorEntity.setFile_name2(crsr.getString(9));
                            cursorEntity.setFile_name3(crsr.getString(10));
                            cursorEntity.setFile_name4(crsr.getString(11));
                            cursorEntity.setSmallLogo(crsr.getString(12));
                            cursorEntity.setPhone(crsr.getString(13));
                            cursorEntity.setEmail(crsr.getString(14));
                            cursorEntity.setWebsite(crsr.getString(15));
                            cursorEntity.setTwitter(crsr.getString(16));
                            cursorEntity.setFacebook(crsr.getString(17));
                            cursorEntity.setInstegram(crsr.getString(18));
                            cursorEntity.setLatitude(crsr.getString(19));
                            cursorEntity.setLongitude(crsr.getString(20));
                            alAdverstismentData.add(cursorEntity);
                            crsr.moveToNext();
                       }
                       // The cursor is closed only after the loop finishes without an exception.
                       crsr.close();
                  }
             }catch(Exception e){}


               return null;
          }
          @Override
          protected void onPostExecute(Void v)
          {
               super.onPostExecute(v);
               progress.dismiss();

               // No rows means there is nothing more to page through, so later last-item
               // selections stop fetching.
               if(alAdverstismentData.size()==0){
                    blMore = false;
               }

               if(alAdverstismentData != null && alAdverstismentData.size() > 0)
               {
                    // The last row has the oldest LastChange because of the query order. The main
                    // list is then cleared and refilled rather than appended to, so it always
                    // mirrors the full local result.
                    maxid = alAdverstismentData.get(alAdverstismentData.size() - 1).getId();
                    alAdvertismentDataMain.clear();
                    for (int i = 0; i < alAdverstismentData.size(); i++) {
                         alAdvertismentDataMain.add(alAdverstismentData.get(i));
                    }

               }

               // A fresh adapter is bound after every fetch, including one that returned nothing,
               // so the Gallery reloads from the main list.
               gallery.setAdapter(new SpecialOfferAdapter(alAdvertismentDataMain));

          }
     }

}
