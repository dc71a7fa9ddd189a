/*
 * Binds one game entry to a list row and drives the row's download, install and launch button.
 * setData stores the GameInfo, shows its name and icon, then updateInstalled picks the first
 * button look from the installed-package check and, if needed, the download task's status. Later
 * download events arrive through updateEvent, and button clicks go to onClick. onClick starts,
 * resumes, pauses, installs or launches depending on the item's state field. That field is shared:
 * the render methods write it and onClick reads it, so setData must run before any click or event.
 */
package com.quadavan.duowanstore.storelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.StatisticsManager;
import com.quadavan.duowanstore.download.TasksManager;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.storelist.model.GameInfo;
import com.quadavan.duowanstore.util.PackageUtils;
import com.quadavan.duowanstore.util.StringUtils;
import com.quadavan.duowanstore.view.ProgressButton;

import java.io.File;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private TextView desc;
    /**
     * Last positive whole percent this holder showed, starting at 0. It is reused when an update
     * carries no progress, so the started state repeats the last percent instead of the bar value.
     */
    private int initProgress = 0;
    protected ProgressButton downloadBtn;
    /**
     * Bound item, null until setData; its state field holds a FileDownloadStatus value.
     */
    protected GameInfo storeItemModel;

    private SimpleDraweeView icon;

    /**
     * Looks up the name, button and icon views, then routes icon taps to onItemClick and button
     * clicks to onClick.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
        desc = (TextView) itemView.findViewById(R.id.desc );
        downloadBtn = (ProgressButton) itemView.findViewById(R.id.downloadBtn);
        icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        downloadBtn.setOnProgressButtonClickListener(new ProgressButton.OnProgressButtonClickListener() {
            @Override
            public void onClickListener() {
                BaseViewHolder.this.onClick();
            }
        });
    }

    /**
     * Empty hook for icon taps; a subclass can override it.
     */
    public void onItemClick() {

    }

    /**
     * Derives the task id from the APK URL and the path TasksManager builds for it, so the same
     * URL always maps to the same id in getStatus, getSoFar, getTotal and pause.
     */
    public int getDownLoadId() {
        return FileDownloadUtils.generateId(storeItemModel.apkUrl, TasksManager.getImpl().createPath(storeItemModel.apkUrl));
    }


    public String getPackageName() {
        // Returns an empty string rather than failing when nothing is bound yet.
        return storeItemModel == null ? "" :storeItemModel.packageName;
    }

    public long getId() {
        return storeItemModel.id;
    }

    // States are the download library's FileDownloadStatus values; error (-1) also stands for
    // not downloaded.
    protected void onClick() {
        if (storeItemModel.state == FileDownloadStatus.error
                || storeItemModel.state == FileDownloadStatus.paused) {
            TasksManager.getImpl().startTask(storeItemModel.id, storeItemModel.apkUrl, storeItemModel.name, storeItemModel.icon,storeItemModel.packageName);
            // Only a fresh start from error is counted as a download; resuming from paused is not.
            if (storeItemModel.state == FileDownloadStatus.error){

                StatisticsManager.onDownloadEvent(itemView.getContext(),StatisticsManager.GAME_DOWNLOAD_EVENT,StatisticsManager.DOWNLOAD_TYPE);
            }

        } else if (storeItemModel.state == FileDownloadStatus.completed) {
            // An app installed at this version or newer is launched. Otherwise, an older version
            // included, the APK at the default save path is installed.
            int type = PackageUtils.getInstalledType(itemView.getContext(), storeItemModel.packageName,storeItemModel.versionCode);
            if (type == 1) {
                StatisticsManager.onDownloadEvent(itemView.getContext(),StatisticsManager.GAME_DOWNLOAD_EVENT,StatisticsManager.APPSTART_TYPE);
                PackageUtils.startApp(itemView.getContext(), storeItemModel.packageName);
            } else {
                StatisticsManager.onDownloadEvent(itemView.getContext(),StatisticsManager.GAME_DOWNLOAD_EVENT,StatisticsManager.INSTALL_TYPE);
                // The APK is read from the download library's default save path for this URL.
                String localPath = FileDownloadUtils.getDefaultSaveFilePath(storeItemModel.apkUrl);
                PackageUtils.fixAPK(itemView.getContext(), new File(localPath));
            }
        } else if (storeItemModel.state == FileDownloadStatus.progress
                || storeItemModel.state == FileDownloadStatus.started) {
            // Only progress and started pause. Pending and connected ignore clicks.
            FileDownloader.getImpl().pause(getDownLoadId());
        }
    }

    /**
     * Every other method reads storeItemModel, so this must run before clicks or events reach the
     * holder; the icon is set only for a non-empty URL.
     */
    public void setData(GameInfo storeItemModel) {
        this.storeItemModel = storeItemModel;
        desc.setText(storeItemModel.name);
        if (!StringUtils.isEmpty(storeItemModel.icon)){
            icon.setImageURI(storeItemModel.icon);
        }

        updateInstalled();
    }

    /**
     * Checks the installed package first and consults the download task only for type 0. Type 1
     * shows the launch look, and type 2 shows the update label with state error, so a click starts
     * a download. Any other value falls back to the install look.
     */
    public void updateInstalled() {
        int type = PackageUtils.getInstalledType(itemView.getContext(), storeItemModel.packageName,storeItemModel.versionCode);
        if (type == 0) {
            // Until the task manager is ready, no status can be read, so the row shows the install
            // look.
            if (TasksManager.getImpl().isReady()) {
                final int status = TasksManager.getImpl()
                        .getStatus(getDownLoadId(), storeItemModel.apkUrl);
                if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                    // task started, but file may not be created yet
                    updateState(status,TasksManager.getImpl().getSoFar(getDownLoadId()), TasksManager.getImpl().getTotal(getDownLoadId()));
                } else if (!new File(TasksManager.getImpl()
                        .createPath(storeItemModel.apkUrl)).exists()
                        && !new File(FileDownloadUtils.getTempPath(TasksManager
                        .getImpl().createPath(storeItemModel.apkUrl))).exists()) {
                    // file does not exist
                    storeItemModel.state = FileDownloadStatus.error;
                    defaultColor();
                } else if (TasksManager.getImpl().isDownloaded(status)) {
                    // already downloaded and exists
                    storeItemModel.state = FileDownloadStatus.completed;
                    // Marks the item completed and shows the launch look without starting an
                    // install, unlike a completed event passed to updateState.
                    startApkState();

                } else if (status == FileDownloadStatus.progress) {
                    updateState(status,TasksManager.getImpl().getSoFar(getDownLoadId()), TasksManager.getImpl().getTotal(getDownLoadId()));

                } else {
                    // Remaining statuses, such as paused or error, are styled by updateState.
                    updateState(status,TasksManager.getImpl().getSoFar(getDownLoadId()), TasksManager.getImpl().getTotal(getDownLoadId()));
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
     * Applies a download event, passing its size as the amount done and its length as the total.
     */
    public void updateEvent(DownloadApkEvent event) {
        updateState(event.state, event.size, event.length);
    }

    /**
     * If TasksManager does not know the task id, the row resets to the install look and returns,
     * whatever state was passed.
     */
    private void updateState(int state, long size, long length) {
        if (TasksManager.getImpl().getById(getDownLoadId()) == null) {
            defaultColor();
            downloadBtn.postInvalidate();
            return;
        }
        // Stored before styling, so the next onClick acts on the new state.
        storeItemModel.state = state;
        switch (state) {
            case FileDownloadStatus.pending:
                fixIng("等待中");
                break;
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
                // Worked example: size 512 and length 2048 give 512 / 2048 * 100 = 25, shown as
                // 25%.
                float progress = (float) size / length * 100f;
                downloadIng(progress);
                break;
            case FileDownloadStatus.paused:
                // The bar is redrawn only when both counts are positive. The paused look then
                // replaces the text and colors but keeps the bar where it was.
                if (size > 0 && length > 0) {
                    progress = (float) size / length * 100f;
                    downloadIng(progress);
                }
                pauseDownload();
                break;
            case FileDownloadStatus.error:
                defaultColor();
                break;
            case FileDownloadStatus.started:
                downloadIng(0f);
                break;
            default:
                // A completed download shows the installing text, starts an install of the saved
                // APK, then switches straight to the launch look.
                if (state == FileDownloadStatus.completed) {
                    fixIng("安装中");
                    String localPath = FileDownloadUtils.getDefaultSaveFilePath(storeItemModel.apkUrl);
                    PackageUtils.fixAPK(itemView.getContext(), new File(localPath));
                    startApkState();
                } else {
                    defaultColor();
                }
        }
        // postInvalidate queues a redraw and also works when called off the UI thread.
        downloadBtn.postInvalidate();
    }

    private void startApkState() {
        downloadBtn.setText("启动");

        downloadBtn.setBackgroundColor(0xff26aef6);
        downloadBtn.setForeground(0xff26aef6);
        downloadBtn.setBorderColor(0xff26aef6);
        downloadBtn.setTextColor(0xffffffff);

        // Clears any progress fill left over from the download.
        downloadBtn.setProgress(0);
    }

    private void pauseDownload() {
        downloadBtn.setText("暂停中");

        downloadBtn.setBackgroundColor(0xffffffff);
        downloadBtn.setForeground(0x553eda96);
        downloadBtn.setBorderColor(0xff3eda96);
        downloadBtn.setTextColor(0xff3eda96);
    }

    protected void defaultColor() {
        // Forces state to error, so the next click starts a download.
        storeItemModel.state = FileDownloadStatus.error;
        downloadBtn.setText("安装");

        downloadBtn.setBackgroundColor(0xffffffff);
        downloadBtn.setForeground(0xffffffff);
        downloadBtn.setBorderColor(0xffcccccc);
        downloadBtn.setTextColor(0xff333333);
    }

    private void downloadFailed() {
        downloadBtn.setText("下载失败");
        downloadBtn.setBackgroundColor(0xffffffff);
        downloadBtn.setForeground(0x00ffffff);
        downloadBtn.setBorderColor(0xfff94848);
        downloadBtn.setTextColor(0xfff94848);
    }

    private void fixIng(String text) {
        downloadBtn.setText(text);

        downloadBtn.setBackgroundColor(0xffffffff);
        downloadBtn.setForeground(0x5526aef6);
        downloadBtn.setBorderColor(0xff26aef6);
        downloadBtn.setTextColor(0xff26aef6);
    }

    private void downloadIng(float progress) {
        downloadBtn.setBackgroundColor(0x00ffffff);
        downloadBtn.setForeground(0x5526aef6);
        downloadBtn.setBorderColor(0xff26aef6);
        downloadBtn.setTextColor(0xff26aef6);
        // Only a positive value updates the bar and initProgress; the cast truncates, so 37.9
        // shows 37%. A value of 0, as from the started state, shows the stored percent, for
        // example 40% after a pause at 40 and a restart.
        if (progress >0) {
            initProgress = (int) progress;
            downloadBtn.setProgress((int)progress);
            downloadBtn.setText((int) progress + "%");
        }else{
            downloadBtn.setText(initProgress + "%");
        }
    }

}
