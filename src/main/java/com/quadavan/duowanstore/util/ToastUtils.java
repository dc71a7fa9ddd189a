/*
 * Shows toasts through the application's handler and context, so any thread can call.
 */
package com.quadavan.duowanstore.util;

import android.widget.Toast;

import com.quadavan.duowanstore.DuoWanApplication;

public class ToastUtils {

    /**
     * Shows a short toast on the main thread, whichever thread calls.
     */
    public static void showToast(final String msg) {
        // Returns before the toast shows; it appears when the handler runs the post.
        DuoWanApplication.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DuoWanApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
