/*
 * A FrameLayout whose showContent reveals the views it holds.
 */
package com.quadavan.duowanstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a list's content view and shows it.
 */
public class StatefulLayout extends FrameLayout {

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        // Makes every child visible, with no record of which were hidden before.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }
}
