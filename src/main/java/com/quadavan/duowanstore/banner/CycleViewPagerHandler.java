/*
 * Handler that only keeps its Context. The no-argument super constructor binds it to the creating
 * thread's looper.
 */
package com.quadavan.duowanstore.banner;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

	Context context;
	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
	
}
