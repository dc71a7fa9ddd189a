/*
 * Keeps the download tasks in memory, loaded from the database when the manager is built, and
 * mirrors each addition and removal into the table. startTask records a new task, tells the
 * server, and starts FileDownloader with one shared listener. That listener turns each callback
 * into a DownloadApkEvent on EventBus. Status and byte counts are read back from FileDownloader by
 * task id and by the path that createPath derives from the url.
 */
package com.quadavan.duowanstore.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.quadavan.duowanstore.DuoWanApplication;
import com.quadavan.duowanstore.apiservice.NothingSubscriber;
import com.quadavan.duowanstore.base.model.BaseResponse;
import com.quadavan.duowanstore.bean.ApiService_;
import com.quadavan.duowanstore.event.DownloadApkEvent;

import java.util.List;

import de.greenrobot.event.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's download tasks: kept in the tasksmanger table, downloaded by FileDownloader to
 * createPath(url). Every state change of a task is posted as a DownloadApkEvent.
 */
public class TasksManager {

    private static TasksManager impl;

    /**
     * The manager of the running application (a new application gets a new one).
     */
    public static synchronized TasksManager getImpl() {
        if (impl == null || impl.app != DuoWanApplication.getInstance()) {
            impl = new TasksManager();
        }
        return impl;
    }

    private final DuoWanApplication app = DuoWanApplication.getInstance();
    /**
     * Set before modelList, whose initializer reads the table through it.
     */
    private final TasksManagerDBController dbController = new TasksManagerDBController();
    /**
     * Newest first, as the table gives them.
     */
    private final List<TasksManagerModel> modelList = dbController.getAllTasks();

    /**
     * One listener serves all tasks; every callback except warn posts the task's current state, so
     * subscribers tell tasks apart by downloadId.
     */
    private final FileDownloadListener listener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            post(task);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            post(task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            post(task);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            post(task);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            post(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            post(task);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            post(task);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    /**
     * Byte counts come from the long-valued large-file getters, so files over 2 GB don't overflow.
     */
    private void post(BaseDownloadTask task) {
        DownloadApkEvent event = new DownloadApkEvent();
        event.downloadId = task.getId();
        event.state = task.getStatus();
        event.size = task.getLargeFileSoFarBytes();
        event.length = task.getLargeFileTotalBytes();
        EventBus.getDefault().post(event);
    }

    public List<TasksManagerModel> getAllTasks() {
        return modelList;
    }

    /**
     * Keeps a new task in the table, reporting it to the server, then starts or resumes its
     * download.
     */
    public void startTask(long gameId, String url, String name, String icon, String packageName) {
        String path = createPath(url);
        // The id is derived from url and path, and path from url alone, so the same url always
        // maps to the same id; a second start adds no row and only starts the download again.
        if (getById(FileDownloadUtils.generateId(url, path)) == null) {
            TasksManagerModel model = dbController.addTask(url, path, name, icon, gameId, packageName);
            // A null from addTask means no row was stored, so neither the list nor the server
            // hears of the task, though the download still starts.
            if (model != null) {
                // Index 0 keeps the list newest first.
                modelList.add(0, model);
                // The server's answer is ignored; subscribing on io keeps the call off the main
                // thread.
                ApiService_.getInstance_(app).getApi().download(gameId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NothingSubscriber<BaseResponse>());
            }
        }
        // setCallbackProgressTimes(100) caps progress callbacks, and so progress events, at about
        // 100 per download.
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setCallbackProgressTimes(100)
                .setListener(listener)
                .start();
    }

    /**
     * Linear search by FileDownloader id; returns null when no task has it.
     */
    public TasksManagerModel getById(int id) {
        for (TasksManagerModel model : modelList) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    public TasksManagerModel getTaskByPackageName(String packageName) {
        for (TasksManagerModel model : modelList) {
            // packageName must not be null, since equals is called on it; the first match wins.
            if (packageName.equals(model.getPackageName())) {
                return model;
            }
        }
        return null;
    }

    public void removeTask(int id) {
        // Table first, then memory; an unknown id removes nothing from the list.
        dbController.deleteTask(id);
        modelList.remove(getById(id));
    }

    public String createPath(String url) {
        return FileDownloadUtils.getDefaultSaveFilePath(url);
    }

    public boolean isReady() {
        return FileDownloader.getImpl().isServiceConnected();
    }

    /**
     * FileDownloader's status of the task that downloads url.
     */
    public int getStatus(int id, String url) {
        // url must be the one the task was started with, because the path is derived from it.
        return FileDownloader.getImpl().getStatus(id, createPath(url));
    }

    public boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    public long getSoFar(int id) {
        return FileDownloader.getImpl().getSoFar(id);
    }

    public long getTotal(int id) {
        return FileDownloader.getImpl().getTotal(id);
    }
}
