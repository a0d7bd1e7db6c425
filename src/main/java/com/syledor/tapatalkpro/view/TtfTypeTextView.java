/*
 * A TextView subclass with only the two-argument constructor that XML inflation calls, passing
 * both arguments through unchanged.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TtfTypeTextView extends TextView {
    public TtfTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
