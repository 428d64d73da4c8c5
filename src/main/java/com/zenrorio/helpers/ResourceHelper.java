/*
 * Static lookups of the app's resources through App.getContext(), so that code with no Context of
 * its own can read strings, arrays, drawables and dimensions by id. Every method fetches the
 * Resources afresh from that context.
 */
package com.zenrorio.helpers;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.zenrorio.phoenix.App;

/* The app's resources by id, for the classes that hold no context. */
public class ResourceHelper {

    public static Resources getResources() {
        return App.getContext().getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    /**
     * The caller owns the returned TypedArray and should recycle it once read.
     */
    public static TypedArray getIntegerArray(int id) {
        return getResources().obtainTypedArray(id);
    }

    public static Drawable getDrawable(int id) {
        // Passing the app context's theme lets theme attributes inside the drawable resolve.
        return getResources().getDrawable(id, App.getContext().getTheme());
    }

    public static int getPixeDimension(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static float getDimenFloatById(int id) {
        TypedValue value = new TypedValue();
        // The true flag resolves references. getFloat then reads the value as a float, so the id
        // should name a float-typed resource.
        getResources().getValue(id, value, true);
        return value.getFloat();
    }

    public static int getDimenIntegerById(int id) {
        return getResources().getInteger(id);
    }
}
