/*
 * Reacts to system broadcasts about apps being installed or removed. On removal, it strips the
 * "package:" prefix from the intent data and looks up a download task for that package in
 * TasksManager. If one exists, it removes the task, clears FileDownloader's record and file for
 * it, and posts a DownloadApkEvent with INVALID_STATUS so subscribers can reset that download. On
 * install, it posts an InstalledStateEvent with the bare package name.
 */
package com.quadavan.duowanstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.quadavan.duowanstore.download.TasksManager;
import com.quadavan.duowanstore.download.TasksManagerModel;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.event.InstalledStateEvent;

import de.greenrobot.event.EventBus;

public class AppReceiver extends BroadcastReceiver {

    /**
     * Length of the "package:" scheme prefix (8), so a substring from here gives the package name,
     * e.g. "package:com.example.game" becomes "com.example.game".
     */
    private final static int PACKAGE_NAME_START_INDEX = "package:".length();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String dataString = intent.getDataString();
            // Needs more than the prefix, so data of just "package:" yields no lookup.
            if (dataString != null && dataString.length() > PACKAGE_NAME_START_INDEX) {
                String removedPackageName = dataString.substring(PACKAGE_NAME_START_INDEX);
                TasksManagerModel task = TasksManager.getImpl().getTaskByPackageName(removedPackageName);
                if(task != null) {
                    TasksManager.getImpl().removeTask(task.getId());
                    // Uses the same task id as removeTask, so the downloader and the task list
                    // drop the same entry.
                    FileDownloader.getImpl().clear(task.getId(), task.getPath());
                    DownloadApkEvent event = new  DownloadApkEvent();
                    event.downloadId = task.getId();
                    event.state = FileDownloadStatus.INVALID_STATUS;
                    EventBus.getDefault().post(event);
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            InstalledStateEvent event = new InstalledStateEvent();
            event.packageName = intent.getDataString().substring(PACKAGE_NAME_START_INDEX);
            EventBus.getDefault().post(event);
        }
    }
}
