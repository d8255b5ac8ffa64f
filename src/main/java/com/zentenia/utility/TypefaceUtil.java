/*
 * Loads a font from the app's assets and writes it by reflection into a static field of Typeface,
 * so later reads of that field get the asset font.
 */
package com.zentenia.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class TypefaceUtil {

	/** Puts the asset font in place of Typeface's static field staticField (e.g. "SERIF"). */
	public static void overrideFont(Context context, String staticField, String asset) {
		try {
			Typeface font = Typeface.createFromAsset(context.getAssets(), asset);
			Field field = Typeface.class.getDeclaredField(staticField);
			field.setAccessible(true);
			// The target is null because the field is static; setAccessible lets the write reach a
			// non-public field.
			field.set(null, font);
		} catch (Exception e) {
			// The platform may refuse to replace the field; the default font stays.
		}
	}
}
