/*
 * Contract for an indicator tied to a ViewPager that receives page changes and may forward them to
 * a listener.
 */
package com.zentenia;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

    void setCurrentItem(int item);
	
}
