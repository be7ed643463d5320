/*
 * Text view that loads fontBtnText.ttf from assets and applies it on construction; it offers only
 * the constructor that takes an AttributeSet.
 */
package com.example.colordragsmash.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fontBtnText.ttf");
        setTypeface(typeface);
    }
}
