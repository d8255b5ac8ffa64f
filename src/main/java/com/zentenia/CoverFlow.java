package com.zentenia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * The ad screens' photo gallery. Their adapters return the ImageView of an inflated row, which
 * still has that row as its parent: it is detached before the gallery adds it.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		if (child.getParent() instanceof ViewGroup)
			((ViewGroup) child.getParent()).removeView(child);
		return super.addViewInLayout(child, index, params, preventRequestLayout);
	}
}
