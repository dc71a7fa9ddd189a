package com.quadavan.duowanstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.quadavan.duowanstore.download.TasksManager;
import com.quadavan.duowanstore.download.TasksManagerModel;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.event.InstalledStateEvent;

import de.greenrobot.event.EventBus;

public class AppReceiver extends BroadcastReceiver {

    /**
     * Length of the "package:" prefix on the intent data; the package name starts right after it,
     * so "package:a.b" yields "a.b".
     */
    private final static int PACKAGE_NAME_START_INDEX = "package:".length();

    @Override
    public void onReceive(Context context, Intent data) {

        if (data.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String dataString = data.getDataString();
            // Null data or a bare "package:" with nothing after it is ignored.
            if (dataString != null && dataString.length() > PACKAGE_NAME_START_INDEX) {
                String remvPackageName = dataString.substring(PACKAGE_NAME_START_INDEX);
                TasksManagerModel mode = TasksManager.getImpl().getTaskByPackageName(remvPackageName);
                if(mode != null) {
                    // Removes the task record, then the downloader's entry and file, then posts
                    // state 0 for that download id.
                    TasksManager.getImpl().removeTask(mode.getId());
                    FileDownloader.getImpl().clear(mode.getId(), mode.getPath());
                    DownloadApkEvent event = new  DownloadApkEvent();
                    event.downloadId = mode.getId();
                    event.state = 0;
                    EventBus.getDefault().post(event);
                }
            }
        } else if (data.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            InstalledStateEvent event = new InstalledStateEvent();
            event.packageName = data.getDataString().substring(PACKAGE_NAME_START_INDEX);
            EventBus.getDefault().post(event);
        }
    }
}
