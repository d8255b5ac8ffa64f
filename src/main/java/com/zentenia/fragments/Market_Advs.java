/*
 * Lists the market advertisements of one company, given by the "CompanyID" and "Name" arguments,
 * in an animated list with a text filter, an info button and a tap-through to a detail screen. A
 * background task asks ContentUpdater to refresh the local SQLite tables, then reads that
 * company's ads back through an inner join with Companies and hands them to the list adapter. Two
 * lists are shared: alAdverstismentDataMain keeps every loaded ad, and alAdvertisement holds what
 * is on screen, so filtering, item taps and row building all read the second one. maxid, blMore
 * and blFirst carry paging and first-load state from one run of the task to the next. onCreateView
 * must build the adapter, database and updater before it starts the first run, because the task
 * uses all of them.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.ContentUpdater;
import com.zentenia.DatabaseHelper;
import com.zentenia.LoadingAdapter;
import com.zentenia.MarketActivity;
import com.zentenia.R;
import com.zentenia.UILApplication;
import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.utility.Utility;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Serves as the ListUpdater of its own LoadingAdapter: the constructor call below passes this
 * fragment, so the adapter can reach updateList, moreData, useExtGetView and getView.
 */
public class Market_Advs extends Fragment implements LoadingAdapter.ListUpdater
{
    private Activity act;
    View myFragmentView;
    /**
     * Every ad from the latest load that found rows, unfiltered; the search filter always starts
     * from this list, and the adapter is constructed over it.
     */
    ArrayList<Object> alAdverstismentDataMain;

    ListView lvList;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private String CompanyID;
    /**
     * Passed to the updater as the paging bound; each load that reads rows replaces it with the id
     * of the last row read.
     */
    private String maxid = "99999999";
    /**
     * Returned by moreData; cleared once a load ends with no rows read, and nothing here sets it
     * back to true.
     */
    boolean blMore = true;
    LoadingAdapter<Object> adapter;
    private EditText edtSearch;

    /**
     * The list the user currently sees, either a copy of the main list or the search matches;
     * positions in getView and onItemClick index into it.
     */
    private ArrayList<Object> alAdvertisement;

    private RelativeLayout lnSearch;

    private ProgressDialog progress = null;

    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private ContentUpdater updater;
    /**
     * True until the first load finishes; only that load shows and dismisses the progress dialog.
     */
    boolean blFirst = true;
    private TextView tvHeader;
    private String Name;
    private FetchMarketAdvertismentData fetchMarketAdvertismentData = null;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so cleanMemmory only cancels a task that
     * has not finished.
     */
    private boolean fetchMarketAdvertismentDataBackgroundProcessActive = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        this.act = getActivity();
        this.myFragmentView = inflater.inflate(R.layout.personal_market_search_advs, container, false);
        this.tvHeader = (TextView) this.myFragmentView.findViewById(R.id.tv_header);
        this.tvHeader.setText(this.getString(R.string.advt));

        ((RelativeLayout)this.myFragmentView.findViewById(R.id.lnBack)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Market_Advs.this.act.onBackPressed();
            }
        });

        // Callers must set arguments holding CompanyID and Name before showing this fragment;
        // without a Bundle the next line throws.
        Bundle bundle = this.getArguments();
        this.CompanyID = bundle.getString("CompanyID");
        this.Name = bundle.getString("Name");

        ((RelativeLayout) this.myFragmentView.findViewById(R.id.gallerywrapper)).setVisibility(View.GONE);
        Button btnInfo = (Button) this.myFragmentView.findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                Bundle data = new Bundle();
                data.putString("CompanyID", Market_Advs.this.CompanyID);
                data.putString("Name", Market_Advs.this.Name);
                Market_Info fragment = new Market_Info();
                fragment.setArguments(data);
                // The current top of MarketActivity's shared fragment stack is hidden rather than
                // removed, and the new fragment is pushed and added in one step, so the stack top
                // matches the fragment just added.
                Fragment shown = MarketActivity.MFragmentStack.peek();
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                if (shown != null)
                    ft.hide(shown);

                ft.add(R.id.simple_fragment, MarketActivity.MFragmentStack.push(fragment));
                ft.commit();
            }
        });

        this.lnSearch = (RelativeLayout) this.myFragmentView.findViewById(R.id.lnSearch);
        this.alAdverstismentDataMain = new ArrayList<Object>();
        this.alAdvertisement = new ArrayList<Object>();
        // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of four.
        this.options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.edtSearch = (EditText) this.myFragmentView.findViewById(R.id.edtSearch);
        this.edtSearch.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                try
                {
                    // Each keystroke builds a fresh result list from the full list, so deleting
                    // characters widens the result again.
                    Market_Advs.this.alAdvertisement = new ArrayList<Object>();
                    Advertisement_Entity advertisement;
                    int textlength = Market_Advs.this.edtSearch.getText().length();

                    // An empty box shows every loaded ad again.
                    if (textlength == 0)
                    {
                        Market_Advs.this.alAdvertisement.addAll(Market_Advs.this.alAdverstismentDataMain);
                        Market_Advs.this.adapter.Loaded(Market_Advs.this.alAdvertisement);
                    }
                    else
                    {
                        for (int i = 0; i < Market_Advs.this.alAdverstismentDataMain.size(); i++)
                        {
                            advertisement = (Advertisement_Entity) Market_Advs.this.alAdverstismentDataMain.get(i);
                            // Matching is a case-insensitive substring test of the trimmed query
                            // against the description, and ads without a description never match.
                            // Example: typing " Car " searches for "car", which matches "Used car
                            // for sale".
                            if ((advertisement.getDescription() != null)
                                    && ((advertisement.getDescription()).toLowerCase())
                                    .indexOf(Market_Advs.this.edtSearch.getText().toString().trim().toLowerCase()) != -1)
                                Market_Advs.this.alAdvertisement.add(advertisement);
                        }

                        if ((Market_Advs.this.alAdvertisement != null) && (Market_Advs.this.alAdvertisement.size() > 0))
                        {
                            Market_Advs.this.adapter.Loaded(Market_Advs.this.alAdvertisement);
                        }
                        else
                        {
                            // With no matches the empty list is still loaded so the old rows
                            // disappear, and the user is told nothing was found.
                            Market_Advs.this.adapter.Loaded(Market_Advs.this.alAdvertisement);
                            Utility.showToast(Market_Advs.this.act, getString(R.string.nodata_found));
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e(C.TAG, "An exception was thrown", e);
                }
            }
        });

        this.lvList = (ListView) this.myFragmentView.findViewById(R.id.lvList);
        this.lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int pos, long id)
            {
                try
                {
                    // The position indexes the filtered list that is on screen. The chosen entity
                    // is handed over through the UILApplication object, while the Bundle carries
                    // only the addOne, type and from values.
                    if (Market_Advs.this.alAdvertisement != null && Market_Advs.this.alAdvertisement.get(pos) != null)
                    {
                        Advertisement_Entity advertisement = (Advertisement_Entity) Market_Advs.this.alAdvertisement
                                .get(pos);
                        Bundle data = new Bundle();
                        data.putInt("addOne", 1);
                        data.putInt("type", 2);
                        data.putString("from", "market");
                        ((UILApplication) Market_Advs.this.act.getApplication())
                                .setMarketAdvertisement_Entity(advertisement);
                        Market_Offer_Adv fragment = new Market_Offer_Adv();
                        fragment.setArguments(data);
                        Fragment shown = MarketActivity.MFragmentStack.peek();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        if (shown != null)
                            ft.hide(shown);
                        ft.add(R.id.simple_fragment, MarketActivity.MFragmentStack.push(fragment));
                        ft.commit();
                    }
                }
                catch (Exception e)
                {
                    Log.e(C.TAG, "An exception was thrown", e);
                }

            }
        });

        // The adapter wraps the main list and gets this fragment as its ListUpdater; the swing-in
        // animation adapter wraps it in turn and is given the list view before it becomes the
        // list's adapter.
        this.adapter = new LoadingAdapter<Object>(this.act, this.alAdverstismentDataMain, R.layout.itemlisting,
                this.lvList, this, 15);
        AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(this.adapter);

        animAdapter.setAbsListView(this.lvList);
        this.lvList.setAdapter(animAdapter);

        // The writable database is opened once for the fragment; both the cursor query and
        // ContentUpdater use this handle.
        this.dbHelper = new DatabaseHelper(this.act);
        this.db = dbHelper.getWritableDatabase();
        this.updater = new ContentUpdater(this.act, this.db);

        this.fetchMarketAdvertismentData = new FetchMarketAdvertismentData();
        this.fetchMarketAdvertismentData.execute();

        return this.myFragmentView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The dialog is dismissed here so it does not outlive a fragment destroyed during the
        // first load; then any unfinished task is cancelled.
        if (this.progress != null && this.progress.isShowing())
            this.progress.dismiss();
        cleanMemmory();
    }

    private void cleanMemmory()
    {
        try
        {
            // Any exception from cancelling is swallowed so fragment teardown carries on.
            if (this.fetchMarketAdvertismentDataBackgroundProcessActive == true
                    && this.fetchMarketAdvertismentData != null)
            {
                this.fetchMarketAdvertismentData.cancel(true);
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Returns null if the query throws, and the caller checks for that. The company id is bound as
     * a parameter, rows come newest LastChange first, and the select list order fixes the column
     * indexes 0 to 20 read in doInBackground.
     */
    private Cursor getMarketAdvertismentContentsCursor()
    {
        Cursor crsr = null;
        try
        {
            crsr = db.rawQuery(
                    "Select Market_Ads.ID,Market_Ads.CategoryID ,Market_Ads.SubCategoryID ,Market_Ads.CompanyID ,Market_Ads.Price ,Market_Ads.Description ,Market_Ads.EntryDate ,Market_Ads.LastChange ,Market_Ads.File_Name1 ,Market_Ads.File_Name2 ,Market_Ads.File_Name3 ,Market_Ads.File_Name4,Companies.Logo ,Companies.Phone ,Companies.Email ,Companies.Website ,Companies.Twitter ,Companies.Facebook ,Companies.Instegram ,Companies.Latitude ,Companies.Longitude from Market_Ads INNER JOIN Companies ON Market_Ads.CompanyID =Companies.ID where Market_Ads.CompanyID = ?"
                            + " Order By Market_Ads.LastChange Desc ", new String[] { this.CompanyID });

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return crsr;
    }



    @Override
    public boolean updateList()
    {
        // Each call starts a new task and overwrites the stored reference, so cleanMemmory can
        // only cancel the most recent one.
        this.fetchMarketAdvertismentData = new FetchMarketAdvertismentData();
        this.fetchMarketAdvertismentData.execute();
        return true;
    }

    @Override
    public void fillListData(View v, int pos)
    {
    }



    @Override
    public boolean moreData()
    {
        return this.blMore;
    }

    @Override
    public boolean useExtGetView()
    {
        return true;
    }

    @Override
    public View getView(int pos, View contextView)
    {
        try
        {
            if ((this.alAdvertisement != null) && (this.alAdvertisement.size() != 0))
            {
                contextView = ((LayoutInflater) this.act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.itemlisting, null);
                final ViewHolder holder = new ViewHolder();
                holder.tv_advertisement = ((TextView) contextView.findViewById(R.id.tv_listing));
                holder.iv_advertisement = ((ImageView) contextView.findViewById(R.id.iv_listing));
                holder.pd = contextView.findViewById(R.id.screener_pd);

                Advertisement_Entity advertisement = (Advertisement_Entity) this.alAdvertisement.get(pos);
                if (advertisement != null)
                {
                    // The image is the first non-null of file names 1 to 4. Example: id "42" with
                    // file_name1 null and file_name2 "b.jpg" loads the base URL string followed by
                    // "42/b.jpg".
                    String filename = null;
                    if (advertisement.getDescription() != null)
                    {
                        holder.tv_advertisement.setText(advertisement.getDescription());
                    }
                    if (advertisement.getFile_name1() != null)
                    {
                        filename = advertisement.getFile_name1();
                    }
                    else if (advertisement.getFile_name2() != null)
                    {
                        filename = advertisement.getFile_name2();
                    }
                    else if (advertisement.getFile_name3() != null)
                    {
                        filename = advertisement.getFile_name3();
                    }
                    else if (advertisement.getFile_name4() != null)
                    {
                        filename = advertisement.getFile_name4();
                    }
                    try
                    {

                        // The spinner shows while the image loads and hides on success or failure;
                        // a failed load, or an ad with no file name, shows the nopic drawable.
                        if (filename != null)
                            this.imageLoader.displayImage(this.act.getString(R.string.image_market_advertisment_url)
                                    + advertisement.getId() + "/" + filename, holder.iv_advertisement, this.options,
                                    new SimpleImageLoadingListener()
                                    {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view)
                                        {
                                            holder.pd.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                        {
                                            holder.pd.setVisibility(View.GONE);
                                            holder.iv_advertisement.setImageDrawable(act.getResources()
                                                    .getDrawable(R.drawable.nopic));
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                        {
                                            holder.pd.setVisibility(View.GONE);
                                        }
                                    });
                        else
                            holder.iv_advertisement.setImageDrawable(Market_Advs.this.getResources().getDrawable(
                                    R.drawable.nopic));
                    }
                    catch (Exception e)
                    {
                        e.getMessage();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }
        return contextView;
    }

    /**
     * Holds one row's views; getView keeps it in a final local so the image listener can still
     * reach the spinner and image after getView returns.
     */
    class ViewHolder
    {
        private TextView tv_advertisement;
        private ImageView iv_advertisement;
        private View pd;

    }

    /**
     * Runs one load: a refresh through ContentUpdater and a read of the company's ads from SQLite
     * in doInBackground, then in onPostExecute both lists are replaced and passed to the adapter.
     */
    private class FetchMarketAdvertismentData extends AsyncTask<Void, Void, Void>
    {
        /**
         * Rows read from the local tables during this run; it stays empty if the refresh returned
         * an empty page or threw.
         */
        ArrayList<Advertisement_Entity> alAdverstismentData = new ArrayList<Advertisement_Entity>();
        /**
         * Copy of the current main list, handed to the updater together with maxid and blMore.
         */
        private ArrayList<Object> alAdverstismentData2 = new ArrayList<Object>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Market_Advs.this.fetchMarketAdvertismentDataBackgroundProcessActive = true;
            if (Market_Advs.this.blFirst)
            {
                // Shown only on the first load; it is indeterminate and can be cancelled by the
                // user, with no cancel listener attached.
                Market_Advs.this.progress = ProgressDialog.show(Market_Advs.this.act,
                        Market_Advs.this.getString(R.string.pleaseWait), "", true, true, null);
            }
        }



        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                this.alAdverstismentData2.addAll(Market_Advs.this.alAdverstismentDataMain);
                ArrayList<Advertisement_Entity> page = Market_Advs.this.updater.updateMarket_OfferAdvertisementData(
                        Market_Advs.this.CompanyID, Market_Advs.this.maxid, 0, Market_Advs.this.blMore,
                        this.alAdverstismentData2);
                // A download that answered with no rows is the end: return before the local read.
                if (page != null && page.isEmpty())
                    return null;
            }
            catch (Exception ex)
            {

                // A failed refresh also skips the local read, leaving this run's list empty, which
                // onPostExecute treats as the end of the data.
                return null;
            }
            try
            {
                // Read errors are swallowed; rows added before an error stay in the list.
                Cursor crsr = getMarketAdvertismentContentsCursor();
                if (crsr != null)
                {
                    crsr.moveToFirst();
                    // Columns are read by position, in the order of the query's select list
                    while (crsr.isAfterLast() == false)
                    {
                        Advertisement_Entity cursorEntity = new Advertisement_Entity();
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

                        this.alAdverstismentData.add(cursorEntity);
                        crsr.moveToNext();
                    }
                    crsr.close();
                }

            }
            catch (Exception ex)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
            // Paired with the dialog shown in onPreExecute; blFirst is cleared right after, so
            // later loads neither show nor dismiss one.
            if (Market_Advs.this.blFirst)
            {
                Market_Advs.this.progress.dismiss();
            }

            Market_Advs.this.blFirst = false;

            // An empty run ends paging but leaves the previously loaded ads in both lists.
            if (this.alAdverstismentData.size() == 0)
            {
                Market_Advs.this.blMore = false;

            }

            if ((this.alAdverstismentData != null) && (this.alAdverstismentData.size() > 0))
            {
                // maxid becomes the id of the last row, the oldest by LastChange. Example: rows
                // with ids 9, 7 and 4 in that order set maxid to "4".
                Market_Advs.this.maxid = this.alAdverstismentData.get(this.alAdverstismentData.size() - 1).getId();
                // Both lists are rebuilt from the same rows, so any active search result is
                // dropped and the full list is shown again, even though the search text stays.
                Market_Advs.this.alAdverstismentDataMain.clear();
                Market_Advs.this.alAdvertisement.clear();
                Advertisement_Entity adv;
                for (int i = 0; i < this.alAdverstismentData.size(); i++)
                {
                    adv = this.alAdverstismentData.get(i);
                    Market_Advs.this.alAdverstismentDataMain.add(adv);
                    Market_Advs.this.alAdvertisement.add(adv);
                }
            }

            // The search bar stays visible only for two or more ads; exactly one hides it, and
            // none hides it and shows the no-data toast.
            if (Market_Advs.this.alAdverstismentDataMain.size() == 1)
            {
                Market_Advs.this.lnSearch.setVisibility(View.GONE);
            }
            else if (Market_Advs.this.alAdverstismentDataMain.size() > 0)
            {
                Market_Advs.this.lnSearch.setVisibility(View.VISIBLE);
            }
            else
            {
                Market_Advs.this.lnSearch.setVisibility(View.GONE);
                Utility.showToast(Market_Advs.this.act, Market_Advs.this.getString(R.string.nodata_found));
            }
            Market_Advs.this.tvHeader.setVisibility(View.VISIBLE);

            // Loaded is called even when nothing new arrived, which redisplays the current visible
            // list; the busy flag is cleared last.
            Market_Advs.this.adapter.Loaded(Market_Advs.this.alAdvertisement);
            Market_Advs.this.fetchMarketAdvertismentDataBackgroundProcessActive = false;
        }
    }

}
