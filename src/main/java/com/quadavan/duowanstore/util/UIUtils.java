/*
 * Screen sizes from the system display metrics.
 */
package com.quadavan.duowanstore.util;

import android.content.res.Resources;

public class UIUtils {

    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static int dip2px(float dp) {
        // Adds 0.5 to round: 3 dp at density 1.5 gives 5 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
