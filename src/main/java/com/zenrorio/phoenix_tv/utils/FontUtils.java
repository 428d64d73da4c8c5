/*
 * Loads typefaces from the app's fonts/ asset folder and keeps each one in a static cache keyed by
 * file name, so repeated lookups of the same name return the same Typeface object.
 */
package com.zenrorio.phoenix_tv.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

public class FontUtils {
    public static final String TAG = FontUtils.class.getSimpleName();
    /**
     * Entries are never removed and live as long as the class.
     */
    private  static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getFont(String fontname, Context context ) {
        Typeface typeface = fontCache.get(fontname);
        if(typeface == null) {
            try {
                final String FONTS_FOLDER = "fonts/";
                typeface = Typeface.createFromAsset(context.getAssets(), FONTS_FOLDER+fontname );
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getFont: " + e.getMessage() );
                // A failed load is not cached, so the next call for the same name tries the asset
                // again.
                return null;
            }
            fontCache.put(fontname, typeface);
        }

        return fontCache.get(fontname);
    }
}
