/*
 * Treats a device as a phone when its smallest screen width is below 600dp.
 */
package com.zenrorio.phoenix;

import android.content.Context;
import androidx.annotation.NonNull;

public class ViewUtils {

	private static final int TABLET_SMALLEST_WIDTH = 600;

	public static boolean isPhoneDevice(@NonNull Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp < TABLET_SMALLEST_WIDTH;
	}

}
