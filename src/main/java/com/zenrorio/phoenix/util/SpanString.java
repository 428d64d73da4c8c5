package com.zenrorio.phoenix.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

// Clickable links inside a text
public class SpanString {

	public static SpannableString makeLinkSpan(CharSequence text, final View.OnClickListener listener) {
		SpannableString link = new SpannableString(text);
		link.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(widget);
			}
		}, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return link;
	}

	// A TextView gets its link spans clicked only through a link movement method
	public static void makeLinksFocusable(TextView textView) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setFocusable(true);
	}
}
