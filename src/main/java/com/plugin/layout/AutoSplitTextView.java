/*
 * A TextView with only the layout-inflation constructor and no added behaviour, so it acts as a
 * plain TextView.
 */
package com.plugin.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {
    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
