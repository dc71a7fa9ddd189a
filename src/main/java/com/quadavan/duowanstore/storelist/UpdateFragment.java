/*
 * Lists installed games that have an update, in a four-column staggered grid. onLoadData sends the
 * device's package names to byPackageName and keeps only the games for which
 * PackageUtils.getInstalledType returns 2. It passes those games as one final page to
 * refreshComplete and shows errorImg when none remain. Row handling works as in TagChildFragment:
 * download events update the matching visible row, and item clicks open one shared
 * StoreInfoDialog. Each row's default button reads "更新" instead.
 */
package com.quadavan.duowanstore.storelist;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.apiservice.ResponseDataSubscriber;
import com.quadavan.duowanstore.base.BaseListFragment;
import com.quadavan.duowanstore.base.WrapContentStaggeredGridLayoutManager;
import com.quadavan.duowanstore.base.model.ResponseItems;
import com.quadavan.duowanstore.bean.ApiService;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.info.StoreInfoDialog;
import com.quadavan.duowanstore.storelist.model.GameInfo;
import com.quadavan.duowanstore.storelist.model.GameListModel;
import com.quadavan.duowanstore.util.PackageUtils;
import com.quadavan.duowanstore.util.StringUtils;
import com.quadavan.duowanstore.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewProvider;
import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 更新推荐列表
 */
@EFragment(R.layout.fragment_update)
public class UpdateFragment extends BaseListFragment {
    @Bean
    ApiService apiService;
    /**
     * Shown when the filtered list is empty and hidden when it has rows; only a response that
     * reaches onDataResponse changes it.
     */
    @ViewById
    ImageView errorImg;

    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        // The span count is fixed at 4 here rather than taken from arguments.
        recyclerView.setLayoutManager(new WrapContentStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets a 2 dp inset on every side, converted to pixels.
                int offset = UIUtils.dip2px(2.0F);
                outRect.top = offset;
                outRect.bottom = offset;
                outRect.right = offset;
                outRect.left = offset;
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }
        });
        // The pull gesture is disabled, so swiping cannot start a reload.
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(GameInfo.class, new StoreListProvider());
    }

    @Override
    protected void onLoadData(String morePage) {
        // When the package list is empty, no request is sent, so refreshComplete is not called and
        // errorImg keeps its current visibility.
        String packageNames = PackageUtils.getPackageNames(getActivity());
        if (!StringUtils.isEmpty(packageNames))
            subscriptions.add(apiService.getApi().byPackageName(packageNames)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseDataSubscriber<GameListModel>() {
                        @Override
                        public void onDataResponse(GameListModel data) {

                            List<GameInfo> gameInfos = new ArrayList<GameInfo>();
                            // The server list is filtered on the device: a game is kept only when
                            // getInstalledType, given its package name and versionCode, returns 2.
                            // For example, if three games come back and one of them yields 2, one
                            // row is shown.
                            for (GameInfo gameInfo : data.list) {
                                if (PackageUtils.getInstalledType(UpdateFragment.this.getContext(), gameInfo.packageName, gameInfo.versionCode) == 2) {
                                    gameInfos.add(gameInfo);
                                }
                            }

                            // The result is one final page: hasMore is false and getMorePage is
                            // fixed at "1".
                            ResponseItems items = new ResponseItems() {
                                @Override
                                public List<GameInfo> getItems() {
                                    return gameInfos;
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
                            // Visibility is decided after refreshComplete, from the size of the
                            // filtered list.
                            if (items.getItems() != null && items.getItems().size() > 0) {
                                errorImg.setVisibility(View.GONE);
                            } else {
                                errorImg.setVisibility(View.VISIBLE);
                            }
                        }
                    }));
    }

    /**
     * Only attached rows are searched, and the loop stops at the first row whose download id
     * matches the event.
     */
    public void onEventMainThread(DownloadApkEvent event) {
        final int len = recyclerView.getLayoutManager().getChildCount();
        for (int i = 0; i < len; i++) {
            RecyclerView.ViewHolder vh = recyclerView.findContainingViewHolder(recyclerView.getLayoutManager().getChildAt(i));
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
            View root = inflater.inflate(R.layout.item_update_view, parent, false);
            return new ViewHolder(root);
        }

        @Override
        protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull GameInfo storeItemModel) {
            holder.setData(storeItemModel);
        }
    }

    /**
     * Created on the first item click, reused by later clicks through updateView, and dismissed
     * and cleared in onDestroy.
     */
    private StoreInfoDialog infoDialog;

    class ViewHolder extends BaseViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemClick() {
            if (infoDialog == null) {
                infoDialog = new StoreInfoDialog(getActivity(), getId());
            } else {
                infoDialog.updateView(getId());
            }
            infoDialog.show();
        }

        @Override
        protected void defaultColor() {
            // Setting state to FileDownloadStatus.error puts the row in the state that
            // TagChildFragment's onClick handles as a download click, while the button is labelled
            // "更新".
            storeItemModel.state = FileDownloadStatus.error;
            downloadBtn.setText("更新");
            downloadBtn.setBackgroundColor(0xffffffff);
            downloadBtn.setForeground(0xffffffff);
            downloadBtn.setBorderColor(0xFF26AEF6);
            downloadBtn.setTextColor(0xFF26AEF6);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        infoDialog = null;
    }
}
