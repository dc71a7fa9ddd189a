/*
 * Contract for dialog wrappers: expose the Dialog, show, dismiss, and report visibility.
 */
package com.quadavan.duowanstore.base;

import android.app.Dialog;

/**
 * Dialog的接口.<br/>
 *
 */
public interface BoxDialogInterface {

    public Dialog getDialog();

    public void show();

    public void dismiss();

    public boolean isShowing();
}
