/*
 * Shows a game in a dialog: its icon, name, download count, size and a QR image encoding its apk
 * URL. The constructor inflates the layout, finds the views and fills them from the given
 * GameInfo; updateView can refill them later with another one. show does nothing when the activity
 * is null or finishing, and the close button dismisses the dialog.
 */
package com.quadavan.duowanstore.info;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.storelist.model.GameInfo;
import com.quadavan.duowanstore.util.QRCodeUtil;
import com.quadavan.duowanstore.util.UIUtils;

public class MoblieDownloadDialog implements View.OnClickListener {

    private Dialog mDialog;

    private Activity mContext;
    private GameInfo storeItemModel;

    private SimpleDraweeView icon;
    private TextView nameTv, typeTv, sizeTv;
    private TextView countTxt;
    private ImageView imgIv;

    public MoblieDownloadDialog(Activity activity, GameInfo storeItemModel) {
        mDialog = new Dialog(activity, R.style.DialogTheme);
        this.mContext = activity;
        // Must be set before initView, which passes this field to updateView.
        this.storeItemModel = storeItemModel;

        initView(activity);
    }

    private void initView(Activity activity) {
        mDialog.setContentView(R.layout.moblie_download_dialog);

        mDialog.findViewById(R.id.close).setOnClickListener(this);

        icon = (SimpleDraweeView) mDialog.findViewById(R.id.icon);
        nameTv = (TextView) mDialog.findViewById(R.id.nameTv);
        typeTv = (TextView) mDialog.findViewById(R.id.typeTv);
        sizeTv = (TextView) mDialog.findViewById(R.id.sizeTv);
        countTxt = (TextView) mDialog.findViewById(R.id.countTxt);
        imgIv = (ImageView) mDialog.findViewById(R.id.imgIv);


        updateView(storeItemModel);
    }

    public void updateView(GameInfo storeItemModel) {
        icon.setImageURI(storeItemModel.icon);
        nameTv.setText(storeItemModel.name);
        countTxt.setText(QRCodeUtil.getDownloadCountStr(storeItemModel.downloadNum));
        sizeTv.setText(QRCodeUtil.getSizeStr(storeItemModel.appSize));

        // Both sides come from UIUtils.dip2px(150.0F), so the QR bitmap is square.
        imgIv.setImageBitmap(QRCodeUtil.createQRImage(storeItemModel.apkUrl,
                UIUtils.dip2px(150.0F), UIUtils.dip2px(150.0F)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the close view has this listener; any other id falls to default and does
            // nothing.
            case R.id.close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void show() {
        // A finishing activity is skipped so that no window is added to an activity that is
        // closing.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
