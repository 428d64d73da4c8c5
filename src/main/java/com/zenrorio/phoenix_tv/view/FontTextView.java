/*
 * A TextView whose typeface is loaded through FontUtils.getFont from a font name given in the
 * layout attributes, falling back to the default font file when none is given. The shorter
 * constructors chain to the three-argument one, which runs init after the superclass constructor.
 */
package com.zenrorio.phoenix_tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenrorio.phoenix_tv.utils.FontUtils;
import com.zenrorio.smotritv.R;

public class FontTextView extends TextView {

    private Typeface customFont;
    private static final String DEFAULT_FONT = "HelveticaNeueCyr-Roman.otf";

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Gets font by fontName property from xml
     *
     * @see FontUtils#getFont
     */
    private void init(Context context, AttributeSet attrs) {
        // Index 0 is the first attribute of the fontTextView styleable; recycle runs in finally so
        // the typed array is returned even if reading it throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.fontTextView, 0, 0);
        String fontNameAttr;
        try {
            fontNameAttr = a.getString(0) == null
                    ? DEFAULT_FONT
                    : a.getString(0);
        } finally {
            a.recycle();
        }

        customFont = FontUtils.getFont(fontNameAttr, context);
        this.setTypeface(customFont);
    }
}
