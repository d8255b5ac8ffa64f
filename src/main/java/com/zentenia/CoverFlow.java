/*
 * A Gallery with only the layout constructor, so it is built from XML attributes.
 */
package com.zentenia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The ad screens' photo gallery: each cell is an advphotos row, its photo with the loading spinner.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
