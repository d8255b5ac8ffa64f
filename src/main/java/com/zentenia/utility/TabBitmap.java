/*
 * Makes a new ARGB_8888 bitmap the size of the icon and draws the icon into it through a white
 * filter; the given icon is left unchanged.
 */
package com.zentenia.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class TabBitmap {

	/** The selected state of a tab icon: a white-tinted copy. */
	public static Bitmap createSelectedBitmap(Resources res, Bitmap icon) {
		Bitmap selected = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps the icon's alpha and replaces every colour with white, so transparent areas
		// stay transparent.
		paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
		new Canvas(selected).drawBitmap(icon, 0, 0, paint);
		return selected;
	}
}
