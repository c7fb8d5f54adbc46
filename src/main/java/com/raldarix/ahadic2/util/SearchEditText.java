/*
 * An AppCompatEditText subclass that adds no behaviour. Its three constructors only pass their
 * arguments through, and the two- and three-argument forms are the ones layout inflation calls.
 */
package com.raldarix.ahadic2.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The home screen's search box (R.id.SearchTextEdit).
 */
public class SearchEditText extends AppCompatEditText {

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
