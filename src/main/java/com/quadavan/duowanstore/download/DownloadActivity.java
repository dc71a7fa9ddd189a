/*
 * Lists every stored download task as a GameInfo row. It keeps each visible row in step with its
 * download through the DownloadApkEvents that TasksManager posts; BaseActivity registers this
 * activity for them. The update list below is a separate fragment. If the download service is not
 * bound yet, the list is refreshed once binding finishes, so the rows can read their live state.
 */
package com.quadavan.duowanstore.download;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.liulishuo.filedownloader.FileDownloader;
import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.base.BaseActivity;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.storelist.BaseViewHolder;
import com.quadavan.duowanstore.storelist.UpdateFragment_;
import com.quadavan.duowanstore.storelist.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewProvider;
import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 下载管理: the download tasks, newest first, with their live state, and the games that have an
 * update.
 */
@EActivity(R.layout.activity_download)
public class DownloadActivity extends BaseActivity {

    @ViewById
    RecyclerView recyclerView;
    @ViewById
    ImageView back;

    /**
     * Filled in doAfterViews, in the task list's order.
     */
    private final List<GameInfo> items = new ArrayList<>();

    @AfterViews
    void doAfterViews() {
        // Copies only what a row needs from each task; info.id receives the game id.
        for (TasksManagerModel model : TasksManager.getImpl().getAllTasks()) {
            GameInfo info = new GameInfo();
            info.id = model.getGameId();
            info.name = model.getName();
            info.icon = model.getIcon();
            info.apkUrl = model.getUrl();
            info.packageName = model.getPackageName();
            items.add(info);
        }
        final MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        adapter.register(GameInfo.class, new TaskProvider());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        if (!TasksManager.getImpl().isReady()) {
            // the rows show their task's state once the download service answers
            FileDownloader.getImpl().bindService(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // replace rather than add, so laying out again does not stack a second update list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.updateList, UpdateFragment_.builder().build())
                .commitAllowingStateLoss();
    }

    @Click
    void back() {
        finish();
    }

    /**
     * Only attached rows are searched, in screen order; the first BaseViewHolder whose download id
     * matches takes the event, and an event with no visible row is dropped.
     */
    public void onEventMainThread(DownloadApkEvent event) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof BaseViewHolder && ((BaseViewHolder) holder).getDownLoadId() == event.downloadId) {
                ((BaseViewHolder) holder).updateEvent(event);
                break;
            }
        }
    }

    /**
     * Inflates item_download_view for each GameInfo and leaves showing its state to
     * BaseViewHolder.setData.
     */
    static class TaskProvider extends ItemViewProvider<GameInfo, BaseViewHolder> {
        @NonNull
        @Override
        protected BaseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            View root = inflater.inflate(R.layout.item_download_view, parent, false);
            return new BaseViewHolder(root);
        }

        @Override
        protected void onBindViewHolder(@NonNull BaseViewHolder holder, @NonNull GameInfo info) {
            holder.setData(info);
        }
    }
}
