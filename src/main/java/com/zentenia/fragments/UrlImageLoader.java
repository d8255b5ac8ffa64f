/*
 * Shows the images of one advertisement full screen in a ViewPager, one WebView page per file
 * name. The fragment arguments supply the ad id, a type, the starting page, the file names and a
 * share text. The type selects the base URL, which every page and every save request builds on.
 * The page listener keeps iPosition current, and the save button queues that image with
 * DownloadManager. The share button sends the share text through a chooser and keeps C.blView true
 * until onActivityResult.
 */
package com.zentenia.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zentenia.AsyncTask;
import com.zentenia.C;
import com.zentenia.R;
import com.zentenia.utility.Utility;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UrlImageLoader extends  Fragment {


    private Activity act;
    private ProgressDialog progress = null;


    String url,shareBody;
    View myFragmentView;
    private ImageView ivShare;
    /**
     * iPosition starts from the "position" argument and follows the visible page; the save button
     * uses it to pick the file.
     */
    int iPosition,iType,iId;
    ViewPager myPager;
    ArrayList<String> images;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        myFragmentView = inflater.inflate(R.layout.image_urlloader, container, false);


        myFragmentView.findViewById(R.id.lnBack).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                act.onBackPressed();
            }

        });

        myFragmentView.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // params[0] is the full image URL and params[1] the file name; with url ending in
                // "/7" and image "b.png" it requests ".../7/b.png" and saves it as "b.png".
                new DownloadAndSaveTask().execute( new String[] {url+"/"+images.get(iPosition), images.get(iPosition)});
            }

        });

        Bundle bundle = this.getArguments();
        // The arguments must be present and hold a numeric string under "ID", or this line throws
        // before the view is returned.
        iId = Integer.parseInt(bundle.getString("ID"));
        iType = bundle.getInt("Type", 0);
        iPosition = bundle.getInt("position", 0);
        images = bundle.getStringArrayList("images");
        shareBody = bundle.getString("ShareURL");

        // Type 1 selects the market image base and any other value the personal download base; the
        // ad id is appended to either.
        if(iType==1){
            url = act.getString(R.string.image_market_advertisment_url)+iId;
        }else{
            url = act.getString(R.string.image_personal_advertisment_downloadurl)+iId;
        }

        myPager = (ViewPager) myFragmentView.findViewById(R.id.viewpagger);
        myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                iPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        ivShare = (ImageView) myFragmentView.findViewById(R.id.ivShare);
        // shareBody must be non-null here; a blank value hides the share icon instead of wiring
        // it.
        if(shareBody.trim().length()>0){
        ivShare.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, act.getString(R.string.app_name) );
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    UrlImageLoader.this.startActivityForResult(Intent.createChooser(sharingIntent, "Share via"), 1);
                    // C.blView stays true while the chooser is open and is reset in
                    // onActivityResult, which receives request code 1.
                    C.blView = true;

                }catch (Exception e){}
            }
        });
        }else{
            ivShare.setVisibility(View.GONE);

        }

        // Binds the Adapter to the ViewPager
        myPager.setAdapter(new MyPagerAdapter());
        // Called after the adapter is set, since the pager only knows its page count once it has
        // an adapter.
        myPager.setCurrentItem(iPosition);
        return myFragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        C.blView = false;
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Queues the download with DownloadManager into the public /Zentenia/images folder and returns
     * at once. The file is written later by the system, and any exception is ignored.
     */
    public void downloadFile(String uRl,String name) {

    try {


        // Creates a Zentenia folder at the external storage root if it is missing; mkdirs failure
        // is not checked.
        File direct = new File(Environment.getExternalStorageDirectory() + "/Zentenia");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uRl));

        // The first argument is passed as the public directory type, and name becomes the saved
        // file name; media scanning lets the finished file be indexed.
        request.setDestinationInExternalPublicDir("/Zentenia/images", name).allowScanningByMediaScanner();
        mgr.enqueue(request);
    } catch (Exception e) {

    }

}

    class DownloadAndSaveTask extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress = ProgressDialog.show(act, getString(R.string.pleaseWait), "" , true, true, null);
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try {
                downloadFile(params[0], params[1]);
                // A scan request is sent for the same file name right after the download is
                // queued.
                act.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File("/mnt/sdcard/Zentenia/images/"+ params[1]))));

            }catch(Exception e){e.printStackTrace();}

            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            progress.dismiss();
            // The saved alert appears as soon as the request is queued, whatever the later
            // download result.
            new Utility().alert(getString(R.string.save), act, null);


        }

    }
    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, and an I/O
     * exception silently ends the copy partway.
     */
    public static void CopyStream(InputStream is, OutputStream os)
    {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        }catch(Exception e){}
    }
    /**
     * One page per entry in images; each page key is its inflated layout.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            View layout = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_webview, null);

            try
            {
                WebView	webView = (WebView)layout.findViewById(R.id.webView);
                final ProgressBar screener = (ProgressBar)layout.findViewById(R.id.screener_pd);
                screener.setIndeterminate(true);
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.setBackgroundColor(act.getResources().getColor(R.color.transparent));
                // Each page is a small HTML document centring the image at 100% width; the src is
                // built the same way as the save URL.
                String htnlString = "<!DOCTYPE html><html><body style = \"text-align:center\"><img src=\""+url+"/"+images.get(position)+"\" alt=\"pageNo\" width=\"100%\"></body></html>";
                webView.loadDataWithBaseURL(null, htnlString, "text/html", "UTF-8", null);
                // This client replaces the one set above and toggles the progress bar as each page
                // starts and finishes loading.
                webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon)
                    {
                        screener.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        screener.setVisibility(View.INVISIBLE);
                    }
                });
            }catch(Exception e){}


            // Add the page layout to the ViewPager
            ((ViewPager) container).addView(layout, 0);

            return layout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }



        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the layout itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no adapter state.
            return null;
        }

    }
}
