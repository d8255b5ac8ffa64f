/*
 * Shows one personal advertisement taken from the application object. It displays the ad's date,
 * its description and up to four photos in a cover flow, with buttons to favorite, call, text and
 * share the ad. onCreateView reads the entity and fills the static photo-name list that both the
 * cover-flow adapter and the full-screen viewer read. It then wires each button, sets the favorite
 * state from the local database and starts a background task for the view count. The favorite
 * button keeps its state in its view tag, and external actions raise the shared C.blView flag,
 * which onActivityResult or the call dialog's cancel button lowers again.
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
import com.zentenia.MoreActivity;
import com.zentenia.PersonalActivity;
import com.zentenia.R;
import com.zentenia.SearchActivity;
import com.zentenia.UILApplication;
import com.zentenia.entity.Advertisement_Entity;
import com.zentenia.utility.FetchApiResponse;
import com.zentenia.utility.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Stack;

public class Personal_Adv extends Fragment {

    private Activity act;
    private Advertisement_Entity advertisement_Entity;
    private ContentUpdater updater;
    private String iId;
    private String iCategoryId;
    /**
     * Static and replaced on each onCreateView, so it holds the file names of the most recently
     * created instance, in slot order 1 to 4.
     */
    public static  ArrayList<String> alAdvertisementURL = null;
    ImageAdapter adapter;
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private ImageView ivShare, iv_SMS, iv_Phone,
            iv_Favorite,iv_Advertisement;

    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();

    ProgressBar dialog;
    /**
     * Side length in pixels of each square cover-flow cell, computed once in onCreateView.
     */
    int imageSize = 0;
    CoverFlow coverFlow;
    /**
     * Read from the fragment arguments with a default of 0 and sent unchanged as the addOne value
     * of the view-count request.
     */
    int addOne;
    View myFragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){
        act = getActivity();
        myFragmentView = inflater.inflate(R.layout.personal_adv, container, false);
        final Display display = act.getWindowManager().getDefaultDisplay();
        // Half of the screen height left after 500 pixels; a 1280-pixel-high display gives (1280 -
        // 500) / 2 = 390-pixel cells.
        imageSize = (display.getHeight()-500)/2;

        TextView header_tv = (TextView) myFragmentView.findViewById(R.id.tv_header);
        header_tv.setText(getString(R.string.advertisment));
        // The entity comes from the application object rather than from the arguments, so it must
        // be set there before this fragment is created; every handler below reads this same
        // instance.
        advertisement_Entity = ((UILApplication) act.getApplication()).getPersonalAdvertisement_Entity();
        TextView tvDate = (TextView) myFragmentView.findViewById(R.id.tvDate);
        tvDate.setText(getString(R.string.date) + " :"
                + advertisement_Entity.getEntry_Date());
        EditText edtAdv=(EditText) myFragmentView.findViewById(R.id.edtAdv);
        edtAdv.setText(advertisement_Entity.getDescription());

        RelativeLayout lnBack = (RelativeLayout) myFragmentView.findViewById(R.id.lnBack);
        lnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                act.onBackPressed();

            }
        });

        alAdvertisementURL = new ArrayList<String>();
        addOne = getArguments().getInt("addOne", 0);
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        dbHelper = new DatabaseHelper(act);
        // One writable database is opened per view creation and handed to ContentUpdater, through
        // which all favorite and view-count reads and writes go.
        db = dbHelper.getWritableDatabase();
        updater = new ContentUpdater(act, db);

        iv_Advertisement = (ImageView) myFragmentView.findViewById(R.id.iv_Advertisement);
        iCategoryId=advertisement_Entity.getCategory_id();
        iId=advertisement_Entity.getId();

        coverFlow = (CoverFlow) myFragmentView.findViewById(R.id.coverFlow);
        // Each of the four file-name slots is added only when it is non-null and non-empty, so the
        // list holds 0 to 4 names; a positional index into it is what the cover flow and the
        // viewer both use.
        if (advertisement_Entity.getFile_name1() != null
                && !advertisement_Entity.getFile_name1().equals("")) {
            (alAdvertisementURL).add(advertisement_Entity
                    .getFile_name1());

        }

        if (advertisement_Entity.getFile_name2() != null
                && !advertisement_Entity.getFile_name2().equals("")) {
            (alAdvertisementURL).add(advertisement_Entity
                    .getFile_name2());
        }

        if (advertisement_Entity.getFile_name3() != null
                && !advertisement_Entity.getFile_name3().equals("")) {
            (alAdvertisementURL).add(advertisement_Entity
                    .getFile_name3());
        }

        if (advertisement_Entity.getFile_name4() != null
                && !advertisement_Entity.getFile_name4().equals("")) {
            (alAdvertisementURL).add(advertisement_Entity
                    .getFile_name4());
        }
        // No images: show the placeholder instead of the cover flow
        if (alAdvertisementURL.size() == 0) {
            iv_Advertisement
                    .setImageDrawable(getResources().getDrawable(R.drawable.nopic));
            iv_Advertisement.setVisibility(View.VISIBLE);
            // The placeholder fills the parent with a 10-pixel top margin, while the cover flow
            // stays in the layout but invisible.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 10, 0, 0);
            iv_Advertisement.setLayoutParams(lp);
            coverFlow.setVisibility(View.INVISIBLE);
        }

        // With an empty list the adapter reports zero items, so the hidden cover flow has nothing
        // to draw.
        adapter = new ImageAdapter(act, alAdvertisementURL);
        coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parentView, View childView,
                                    int position, long id) {

                // The position indexes alAdvertisementURL, which is passed whole to the viewer so
                // it can open at this photo.
                OpenImageUrlLoader(position);

            }
        });

        coverFlow.setAdapter(adapter);

        dialog = (ProgressBar) myFragmentView.findViewById(R.id.progressBar);
        dialog.setIndeterminate(true);


        iv_SMS = (ImageView) myFragmentView.findViewById(R.id.ivSMS);
        iv_Phone = (ImageView) myFragmentView.findViewById(R.id.ivPhone);
        ivShare = (ImageView) myFragmentView.findViewById(R.id.ivShare1);
        iv_Favorite = (ImageView) myFragmentView.findViewById(R.id.ivFavorite);



        iv_Favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The tag holds the current favorite state
                    Object[] tag = (Object[]) iv_Favorite.getTag();
                    // "Favorite" means the ad is currently saved, so a click deletes it by id and
                    // category; any other tag value saves the whole entity. The database call
                    // comes before setTag, so if it throws, the catch skips the tag and icon
                    // change and both keep their old state.
                    if (tag[0].toString().compareTo("Favorite") == 0) {
                        updater.deleteFavorite(iId,iCategoryId);
                        iv_Favorite.setTag(new Object[] { "NotFavorite" });
                        iv_Favorite.setImageDrawable(getResources()
                                .getDrawable(R.drawable.favorite));
                    } else {
                        updater.saveContentsForFavorite(advertisement_Entity);
                        iv_Favorite.setTag(new Object[] { "Favorite" });
                        iv_Favorite.setImageDrawable(getResources()
                                .getDrawable(R.drawable.favorite_selected));

                    }

                } catch (Exception e) {

                }

            }
        });

        // The call and SMS handlers are attached only when the phone is non-blank after trimming;
        // otherwise the icon is swapped for a disabled one and the button gets no click handler.
        if (advertisement_Entity.getPhone() != null
                && !advertisement_Entity.getPhone().trim().equals("")) {
            iv_Phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        final AlertDialog.Builder bld = new AlertDialog.Builder(act);
                        bld.setMessage(getString(R.string.phonecall_msg));
                        bld.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel lowers C.blView itself because no activity is started on
                                // this path, so onActivityResult will not run to reset it.
                                C.blView = false;
                            }
                        });
                        bld.setNegativeButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The call is placed only on devices that report the telephony
                                // feature; on others, pressing submit just closes the dialog.
                                boolean isVoiceCapable = act.getPackageManager()
                                        .hasSystemFeature(
                                                PackageManager.FEATURE_TELEPHONY);
                                if (isVoiceCapable) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    String phonecall = advertisement_Entity.getPhone();
                                    // A number stored without the tel: scheme gets it prepended so
                                    // the string parses as a dial URI; a stored value already
                                    // containing tel: is used as it is.
                                    if (!phonecall.contains("tel:")) {
                                        phonecall = "tel:" + phonecall;
                                    }

                                    callIntent.setData(Uri.parse(phonecall));
                                    startActivityForResult(callIntent, 1);
                                }
                            }
                        });

                        // The flag is raised before the dialog shows; after submit it stays raised
                        // until onActivityResult lowers it.
                        C.blView = true;
                        bld.create().show();
                    } catch (Exception e) {

                    }
                }
            });

        } else {
            iv_Phone.setImageDrawable(getResources()
                    .getDrawable(R.drawable.phone_disable));
        }

        ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The shared text is a link built from the ad id and the subject is the app
                    // name; the chooser's result returns through onActivityResult, which lowers
                    // the flag raised just below.
                    String shareBody = "http://classifieds.example/frmPersonalAds.aspx?id="+advertisement_Entity.getId();
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                            act.getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivityForResult(
                            Intent.createChooser(sharingIntent, "Share via"), 1);
                    C.blView = true;
                } catch (Exception e) {

                }
            }
        });
        if (advertisement_Entity.getPhone() != null
                && !advertisement_Entity.getPhone().trim().equals("")) {
            iv_SMS.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        C.blView = true;

                        String phone = "";
                        if (advertisement_Entity.getPhone() != null) {
                            phone = advertisement_Entity.getPhone();

                        }

                        // The sms: URI opens a messaging app addressed to the ad's phone with an
                        // empty body, so the user types the message.
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                        smsIntent.setData(Uri.parse("sms:" + phone));
                        smsIntent.putExtra("sms_body", "");
                        startActivityForResult(smsIntent, 1);

                    } catch (Exception e) {

                    }

                }
            });

        } else {
            iv_SMS.setImageDrawable(getResources()
                    .getDrawable(R.drawable.sms_disable));
        }

        // IsFavorite sets the initial tag that the favorite click handler reads, so it must run
        // before the view is returned; the view-count task then shows the progress bar until it
        // finishes.
        IsFavorite();
        new ViewCountLoader().execute((Void) null);
        return myFragmentView;
    }
    /**
     * Counts local favorite rows for this id and category, and any count above zero marks the ad
     * as favorite. It sets the tag and the matching icon together so they agree.
     */
    public void IsFavorite() {
        if (updater.IsFavorite(iId, iCategoryId) > 0) {
            iv_Favorite.setTag(new Object[] { "Favorite" });
            iv_Favorite.setImageDrawable(getResources().getDrawable(
                    R.drawable.favorite_selected));
        } else {
            iv_Favorite.setTag(new Object[] { "NotFavorite" });
            iv_Favorite.setImageDrawable(getResources().getDrawable(
                    R.drawable.favorite));
        }

    }
    /**
     * Every external action here uses request code 1, and a result of any code or outcome lowers
     * C.blView.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        C.blView = false;
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Feeds the cover flow with one cell per photo name, inflating a new advphotos cell on each
     * getView call.
     */
    public class ImageAdapter extends BaseAdapter{
        ArrayList<?> list;
        int mGalleryItemBackground;
        Context mContext;
        public ImageAdapter(Context context, ArrayList<?> list) {
            mContext = context;
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself rather than the file name; code that needs the name indexes
         * the list directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View converView, ViewGroup parent) {
            LayoutInflater inflaterLayout = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflaterLayout.inflate(R.layout.advphotos, null);

            final ImageView img = (ImageView) view.findViewById(R.id.ImageView);
            final View spinner =  view.findViewById(R.id.screener_pd);
            try {
                // Cells are imageSize pixels square. The image URL is the download-url string
                // resource, then the ad id, a slash and the file name at this position, cached in
                // memory and on disk as RGB_565 per options.
                view.setLayoutParams(new Gallery.LayoutParams(imageSize, imageSize));
                imageLoader.displayImage(act.getString(R.string.image_personal_advertisment_downloadurl) + iId + "/" +list.get(position), img, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The spinner shows while loading and is hidden on both outcomes; on
                        // failure the nopic drawable replaces the image.
                        spinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        spinner.setVisibility(View.GONE);
                        img.setImageDrawable(act.getResources().getDrawable(
                                R.drawable.nopic));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        spinner.setVisibility(View.GONE);
                    }
                });
                ((BitmapDrawable) img.getDrawable()).setAntiAlias(true);
            } catch (Exception ex) {
                ex.getMessage();
            }
            return view;
        }

        /**
         * Halves the scale for each step away from the centre: offset 0 gives 1.0, ±1 gives 0.5
         * and ±2 gives 0.25, so the result is always positive.
         */
        public float getScale(boolean focused, int offset) {
            return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
        }
    }
    /**
     * Loads the view count off the main thread and writes it into tvViewCount, keeping the
     * progress bar visible meanwhile.
     */
    public class ViewCountLoader extends AsyncTask<Void, Void, String> {
        String noofViews = "";

        @Override
        protected void onPreExecute(){
            dialog.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... arg0){
            // Online: fetch and cache the view count; offline: use the cached one
            if (Utility.isConnected(act) == true) {
                // Online, the count for this ad id is fetched with type 2 and the addOne value,
                // then stored locally under key "1", so the offline branch reads back the last
                // fetched count.
                noofViews = new FetchApiResponse().getJsonValue("http://classifieds.example/cms/Services/frmViewCount.aspx?id="
                        + advertisement_Entity.getId()
                        + "&type=2&addOne=" + addOne);
                updater.updateNumViewd(iId, "1", noofViews);
            } else {
                noofViews = updater.selectNumViews(iId, "1");

            }
            return noofViews;
        }

        @Override
        protected void onPostExecute(String views){
            // The task can finish after the fragment is detached; isAdded guards getString and the
            // view lookups, because getString throws on a detached fragment.
            if(isAdded()){
                dialog.setVisibility(View.GONE);

                TextView tvViewCount = ((TextView) myFragmentView.findViewById(R.id.tvViewCount));
                tvViewCount.setText(getString(R.string.views)+" : " + views);
            }
        }
    }


    /**
     * Opens the full-screen image viewer at the tapped position, passing the ad id, type 2, the
     * share link and the whole photo-name list.
     */
    public void OpenImageUrlLoader(int position){
        Bundle data = new Bundle();
        UrlImageLoader fragment = new UrlImageLoader();
        data.putString("ID", iId);
        data.putInt("Type", 2);
        data.putInt("position",position);
        String shareBody = "http://classifieds.example/frmPersonalAds.aspx?id="+advertisement_Entity.getId();
        data.putString("ShareURL", shareBody);
        data.putStringArrayList("images", alAdvertisementURL);
        fragment.setArguments(data);
        // The fragment stack is chosen by the host activity: SearchActivity and MoreActivity use
        // their own stacks, and any other host uses PersonalActivity's.
        Stack<Fragment> stack = act instanceof SearchActivity ? SearchActivity.SFragmentStack
                : act instanceof MoreActivity ? MoreActivity.MFragmentStack : PersonalActivity.PFragmentStack;
        // The current top fragment is hidden rather than removed, so its view and state stay in
        // place under the new viewer.
        Fragment shown = stack.peek();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (shown != null) {
            ft.hide(shown);
        }

        // Pushing onto this stack in the same transaction keeps the stack's top in step with
        // the visible fragment.
        ft.add(R.id.simple_fragment,
                stack.push(fragment));
        ft.commit();
    }
}
