/*
 * Wraps a Dialog with a fixed layout holding an optional title, an optional message and OK and
 * Cancel buttons, with setters that return this so calls can be chained. The constructor sizes the
 * window to a share of the screen width by orientation, hides title and message until they are
 * set, and wires both buttons to dismiss the dialog and then report OP_OK or OP_CANCEL to the
 * listener. show does nothing when the owning activity is finishing.
 */
package com.quadavan.duowanstore.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadavan.duowanstore.R;

/**
 * 一个dialog，可以设置标题，内容，按钮文字及按钮监听.<br/>
 * 不能显示list及其他自定义视图.<br/>
 *
 */
public class BoxAlertDialog implements BoxDialogInterface {

    /**
     * Passed as the which argument to the listener when Cancel is pressed.
     */
    public static final int OP_CANCEL = 1;

    /**
     * Passed as the which argument to the listener when OK is pressed.
     */
    public static final int OP_OK = 0;

    private Activity mContext;

    private Dialog mDialog;

    private DialogInterface.OnClickListener mClickListener;

    private TextView mTitleTv;

    private TextView mMessageTv;

    private Button mOkBtn;

    private Button mCancelBtn;

    public BoxAlertDialog(Activity context) {
        mDialog = new Dialog(context, R.style.box_dialog);
        mContext = context;
        mDialog.setContentView(R.layout.box_alert_dialog_layout);

        // Any orientation other than landscape, including undefined, is treated as portrait.
        int orientation = context.getResources().getConfiguration().orientation; //获取屏幕方向
        boolean isOrientationLandscape;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE){ //横屏
            isOrientationLandscape = true;
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){ //竖屏
            isOrientationLandscape = false;
        }else {
            isOrientationLandscape = false;
        }

        DisplayMetrics dm = new DisplayMetrics();
        mDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Example: 1080 px wide in portrait gives 0.8 × 1080 = 864 px; 1920 px wide in landscape
        // gives 0.5 × 1920 = 960 px.
        p.width = (int)((isOrientationLandscape ? 0.5 : 0.8) * dm.widthPixels);	//宽度设置为屏幕的0.8（横屏为0.5）
        mDialog.getWindow().setAttributes(p);
        // Touches outside the dialog do not dismiss it.
        mDialog.setCanceledOnTouchOutside(false);
        mTitleTv = (TextView) mDialog.findViewById(R.id.box_alert_dialog_title_tv);
        mMessageTv = (TextView) mDialog.findViewById(R.id.box_alert_dialog_message_tv);
        // Lets links inside the message text respond to taps.
        mMessageTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Title and message stay hidden until one of their setters runs.
        mTitleTv.setVisibility(View.GONE);
        mMessageTv.setVisibility(View.GONE);
        mCancelBtn = (Button) mDialog.findViewById(R.id.box_alert_dialog_cannel_btn);
        mOkBtn = (Button) mDialog.findViewById(R.id.box_alert_dialog_ok_btn);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog is closed first; the listener then gets the Dialog itself and
                // OP_CANCEL.
                dismiss();
                if (mClickListener != null)
                    mClickListener.onClick(mDialog, OP_CANCEL);
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                if (mClickListener != null)
                    mClickListener.onClick(mDialog, OP_OK);
            }
        });
    }

    public BoxAlertDialog setTitle(CharSequence title) {
        mTitleTv.setText(title);
        mTitleTv.setVisibility(View.VISIBLE);
        return this;
    }

    public BoxAlertDialog setMessage(CharSequence message) {
        // A null or empty message leaves the view hidden, unlike the resource-id overload, which
        // always shows it.
        if (!TextUtils.isEmpty(message)) {
            mMessageTv.setText(message);
            mMessageTv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public BoxAlertDialog setOkBtnText(CharSequence text) {
        mOkBtn.setText(text);
        return this;
    }

    public BoxAlertDialog setCancelBtnText(CharSequence text) {
        mCancelBtn.setText(text);
        return this;
    }

    public BoxAlertDialog setTitle(int titleId) {
        mTitleTv.setText(titleId);
        mTitleTv.setVisibility(View.VISIBLE);
        return this;
    }

    public BoxAlertDialog setMessage(int messageId) {
        mMessageTv.setText(messageId);
        mMessageTv.setVisibility(View.VISIBLE);
        return this;
    }

    public BoxAlertDialog setOkBtnText(int textId) {
        mOkBtn.setText(textId);
        return this;
    }

    public BoxAlertDialog setCancelBtnText(int textId) {
        mCancelBtn.setText(textId);
        return this;
    }

    public BoxAlertDialog setOnClickListener(DialogInterface.OnClickListener listener) {
        mClickListener = listener;
        return this;
    }

    /**
     * True hides Cancel and gives OK the bottom-button background; false restores Cancel and the
     * right-button background.
     */
    public BoxAlertDialog setOnlyOkBtn(boolean flag) {
        if (flag) {
            mCancelBtn.setVisibility(View.GONE);
            mOkBtn.setBackgroundResource(R.drawable.box_dialog_bottom_btn_bg_selector);
        } else {
            mCancelBtn.setVisibility(View.VISIBLE);
            mOkBtn.setBackgroundResource(R.drawable.box_dialog_right_btn_bg_selector);
        }
        return this;
    }

    @Override
    public Dialog getDialog() {
        return this.mDialog;
    }

    @Override
    public void show() {
        // Showing is skipped when the activity is null or finishing.
        if(mContext != null && !mContext.isFinishing())
            mDialog.show();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

}
