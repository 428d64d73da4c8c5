/*
 * Builds a program title line as the time, a space and the title, and colors only the time part
 * with the focused color.
 */
package com.zenrorio.phoenix_tv.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.zenrorio.phoenix.App;
import com.zenrorio.smotritv.R;

public class TimeTitleSpannableUtils {
    public static Spannable addSpannableTimeToTitle(String title, String time) {

        String parTitleText = (String.format("%s %s", time, title)); // time of program, then program name
        Spannable txtSpannable = new SpannableString(parTitleText);
        // The span covers indices 0 to time.length(), so time "10:30" colors the first five
        // characters. The exclusive flags keep text inserted at either edge uncolored.
        txtSpannable.setSpan(new ForegroundColorSpan(App.getInstance().getResources().getColor(R.color.focused)), 0,
                time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return txtSpannable;
    }
}
