/*
 * Shows an app's detail dialog: it loads the app's details from the API and fills the views, and
 * it drives one ProgressButton through download, pause, install and launch. The state the click
 * handler acts on is kept in storeItemModel.state as a FileDownloadStatus value. updateData sets
 * the first state from the installed package and from TasksManager. After that, DownloadApkEvent
 * posts whose id matches getDownLoadId() feed updateState. Events only arrive between show() and
 * dismiss(), which register and unregister the dialog on the default EventBus.
 */
package com.quadavan.duowanstore.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.StatisticsManager;
import com.quadavan.duowanstore.apiservice.NothingSubscriber;
import com.quadavan.duowanstore.apiservice.ResponseDataSubscriber;
import com.quadavan.duowanstore.base.model.BaseResponse;
import com.quadavan.duowanstore.bean.ApiService_;
import com.quadavan.duowanstore.download.TasksManager;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.storelist.model.ChannelModel;
import com.quadavan.duowanstore.storelist.model.GameInfo;
import com.quadavan.duowanstore.util.PackageUtils;
import com.quadavan.duowanstore.util.QRCodeUtil;
import com.quadavan.duowanstore.util.UIUtils;
import com.quadavan.duowanstore.view.ProgressButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoreInfoDialog implements View.OnClickListener {
    private Dialog mDialog;
    private Activity mContext;
    private SimpleDraweeView icon;
    private TextView nameTv;
    private LinearLayout typeLy;
    private TextView sizeTv;
    private TextView countTxt;
    private ProgressButton downloadBtn;
    private TextView versionTv;
    private TextView descTv;
    private StoreInfoAlbum album;
    private GameInfo storeItemModel;
    private MoblieDownloadDialog moblieDownloadDialog;
    /**
     * Last nonzero whole percent shown by downloadIng; it is redisplayed when a task reports zero
     * progress, so resuming does not flash 0%.
     */
    private int initProgress = 0;

    public StoreInfoDialog(Activity context, long gameId) {
        mDialog = new Dialog(context, R.style.DialogTheme);
        mContext = context;
        mDialog.setContentView(R.layout.store_info_dialog);
        // Back-press and outside-touch dismissals also come through here, so the EventBus
        // registration is dropped however the dialog closes.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
        mDialog.findViewById(R.id.close).setOnClickListener(this);
        icon = (SimpleDraweeView) mDialog.findViewById(R.id.icon);
        nameTv = (TextView) mDialog.findViewById(R.id.nameTv);
        typeLy = (LinearLayout) mDialog.findViewById(R.id.typeLy);
        sizeTv = (TextView) mDialog.findViewById(R.id.sizeTv);
        countTxt = (TextView) mDialog.findViewById(R.id.countTxt);
        downloadBtn = (ProgressButton) mDialog.findViewById(R.id.fixTv);

        downloadBtn.setOnProgressButtonClickListener(new ProgressButton.OnProgressButtonClickListener() {
            @Override
            public void onClickListener() {
                downloadBtnClick();
            }
        });
        mDialog.findViewById(R.id.fixMobileTv).setOnClickListener(this);
        mDialog.findViewById(R.id.preIv).setOnClickListener(this);
        mDialog.findViewById(R.id.nextIv).setOnClickListener(this);
        versionTv = (TextView) mDialog.findViewById(R.id.versionTv);
        descTv = (TextView) mDialog.findViewById(R.id.descTv);
        album = (StoreInfoAlbum) mDialog.findViewById(R.id.album);
        // Until the detail request returns, storeItemModel stays null and the download button
        // stays hidden.
        updateView(gameId);
        // The window height is set to 80% of the screen height, truncated, so a 1920 px screen
        // gives 1536 px.
        mDialog.getWindow().getAttributes().height = (int) (UIUtils.screenHeight * 0.8);
    }

    public void updateView(long gameId) {
        // The button is hidden so it cannot be clicked before storeItemModel exists;
        // downloadBtnClick reads it without a null check.
        downloadBtn.setVisibility(View.GONE);
        ApiService_.getInstance_(mContext).getApi().detail(gameId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseDataSubscriber<GameInfo>() {
                    @Override
                    public void onDataResponse(GameInfo data) {
                        updateData(data);
                        downloadBtn.setVisibility(View.VISIBLE);
                    }
                });
        // The browse request is fire-and-forget: NothingSubscriber ignores its result, and it runs
        // independently of the detail request.
        ApiService_.getInstance_(mContext).getApi().browse(gameId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NothingSubscriber<BaseResponse>());
    }


    /**
     * Fills the views and derives the initial button state. The states are FileDownloadStatus
     * values: error (not downloaded), paused, completed (downloaded or installed), and pending,
     * connected, progress and started from the download task.
     */
    private void updateData(GameInfo storeItemModel) {
        // Kept on the instance because getDownLoadId, the click handlers and the event filter all
        // read it.
        this.storeItemModel = storeItemModel;
        icon.setImageURI(storeItemModel.icon);
        nameTv.setText(storeItemModel.name);
        countTxt.setText(QRCodeUtil.getDownloadCountStr(storeItemModel.downloadNum));
        sizeTv.setText(QRCodeUtil.getSizeStr(storeItemModel.appSize));
        // Caps the album's size at 10 before init, which receives the banner URLs and 100×170 dp
        // dimensions.
        album.setAlbumMaxSize(10);
        album.init(storeItemModel.bannerUrls, UIUtils.dip2px(100), UIUtils.dip2px(170));
        // Old category tags are cleared first because updateView can be called again for another
        // game on the same dialog.
        typeLy.removeAllViews();
        for (ChannelModel.ChannelInfo category : storeItemModel.categories) {
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = UIUtils.dip2px(2);
            textView.setLayoutParams(params);
            textView.setPadding(UIUtils.dip2px(2), UIUtils.dip2px(2), UIUtils.dip2px(2), UIUtils.dip2px(2));
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            textView.setBackgroundResource(R.drawable.info_type_btn_bg);
            textView.setText(category.categoryName);
            typeLy.addView(textView);
        }
        versionTv.setText("版本号：" + storeItemModel.versionNum +
                "    更新时间：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(storeItemModel.updateTime)) + "   来源：" + storeItemModel.sourceName);
        descTv.setText(Html.fromHtml(storeItemModel.desc));

        // Branches on the installed type: 0 checks download progress, 1 shows the launch state, 2
        // shows an update label but keeps state error so a click downloads, and any other value
        // falls back to the default label.
        int type = PackageUtils.getInstalledType(mContext, storeItemModel.packageName, storeItemModel.versionCode);
        if (type == 0) {
            // If TasksManager is not ready, no task status can be read, so the button falls back
            // to the default state.
            if (TasksManager.getImpl().isReady()) {
                final int status = TasksManager.getImpl().getStatus(getDownLoadId(), storeItemModel.apkUrl);
                // Active tasks keep their live progress; for example, 5,242,880 of 20,971,520
                // bytes gives 25%.
                if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                    updateState(status, TasksManager.getImpl().getSoFar(getDownLoadId()), TasksManager.getImpl().getTotal(getDownLoadId()));
                } else if (!new File(TasksManager.getImpl().createPath(storeItemModel.apkUrl)).exists()
                        && !new File(FileDownloadUtils.getTempPath(TasksManager.getImpl().createPath(storeItemModel.apkUrl))).exists()) {
                    storeItemModel.state = FileDownloadStatus.error;
                    defaultColor();
                } else if (TasksManager.getImpl().isDownloaded(status)) {
                    storeItemModel.state = FileDownloadStatus.completed;
                    startApkState();
                } else if (status == FileDownloadStatus.progress) {
                    updateState(status, TasksManager.getImpl().getSoFar(getDownLoadId()), TasksManager.getImpl().getTotal(getDownLoadId()));
                } else {
                    updateState(status, TasksManager.getImpl().getSoFar(getDownLoadId()), TasksManager.getImpl().getTotal(getDownLoadId()));
                }
            } else {
                storeItemModel.state = FileDownloadStatus.error;
                defaultColor();
            }
        } else if (type == 1) {
            startApkState();
            storeItemModel.state = FileDownloadStatus.completed;
        } else if (type == 2) {
            storeItemModel.state = FileDownloadStatus.error;
            fixIng("更新");
        } else {
            storeItemModel.state = FileDownloadStatus.error;
            defaultColor();
        }
    }

    /**
     * The id is derived from the APK URL and TasksManager's path for it, and it is recomputed on
     * every call; the same value is used for status queries, pausing and event matching.
     */
    private int getDownLoadId() {
        return FileDownloadUtils.generateId(storeItemModel.apkUrl, TasksManager.getImpl().createPath(storeItemModel.apkUrl));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.fixMobileTv:
                // The mobile-install dialog is created once and then refreshed with the current
                // model on later clicks.
                if (moblieDownloadDialog == null) {
                    moblieDownloadDialog = new MoblieDownloadDialog(mContext, storeItemModel);
                } else {
                    moblieDownloadDialog.updateView(storeItemModel);
                }
                moblieDownloadDialog.show();
                StatisticsManager.onEvent(mContext, StatisticsManager.INFO_MOBLIE_INSTALL_EVENT);
                break;
            case R.id.preIv:
                // Scrolls the album back by one step of 110 dp plus 10 raw pixels; at density 2
                // that is 230 px.
                album.smoothScrollBy(-(UIUtils.dip2px(110) + 10), album.getScrollY());
                break;
            case R.id.nextIv:
                album.smoothScrollBy(UIUtils.dip2px(110) + 10, album.getScrollY());
                break;
        }
    }

    private void downloadBtnClick() {
        // Error means no download yet and paused means resumable; both start the task through
        // TasksManager.
        if (storeItemModel.state == FileDownloadStatus.error || storeItemModel.state == FileDownloadStatus.paused) {
            TasksManager.getImpl().startTask(storeItemModel.id, storeItemModel.apkUrl,
                    storeItemModel.name, storeItemModel.icon, storeItemModel.packageName);
            // Download statistics are sent only for a fresh start, not when a paused task resumes.
            if (storeItemModel.state == FileDownloadStatus.error) {
                StatisticsManager.onDownloadEvent(mContext, StatisticsManager.GAME_DOWNLOAD_EVENT, StatisticsManager.DOWNLOAD_TYPE);
                StatisticsManager.onDownloadEvent(mContext, StatisticsManager.INFO_DOWNLOAD_EVENT, StatisticsManager.DOWNLOAD_TYPE);
            }
        } else if (storeItemModel.state == FileDownloadStatus.completed) {
            // The installed type is checked again because the package may have been installed
            // since the state was set.
            int type = PackageUtils.getInstalledType(mContext, storeItemModel.packageName, storeItemModel.versionCode);
            if (type > 0) {
                PackageUtils.startApp(mContext, storeItemModel.packageName);
                StatisticsManager.onDownloadEvent(mContext, StatisticsManager.GAME_DOWNLOAD_EVENT, StatisticsManager.APPSTART_TYPE);
                StatisticsManager.onDownloadEvent(mContext, StatisticsManager.INFO_DOWNLOAD_EVENT, StatisticsManager.APPSTART_TYPE);
            } else {
                // Installs from FileDownloader's default save path for the URL.
                String localPath = FileDownloadUtils.getDefaultSaveFilePath(storeItemModel.apkUrl);
                PackageUtils.fixAPK(mContext, new File(localPath));
                StatisticsManager.onDownloadEvent(mContext, StatisticsManager.GAME_DOWNLOAD_EVENT, StatisticsManager.INSTALL_TYPE);
                StatisticsManager.onDownloadEvent(mContext, StatisticsManager.INFO_DOWNLOAD_EVENT, StatisticsManager.INSTALL_TYPE);
            }
        } else if (storeItemModel.state == FileDownloadStatus.progress
                || storeItemModel.state == FileDownloadStatus.started) {
            FileDownloader.getImpl().pause(getDownLoadId());
        }
    }

    /**
     * EventBus calls this on the main thread because of the method name. Events are ignored while
     * the dialog is hidden, before details load, or for other downloads.
     */
    public void onEventMainThread(DownloadApkEvent event) {
        if (downloadBtn != null)
            if (mDialog.isShowing() && storeItemModel != null && event.downloadId == getDownLoadId()) {
                updateState(event.state, event.size, event.length);
            }
    }

    private void updateState(final int state, final long size, final long length) {
        // If TasksManager has no task for this id, any incoming state is replaced by the default
        // label. defaultColor also resets the stored state to error.
        if (TasksManager.getImpl().getById(getDownLoadId()) == null) {
            defaultColor();
            downloadBtn.postInvalidate();
            return;
        }
        storeItemModel.state = state;
        switch (state) {
            case FileDownloadStatus.error:
                defaultColor();
                break;
            case FileDownloadStatus.completed:
                // Shows the installing label, starts installing the saved APK, and then switches
                // to the launch state.
                fixIng("安装中");
                String localPath = FileDownloadUtils.getDefaultSaveFilePath(storeItemModel.apkUrl);
                PackageUtils.fixAPK(mContext, new File(localPath));
                startApkState();
                break;
            case FileDownloadStatus.started:
                downloadIng(0);
                break;
            case FileDownloadStatus.pending:
                // Pending leaves the button as it is; the stored state still changes, so clicks do
                // nothing until the task starts.
                break;
            case FileDownloadStatus.connected:
                float progress = (float) size / length * 100;
                downloadIng(progress);
                break;
            case FileDownloadStatus.paused:
                // Progress is redrawn only when both byte counts are positive; otherwise the bar
                // keeps its last value under the paused label.
                if (size > 0 && length > 0) {
                    progress = ((float) size / length) * 100;
                    downloadIng(progress);
                }
                pauseDownload();
                break;
            case FileDownloadStatus.progress:
                progress = ((float) size / length) * 100;
                downloadIng(progress);
                break;
            default:
                defaultColor();
                break;
        }
        // postInvalidate queues a redraw so the style changes above are repainted.
        downloadBtn.postInvalidate();
    }

    /**
     * Launch style: filled background and zero progress; the stored state is set by the callers.
     */
    private void startApkState() {
        downloadBtn.setText("启动");
        downloadBtn.setBackgroundColor(0xFF26AEF6);
        downloadBtn.setForeground(0xFF26AEF6);
        downloadBtn.setBorderColor(0xFF26AEF6);
        downloadBtn.setTextColor(0xFFFFFFFF);
        downloadBtn.setProgress(0);
    }

    private void pauseDownload() {
        downloadBtn.setText("暂停中");
        downloadBtn.setBackgroundColor(0xFFFFFFFF);
        downloadBtn.setForeground(0x553EDA96);
        downloadBtn.setBorderColor(0xFF3EDA96);
        downloadBtn.setTextColor(0xFF3EDA96);
    }

    /**
     * Resets state to error as well as the colours, so the next click starts a new download.
     */
    protected void defaultColor() {
        storeItemModel.state = FileDownloadStatus.error;
        downloadBtn.setText("安装");
        downloadBtn.setBackgroundColor(0xFFFFFFFF);
        downloadBtn.setForeground(0xFFFFFFFF);
        downloadBtn.setBorderColor(0xFFCCCCCC);
        downloadBtn.setTextColor(0xFF333333);
    }

    private void downloadFailed() {
        downloadBtn.setText("下载失败");
        downloadBtn.setBackgroundColor(0xFFFFFFFF);
        downloadBtn.setForeground(0x00FFFFFF);
        downloadBtn.setBorderColor(0xFFF94848);
        downloadBtn.setTextColor(0xFFF94848);
    }

    /**
     * Blue-outlined label style; used for the update and installing texts.
     */
    private void fixIng(String txt) {
        downloadBtn.setText(txt);
        downloadBtn.setBackgroundColor(0xFFFFFFFF);
        downloadBtn.setForeground(0xFFFFFFFF);
        downloadBtn.setBorderColor(0xFF26AEF6);
        downloadBtn.setTextColor(0xFF26AEF6);
    }

    /**
     * A zero or negative progress, such as from the started state, keeps the bar as it is and
     * shows the remembered initProgress text.
     */
    private void downloadIng(float progress) {
        downloadBtn.setBackgroundColor(0x00FFFFFF);
        downloadBtn.setForeground(0x5526AEF6);
        downloadBtn.setBorderColor(0xFF26AEF6);
        downloadBtn.setTextColor(0xFF26AEF6);
        if (progress > 0) {
            initProgress = (int) progress;
            downloadBtn.setProgress((int) progress);
            downloadBtn.setText((int) progress + "%");
        } else {
            downloadBtn.setText(initProgress + "%");
        }
    }

    public void show() {
        // A dialog cannot be shown for a null or finishing activity, so the call is ignored in
        // that case.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        mDialog.show();
        // The isRegistered guard keeps repeated show() calls from registering twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        StatisticsManager.onEvent(mContext, StatisticsManager.GAME_BROWSE_EVENT);
    }


    /**
     * Unregistering first stops progress events from reaching a dismissed dialog; calling dismiss
     * again from the dismiss listener then finds nothing registered.
     */
    public void dismiss() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mDialog.dismiss();
    }
}
