/*
 * Fragment base that shows a paged list in a RecyclerView under a pull-to-refresh layout. Once
 * views are bound, the subclass configures the RecyclerView, a MultiTypeAdapter over items is
 * installed if the subclass set no adapter, and the adapter is wrapped to carry a footer with a
 * tip and a spinner. Pull-to-refresh and scrolling to the end both call the subclass's onLoadData
 * with the stored page token. Results come back through refreshComplete, often via the inner
 * ResponseSubscriber, which replaces or appends items and updates the footer. The mHasMore and
 * mLoadMore flags decide whether a scroll may start another page.
 */
package com.quadavan.duowanstore.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eyeem.recyclerviewtools.LoadMoreOnScrollListener;
import com.eyeem.recyclerviewtools.adapter.WrapAdapter;
import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.base.model.ResponseItems;
import com.quadavan.duowanstore.view.StatefulLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 基础的RecyclerView 列表
 * 使用RecyclerView 显示列表
 * SwipeRefreshLayout 下拉刷新
 * 自动分段加载
 */
@EFragment
public abstract class BaseListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @ViewById
    protected StatefulLayout statefulLayout;

    @ViewById
    protected SwipeRefreshLayout refreshLayout;

    @ViewById
    protected RecyclerView recyclerView;

    /**
     * Backs the default MultiTypeAdapter and is changed in place by handleResponse, so it must
     * stay this same list instance.
     */
    protected final List<?> items = new ArrayList();//可以替换成你自己define的数据容器

    protected WrapAdapter mWrapAdapter;

    protected MultiTypeAdapter multiTypeAdapter;

    /**
     * Next-page token from the last response, handed to onLoadData; reset sets it to null, which
     * asks for the first page.
     */
    private String morePage;
    /**
     * True while the pending request came from onRefresh, so handleResponse replaces the items
     * instead of appending to them.
     */
    private boolean isRefresh;

    /**
     * Whether the last response reported further pages.
     */
    private boolean mHasMore;
    /**
     * True while a load-more request is pending; cleared in refreshComplete and handleResponse.
     */
    private boolean mLoadMore;

    /**
     * Runs when the scroll listener reaches the end; starts the next page only if more pages exist
     * and no load-more is already pending.
     */
    final LoadMoreOnScrollListener.Listener mLoadMoreListener = new LoadMoreOnScrollListener.Listener() {
        @Override
        public void onLoadMore(RecyclerView recyclerView) {

            if (mHasMore && !mLoadMore) {
                isRefresh = false;
                mLoadMore = true;

                if(mFooterTips != null){
                    mFooterTips.setText("");
                }

                if(mFooterProgress != null) {
                    mFooterProgress.setVisibility(View.VISIBLE);
                }

                onLoadData(morePage);
            }
        }
    };

    private TextView mFooterTips;
    private ProgressBar mFooterProgress;

    /**
     * Steps run in this order because the subclass may install its own adapter or layout manager,
     * and the wrapper must wrap whichever adapter is finally chosen.
     */
    @AfterViews
    protected void onBaseAfterViews(){
        // SwipeRefreshLayout
        refreshLayout.setOnRefreshListener(this);

        Context context = recyclerView.getContext();
        // If the subclass sets an adapter here, multiTypeAdapter stays null and
        // registerRecyclerViewType is never called.
        onCreateRecyclerView(recyclerView);
        // The default adapter
        if (recyclerView.getAdapter() == null) {
            multiTypeAdapter = new MultiTypeAdapter(items);
            registerRecyclerViewType(multiTypeAdapter);
            recyclerView.setAdapter(multiTypeAdapter);
        }

        // Wrap for header and footer
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // The wrapper shifts positions by its header count, which handleResponse accounts for when
        // notifying inserts.
        mWrapAdapter = new WrapAdapter(adapter);

        // Set a default layout manager if none is set
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }
        // A grid's span lookup is rebuilt through the wrapper, given the span count and, if
        // present, the existing lookup.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            if (gridLayoutManager.getSpanSizeLookup() != null) {
                gridLayoutManager.setSpanSizeLookup(mWrapAdapter.createSpanSizeLookup(gridLayoutManager.getSpanSizeLookup(), gridLayoutManager.getSpanCount()));
            } else {
                gridLayoutManager.setSpanSizeLookup(mWrapAdapter.createSpanSizeLookup(gridLayoutManager.getSpanCount()));
            }
        }

        // Add footer and scroll listener
        View footer = LayoutInflater.from(context).inflate(R.layout.base__view_recycler_view_footer, recyclerView, false);
        mFooterTips = (TextView) footer.findViewById(R.id.footer_tips);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.footer_progress);
        // The footer is added before the wrapper becomes the adapter.
        mWrapAdapter.addFooter(footer);
        recyclerView.setAdapter(mWrapAdapter);
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(mLoadMoreListener));

        // Content is shown at once only if the subclass's adapter already holds rows; otherwise
        // the layout keeps its current state.
        if (adapter.getItemCount() != 0) {
            statefulLayout.showContent();
        }

        // The first load goes through the same path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Clears morePage, so the refresh asks onLoadData for the first page.
        reset();
        isRefresh = true;

        if(mFooterTips != null){
            mFooterTips.setText("");
        }

        if(mFooterProgress != null) {
            mFooterProgress.setVisibility(View.INVISIBLE);
        }

        onLoadData(morePage);
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter before the fragment's views are torn down.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * 子类调用
     */
    protected void refreshComplete(ResponseItems response){
        // Clears the pending flag and stops the refresh spinner for any outcome; with a null
        // response, as sent on completion or error, nothing else changes.
        mLoadMore = false;
        refreshLayout.setRefreshing(false);
        handleResponse(response);
    }

    /**
     * Non-null responses update paging state, then items and footer. A null response leaves
     * everything untouched.
     */
    protected void handleResponse(ResponseItems response){

        if (response != null) {

            mHasMore = response.hasMore();
            morePage = response.getMorePage();

            int count = items.size();

            List list = response.getItems();
            if (list == null || list.isEmpty()) {
                // An empty page after load-more keeps the current items; on a refresh, or with an
                // empty list, it clears and redraws.
                if (isRefresh || count == 0) {
                    items.clear();
                    mWrapAdapter.notifyDataSetChanged();
                }
            } else {
                // A refresh drops the old rows, and count becomes 0 so the whole list is redrawn.
                if(isRefresh){
                    items.clear();
                    count = 0;
                }
                items.addAll(response.getItems());

                if(count == 0){
                    mWrapAdapter.notifyDataSetChanged();
                }else{
                    // Example: 10 items, 1 header and a page of 10. positionStart is 10+1=11, and
                    // the 20-10=10 new positions are inserted there, before the footer.
                    int positionStart = count + mWrapAdapter.getHeaderCount();
                    mWrapAdapter.notifyItemRangeInserted(positionStart, items.size() - count);
                }
            }

            if(mFooterTips != null){
                // When no more pages exist the footer shows the end text.
                if(mHasMore){
                    mFooterTips.setText("");
                }else{
                    mFooterTips.setText(R.string.default_footer_end);
                }
            }

            if(mFooterProgress != null) {
                mFooterProgress.setVisibility(View.INVISIBLE);
            }

            mLoadMore = false;

        }
    }

    /**
     * 自定义http请求的返回值响应
     * @param <T>
     */
    public class ResponseSubscriber<T extends ResponseItems> extends com.quadavan.duowanstore.apiservice.ResponseSubscriber<T> {
        @Override public void onCompleted() {
            refreshComplete(null);
        }
        @Override public void onError(Throwable e) {
            refreshComplete(null);
        }
        @Override
        public void onNext(T t) {
            refreshComplete(t);
        }
    }

    /**
     * recyclerView的Adapter类型
     *
     * @param type
     */
    protected abstract void registerRecyclerViewType(MultiTypeAdapter type);

    /**
     * 配置recyclerView
     *
     * @param recyclerView
     */
    protected abstract void onCreateRecyclerView(RecyclerView recyclerView);

    /**
     * @param morePage 用于自增长分页
     */
    protected abstract void onLoadData(String morePage);

    //数据请求相关参数恢复初始值
    protected void reset(){
        mHasMore = false;
        mLoadMore = false;
        morePage = null;
    }

}
