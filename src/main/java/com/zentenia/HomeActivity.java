/*
 * Hosts the app's five main screens as tabs inside this activity group, each tab running its own
 * activity through the group's local activity manager. setTabs builds every tab the same way: an
 * intent for the screen, then an indicator inflated from tab_indicator with a title and a
 * two-state icon, then a TabSpec. The static home field holds the latest created instance, and
 * SetTabHostVisibility hides or shows the tab strip container.
 */
package com.zentenia;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zentenia.utility.TabBitmap;

public class HomeActivity extends BaseActivityGroup {
	TabHost mTabHost;
	LinearLayout lnTab;
	Intent intent;
	/**
	 * Assigned in onCreate; nothing in this code clears it.
	 */
	public static HomeActivity home;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure while building the layout or tabs is shown as a long toast with the
		// exception text instead of ending the activity.
		try{
			setContentView(R.layout.home);
			home=this;
			setTabs();	
		
		}catch(Exception e){
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	private void setTabs()
	{
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		lnTab=(LinearLayout) findViewById(R.id.ln_tab);
		// Setup with the local activity manager must come before adding tabs whose content is an
		// Intent.
		mTabHost.setup(this.getLocalActivityManager());

		intent = new Intent().setClass(this,SpecialOffersActivity.class);
		View offers = createTabIndicator("العروض المميزة", createTabDrawable(R.drawable.offers));
		// The tabs are added as special, store, classified, search and more, and this order gives
		// the indexes that the Tab extra selects.
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("special");
		spec1.setIndicator(offers);
		spec1.setContent(intent);
		mTabHost.addTab(spec1);
		
		intent = new Intent().setClass(this,MarketActivity.class);
		View market = createTabIndicator("المتجر", createTabDrawable(R.drawable.market));
		spec1 = mTabHost.newTabSpec("store");
		spec1.setIndicator(market);
		spec1.setContent(intent);
		mTabHost.addTab(spec1);

		intent = new Intent().setClass(this,PersonalActivity.class);
		View personal = createTabIndicator("الاعلانات الفردية", createTabDrawable(R.drawable.personal));
		spec1 = mTabHost.newTabSpec("classified");
		spec1.setIndicator(personal);
		spec1.setContent(intent);
		mTabHost.addTab(spec1);

		intent = new Intent().setClass(this,SearchActivity.class);
		View search = createTabIndicator("البحث", createTabDrawable(R.drawable.search));
		spec1 = mTabHost.newTabSpec("search");
		spec1.setIndicator(search);
		spec1.setContent(intent);
		mTabHost.addTab(spec1);
		
		intent = new Intent().setClass(this,MoreActivity.class);
		View more = createTabIndicator("المزيد", createTabDrawable(R.drawable.more));
		spec1 = mTabHost.newTabSpec("more");
		spec1.setIndicator(more);
		spec1.setContent(intent);
		mTabHost.addTab(spec1);

		int tab = 0;
		try {
			// The optional Tab extra is an Integer index, e.g. 2 opens the third tab; when it is
			// missing, unboxing null throws and the catch leaves the first tab selected.
			tab = (Integer) getIntent().getSerializableExtra("Tab");
			mTabHost.setCurrentTab(tab);
		} catch (Exception e) {

		}
	}
	private Drawable createTabDrawable(int resId) {
		final Resources res = getResources();

		final StateListDrawable drawables = new StateListDrawable();

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes with full alpha so TabBitmap gets an ARGB bitmap to build the selected variant
		// from.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		final Bitmap unselectedIcon = BitmapFactory.decodeResource(res, resId, options);
		final Bitmap selectedIcon = TabBitmap.createSelectedBitmap(res, unselectedIcon);

		// StateListDrawable uses the first entry whose states match, so the selected entry must
		// come before the enabled one, which would otherwise match selected tabs too.
		drawables.addState(new int[] {android.R.attr.state_selected}, new BitmapDrawable(res, selectedIcon));
		drawables.addState(new int[] {android.R.attr.state_enabled}, new BitmapDrawable(res, unselectedIcon));

		return drawables;
	}
	private View createTabIndicator(String title, Drawable icon) {
		// Inflated against the tab widget so it gets the right layout params but left unattached,
		// because addTab attaches the indicator itself.
		final View tabIndicatorLayout = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
				mTabHost.getTabWidget(), // tab widget parent
				false);

		final TextView txtTitle = ((TextView) tabIndicatorLayout.findViewById(R.id.text_view_tab_title));
		txtTitle.setText(title);

		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();

		txtTitle.setLayoutParams(params);

		final ImageView imgIcon = (ImageView) tabIndicatorLayout.findViewById(R.id.image_view_tab_icon);
		imgIcon.setImageDrawable(icon);

		return tabIndicatorLayout;
	}	
	/**
	 * True sets the strip to GONE rather than INVISIBLE, so it takes no layout space while hidden.
	 */
	public void SetTabHostVisibility(boolean blHide){
		if(blHide)
			lnTab.setVisibility(View.GONE);
		else
			lnTab.setVisibility(View.VISIBLE);
	}
}
