/*
 * Shows one channel's games in a staggered grid and updates rows as download events arrive.
 * onLoadData picks an endpoint by isAllCategory, wraps the whole response as a single final page
 * and hands it to refreshComplete. Rows are bound through StoreListProvider. Each row's clicks log
 * statistics chosen by isAllCategory and by the item's download state. Opening details goes
 * through one StoreInfoDialog, which the fragment reuses across clicks and dismisses in onDestroy.
 * column, typeId, isAllCategory and sortType come from fragment arguments, and sortType may also
 * be set directly before onRefresh.
 */
package com.quadavan.duowanstore.storelist;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.StatisticsManager;
import com.quadavan.duowanstore.apiservice.ResponseDataSubscriber;
import com.quadavan.duowanstore.base.BaseListFragment;
import com.quadavan.duowanstore.base.WrapContentStaggeredGridLayoutManager;
import com.quadavan.duowanstore.base.model.ResponseItems;
import com.quadavan.duowanstore.bean.ApiService;
import com.quadavan.duowanstore.spiner.SpinerModel;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.info.StoreInfoDialog;
import com.quadavan.duowanstore.storelist.model.GameInfo;
import com.quadavan.duowanstore.storelist.model.GameListModel;
import com.quadavan.duowanstore.util.PackageUtils;
import com.quadavan.duowanstore.util.UIUtils;

import java.util.List;

import me.drakeet.multitype.ItemViewProvider;
import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(R.layout.tab_child_fragment)
public class TagChildFragment extends BaseListFragment {
    @Bean
    ApiService apiService;
    /**
     * Span count of the grid; it is 7 unless the arguments supply a value.
     */
    @FragmentArg
    int column = 7;
    /**
     * Channel id sent to whichever endpoint onLoadData chooses.
     */
    @FragmentArg
    long typeId;
    /**
     * When false, the page queries byCommonType and tags statistics with the LEFT_ events; when
     * true, it queries byCategory and tags them with the MORE_ events.
     */
    @FragmentArg
    boolean isAllCategory;
    /**
     * Sort order sent with each request; StoreListFragment.searchSortType may overwrite it before
     * calling onRefresh.
     */
    @FragmentArg
    int sortType = SpinerModel.HOT_TYPE;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new WrapContentStaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the same inset of 2 dp converted to pixels on each side, so the
                // facing edges of neighbouring items end up 4 dp apart.
                int offset = UIUtils.dip2px(2.0F);
                outRect.top = offset;
                outRect.bottom = offset;
                outRect.right = offset;
                outRect.left = offset;
            }
        });
        // The pull gesture is disabled, so reloads come only from calls such as the onRefresh made
        // by StoreListFragment.
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(GameInfo.class, new StoreListProvider());
    }

    @Override
    protected void onLoadData(String morePage) {
        // morePage is ignored: each branch fetches the channel's full list in one request.
        if (!isAllCategory)
            subscriptions.add(apiService.getApi().byCommonType(typeId, sortType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseDataSubscriber<GameListModel>() {
                        @Override
                        public void onDataResponse(GameListModel data) {
                            // hasMore is false and getMorePage is fixed at "1", so the list is
                            // always delivered as one final page.
                            ResponseItems items = new ResponseItems() {
                                @Override
                                public List<GameInfo> getItems() {
                                    return data.list;
                                }

                                @Override
                                public boolean hasMore() {
                                    return  false;
                                }

                                @Override
                                public String getMorePage() {
                                    return "1";
                                }
                            };
                            refreshComplete(items);
                        }
                    }));
        else
            subscriptions.add(apiService.getApi().byCategory(typeId, sortType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseDataSubscriber<GameListModel>() {
                        @Override
                        public void onDataResponse(GameListModel data) {
                            ResponseItems items = new ResponseItems() {
                                @Override
                                public List<GameInfo> getItems() {
                                    return data.list;
                                }

                                @Override
                                public boolean hasMore() {
                                    return false;
                                }

                                @Override
                                public String getMorePage() {
                                    return "1";
                                }
                            };
                            refreshComplete(items);
                        }
                    }));
    }

    /**
     * Only rows currently attached to the layout manager are searched, so an event for an item
     * scrolled out of view updates nothing here. The first row whose download id matches takes the
     * event, and the loop stops there.
     */
    public void onEventMainThread(DownloadApkEvent event) {
        final int len = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < len; i++) {
            RecyclerView.ViewHolder vh = recyclerView.findContainingViewHolder(recyclerView.getLayoutManager().getChildAt(i));
            // Rows of any other holder type are skipped by this check.
            if (vh instanceof ViewHolder) {
                if (((ViewHolder) vh).getDownLoadId() == event.downloadId) {
                    ((ViewHolder) vh).updateEvent(event);
                    break;
                }
            }
        }
    }

    class StoreListProvider extends ItemViewProvider<GameInfo, ViewHolder> {
        @NonNull
        @Override
        protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            View root = inflater.inflate(R.layout.item_store_view, parent, false);
            return new ViewHolder(root);
        }

        @Override
        protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull GameInfo storeItemModel) {
            holder.setData(storeItemModel);
        }
    }

    /**
     * One dialog is shared by all rows: it is created on the first item click and refreshed
     * through updateView on later clicks.
     */
    private StoreInfoDialog infoDialog;

    class ViewHolder extends BaseViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemClick() {
            // The browse statistic depends only on isAllCategory: LEFT_GAME_BROWSE_EVENT for the
            // common-type list and MORE_GAME_BROWSE_EVENT for the category list.
            if (!isAllCategory)
                StatisticsManager.onEvent(itemView.getContext(), StatisticsManager.LEFT_GAME_BROWSE_EVENT);
            else
                StatisticsManager.onEvent(itemView.getContext(), StatisticsManager.MORE_GAME_BROWSE_EVENT);
            if (infoDialog == null) {
                infoDialog = new StoreInfoDialog(getActivity(), getId());
            } else {
                infoDialog.updateView(getId());
            }
            infoDialog.show();
        }

        @Override
        protected void onClick() {
            // The base click handling runs first, and the statistic below is picked from
            // storeItemModel.state as it stands once that call returns.
            super.onClick();
            // Only the error and completed states log a download statistic; any other state logs
            // nothing here.
            if (storeItemModel.state == FileDownloadStatus.error) { //点击下载
                if (!isAllCategory)
                    StatisticsManager.onDownloadEvent(itemView.getContext(), StatisticsManager.LEFT_GAME_DOWNLOAD_EVENT, StatisticsManager.DOWNLOAD_TYPE);
                else
                    StatisticsManager.onDownloadEvent(itemView.getContext(), StatisticsManager.MORE_GAME_DOWNLOAD_EVENT, StatisticsManager.DOWNLOAD_TYPE);
            } else if (storeItemModel.state == FileDownloadStatus.completed) {
                // Within state -3, installed type 1 is counted as a launch and anything else as an
                // install, as BaseViewHolder.onClick acts.
                int type = PackageUtils.getInstalledType(itemView.getContext(), storeItemModel.packageName, storeItemModel.versionCode);
                if (type == 1) { //启动
                    if (!isAllCategory)
                        StatisticsManager.onDownloadEvent(itemView.getContext(), StatisticsManager.LEFT_GAME_DOWNLOAD_EVENT, StatisticsManager.APPSTART_TYPE);
                    else
                        StatisticsManager.onDownloadEvent(itemView.getContext(), StatisticsManager.MORE_GAME_DOWNLOAD_EVENT, StatisticsManager.APPSTART_TYPE);
                } else { //点击安装
                    if (!isAllCategory)
                        StatisticsManager.onDownloadEvent(itemView.getContext(), StatisticsManager.LEFT_GAME_DOWNLOAD_EVENT, StatisticsManager.INSTALL_TYPE);
                    else
                        StatisticsManager.onDownloadEvent(itemView.getContext(), StatisticsManager.MORE_GAME_DOWNLOAD_EVENT, StatisticsManager.INSTALL_TYPE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the reference cleared when the fragment is destroyed.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        infoDialog = null;
    }
}
