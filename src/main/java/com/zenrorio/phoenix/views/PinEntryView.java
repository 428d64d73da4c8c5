package com.zenrorio.phoenix.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

// Entry of a numeric PIN (the STB's parental PIN): digits only, hidden, at most DIGITS of them
public class PinEntryView extends AppCompatEditText {

	public static final int DIGITS = 4;

	public PinEntryView(Context context) {
		this(context, null);
	}

	public PinEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
		setGravity(Gravity.CENTER);
		setFocusableInTouchMode(true);
	}

	public void clearText() {
		setText("");
	}
}
