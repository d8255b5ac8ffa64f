/*
 * Backs a ListView with its own copy of a list and pages in more rows when the user scrolls to the
 * end of a full list. The constructor registers itself as the adapter and installs a scroll
 * listener. When the last row is visible, the list holds at least iMax rows and the updater
 * reports more data, the listener appends a placeholder row, sets the loading flag and asks the
 * updater to fetch. Loaded then replaces the list with the new data and clears the flag.
 */
package com.zentenia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class LoadingAdapter <T> extends BaseAdapter {
	private Context context;	
	private int iLayout;
	private ListUpdater updater;
	private ArrayList<T> list;
	private ListView lv;
	private int iMax;
	/**
	 * Starts true, so no page load can begin until Loaded has been called at least once.
	 */
	boolean blLoading = true;
	private int iLoadingViewIndex = -1;
	boolean blScrolling = false;
	boolean blLastStateChanged = false;
	
	public LoadingAdapter(Context pcontext, ArrayList<T> plist, int piLayout,
						  ListView lvList, ListUpdater pupdater, int piMax) {
		super();
		context = pcontext;
		iLayout = piLayout;
		updater = pupdater;
		lv = lvList;
		iMax = piMax;
		list = new ArrayList<T>();
        for(int i=0; i < plist.size(); i++)
        {
        	list.add( plist.get(i));
        }
        lv.setAdapter(this);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			if((blScrolling == true && (scrollState != SCROLL_STATE_FLING
    					|| scrollState != SCROLL_STATE_TOUCH_SCROLL))||
       			   (blScrolling == false && scrollState != SCROLL_STATE_IDLE)){
    				blLastStateChanged = true;
    			}
    			if((scrollState == SCROLL_STATE_FLING
    					|| scrollState == SCROLL_STATE_TOUCH_SCROLL))
    			{
    				blScrolling = true;
    			} else {
    				blScrolling = false;
    			}
    		}
    		
        	public void onScroll(AbsListView view, int firstVisibleItem, int 
        						 visibleItemCount, int totalItemCount) {
        		if(!blLoading){
	       			// Load the next page once the last row of a full list becomes visible
	       			if(list!=null && iMax != 0 && 
	       			   (firstVisibleItem + visibleItemCount) >= iMax &&
	       			   updater.moreData() &&
	       				(firstVisibleItem + visibleItemCount)==
	       				totalItemCount)
	       			{
	       				blLoading = true;
	       				// getView matches the placeholder by this index, not by its value, and
	       				// draws the loading layout there instead of updater data.
	       				iLoadingViewIndex = list.size();
	       				list.add((T) "loading");
	       				notifyDataSetChanged();
	       				updater.updateList();
	       			}
        		}
        	}
        });

	}

	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int index) {
		return list.get(index);
	}
	
	public long getItemId(int index){
	    return index;
	}
	
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	public View getView(int index, View vi, ViewGroup parent) {
		if(blLoading && index == iLoadingViewIndex){
	        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi = li.inflate(R.layout.loading, null);
	        vi.setTag("Loader");
		} else {	
		   if(updater.useExtGetView()){
				vi = updater.getView(index, vi);
			} else {
		        // A view tagged "Loader" is inflated again, so a recycled loading row is never
		        // filled as a data row.
		        if(vi == null || "Loader".equals(vi.getTag())){
		               LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		               vi = li.inflate(iLayout, null);
		        } else {
		        	vi.setTag("Recycled");
		        }
		        updater.fillListData(vi, index);
			}
		}
		return vi;
	}
	
	public void Loaded(ArrayList<T> plist){
		// Replacing the whole list also drops the placeholder row.
		list = new ArrayList<T>();
        for(int i=0; i < plist.size(); i++)
        {
        	list.add( plist.get(i));
        }
        blLoading = false;
		notifyDataSetChanged();
	}
	
	public void Remove(){
		list.clear();
		notifyDataSetChanged();
	}

	public interface ListUpdater {
		public boolean useExtGetView();
		public View getView(int index, View vi);
		public void fillListData(View vi, int index);
		public boolean updateList();
		public boolean moreData();
	}
}
