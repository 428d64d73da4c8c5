package com.zenrorio.phoenix.util;

import android.content.Context;
import android.util.DisplayMetrics;

// Sizes of the screen the app runs on
public class ScreenMetrics {

	public static int getDisplayWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}
}
