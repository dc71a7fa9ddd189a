/*
 * Shows the results of one keyword search in a nine-column staggered grid built on the list base
 * class. onLoadData runs search only when searchStr is non-empty. search fetches on the io
 * scheduler and delivers on the main thread, then wraps the returned list as a single page, sets
 * tipTxt to the match count or a fallback string, and hands the page to refreshComplete. Download
 * events are routed to the visible row with the matching download id. Tapping a row opens or
 * reuses one StoreInfoDialog, which onDestroy dismisses.
 */
package com.quadavan.duowanstore.storelist;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.StatisticsManager;
import com.quadavan.duowanstore.apiservice.ResponseDataSubscriber;
import com.quadavan.duowanstore.base.BaseListFragment;
import com.quadavan.duowanstore.base.WrapContentStaggeredGridLayoutManager;
import com.quadavan.duowanstore.base.model.ResponseItems;
import com.quadavan.duowanstore.bean.ApiService;
import com.quadavan.duowanstore.event.DownloadApkEvent;
import com.quadavan.duowanstore.info.StoreInfoDialog;
import com.quadavan.duowanstore.storelist.model.GameInfo;
import com.quadavan.duowanstore.storelist.model.GameListModel;
import com.quadavan.duowanstore.util.StringUtils;
import com.quadavan.duowanstore.util.UIUtils;

import java.util.List;

import me.drakeet.multitype.ItemViewProvider;
import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EFragment(R.layout.search_fragment)
public class SearchFragment extends BaseListFragment{
    /**
     * Status line above the grid; search writes either the match count or R.string.search_tips
     * into it.
     */
    @ViewById
    TextView tipTxt;
    /**
     * Keyword arrives as a fragment argument and is also kept in saved state, so onLoadData still
     * has it after the fragment is recreated.
     */
    @FragmentArg
    @InstanceState
    String searchStr;

    @Bean
    ApiService apiService;

    /**
     * One detail dialog shared by every row: the first click creates it, later clicks reuse it,
     * and onDestroy dismisses it.
     */
    private StoreInfoDialog infoDialog;
    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {
        // Nine equal spans stacked vertically.
        recyclerView.setLayoutManager(new WrapContentStaggeredGridLayoutManager(9, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 2dp is converted to pixels on every call and applied to all four sides, so
                // neighbouring cells end up 2dp + 2dp = 4dp apart.
                int offset = UIUtils.dip2px(2f);
                outRect.top = offset;
                outRect.bottom = offset;
                outRect.right = offset;
                outRect.left = offset;
            }
        });
        // Pull-to-refresh is switched off; new results come from search calls instead.
        refreshLayout.setEnabled(false);
    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter multiTypeAdapter) {
        // Every GameInfo item in the adapter is inflated and bound through StoreListProvider.
        multiTypeAdapter.register(GameInfo.class, new StoreListProvider());
    }

    @Override
    protected void onLoadData(String morePage) {
        if(!StringUtils.isEmpty(searchStr)){
            search(searchStr);
        }
    }

    /**
     * Public so the hosting activity can rerun the search in place with a new term; the parameter
     * shadows the field, and this method does not write the field.
     */
    public void search(String searchStr){
        // The subscription goes into the base class's subscriptions collection; the callback runs
        // on the main thread because it updates views.
        subscriptions.add(apiService.getApi().search(searchStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseDataSubscriber<GameListModel>() {
                    @Override
                    public void onDataResponse(final GameListModel data) {
                        // Adapts the response to the base list contract: items are data.list,
                        // hasMore reports false and the next page marker is fixed at "1".
                        ResponseItems responseItems = new ResponseItems() {
                            @Override
                            public List getItems() {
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
                        // A null or empty list falls back to R.string.search_tips; otherwise, for
                        // example, 12 games give the formatted text with 12 in place of %d.
                        if (responseItems.getItems() != null && responseItems.getItems().size() > 0) {
                            tipTxt.setText(String.format("搜索到%d条数据", responseItems.getItems().size()));
                        } else {
                            tipTxt.setText(R.string.search_tips);
                        }
                        // The page is handed over after the tip is set, even when the list is
                        // empty.
                        refreshComplete(responseItems);

                    }
                }));
        // Recorded right after subscribing and before any response arrives, so searches that fail
        // are counted too.
        StatisticsManager.onSearchEvent(getContext(), searchStr);
    }
    /**
     * Scans only the children the layout manager currently holds, so rows scrolled out of view are
     * skipped; the first holder whose download id equals event.downloadId gets the event, and the
     * loop stops there.
     */
    public void onEventMainThread(DownloadApkEvent event) {
        int len = recyclerView.getLayoutManager().getChildCount();
        for(int i = 0; i < len; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(recyclerView.getLayoutManager().getChildAt(i));
            if (holder instanceof ViewHolder && ((ViewHolder) holder).getDownLoadId() == event.downloadId) {
                ((ViewHolder) holder).updateEvent(event);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the reference is dropped, so it is not left showing after
        // the fragment is destroyed.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        infoDialog = null;
    }

    /**
     * Inflates item_store_view without attaching it to the parent, and leaves binding to
     * ViewHolder.setData.
     */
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
     * Inner rather than static, because onItemClick reads and writes the fragment's infoDialog
     * field.
     */
    class ViewHolder extends BaseViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemClick() {
            // The first click builds the dialog with the id from getId(); later clicks only
            // refresh its content with the new id before showing it again.
            if(infoDialog == null){
                infoDialog = new StoreInfoDialog(getActivity(), getId());
            }else{
                infoDialog.updateView(getId());
            }
            infoDialog.show();
        }
    }


}
