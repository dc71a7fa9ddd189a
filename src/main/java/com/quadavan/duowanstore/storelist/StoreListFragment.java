/*
 * Shows a tabbed pager of game channels. After the views are bound, it fetches a channel list: the
 * recommended types when isMore is set, and every category otherwise. It then builds one
 * TagChildFragment page per channel and links the TabLayout to the ViewPager. The column, sortType
 * and isMore values are read each time a page is built, so changing them affects pages created
 * later. searchSortType lets the host change the sort order of the page on screen as well as of
 * pages built afterwards, and the "more" link opens StoreListAllActivity.
 */
package com.quadavan.duowanstore.storelist;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.StatisticsManager;
import com.quadavan.duowanstore.apiservice.ResponseDataSubscriber;
import com.quadavan.duowanstore.base.BaseFragment;
import com.quadavan.duowanstore.bean.ApiService;
import com.quadavan.duowanstore.spiner.SpinerModel;
import com.quadavan.duowanstore.storelist.model.ChannelModel;
import com.quadavan.duowanstore.util.StringUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 游戏中心
 */
@EFragment(R.layout.fragment_store_list)
public class StoreListFragment extends BaseFragment {
    @Bean
    ApiService apiService;
    @ViewById
    TabLayout tab;
    @ViewById
    ViewPager viewpager;
    @ViewById
    TextView more;
    @ViewById
    TextView recommnedTips;

    /**
     * isMore picks which channel list is fetched, and its inverse becomes the isAllCategory flag
     * of every page.
     */
    @FragmentArg
    boolean isMore = true;
    /**
     * Span count handed to each page's grid; it is read in getItem, so a change reaches only pages
     * built after it.
     */
    @FragmentArg
    int column = 7;
    @FragmentArg
    int sortType = SpinerModel.HOT_TYPE;
    /**
     * Null until a channel response arrives; searchSortType checks it before touching any page.
     */
    TitleFragmentAdapter adapter;

    @AfterViews
    void doAfterViews() {

        // The tips view is hidden only in onDataResponse, so it stays visible if the request never
        // delivers data.
        recommnedTips.setVisibility(View.VISIBLE);
        // Both branches build the same pager; they differ only in the endpoint called and whether
        // the "more" link is shown.
        if (isMore) {
            more.setVisibility(View.VISIBLE);
            subscriptions.add(apiService.getApi().recommenderType()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseDataSubscriber<ChannelModel>() {
                        @Override
                        public void onDataResponse(ChannelModel data) {
                            adapter = new TitleFragmentAdapter(getChildFragmentManager(), data.list);
                            // Keeps one page on each side of the current one alive, so
                            // neighbouring channels are not rebuilt on every swipe.
                            viewpager.setOffscreenPageLimit(1);
                            viewpager.setAdapter(adapter);
                            tab.setupWithViewPager(viewpager);
                            // This extra listener logs MORE_TAG_EVENT on each tab selection and
                            // jumps to that page without the scroll animation.
                            tab.addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewpager));
                            recommnedTips.setVisibility(View.GONE);
                        }
                    }));
        } else {
            more.setVisibility(View.GONE);
            subscriptions.add(apiService.getApi().categoryAll()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseDataSubscriber<ChannelModel>() {
                        @Override
                        public void onDataResponse(ChannelModel data) {
                            adapter = new TitleFragmentAdapter(getChildFragmentManager(), data.list);
                            viewpager.setOffscreenPageLimit(1);
                            viewpager.setAdapter(adapter);
                            tab.setupWithViewPager(viewpager);
                            tab.addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewpager));
                            recommnedTips.setVisibility(View.GONE);
                        }
                    }));
        }
    }

    /**
     * adapter is only assigned once the channel list has loaded; before that, only sortType is
     * stored. Storing sortType first means pages that getItem builds later use it too.
     */
    public void searchSortType(int sortType) {
        this.sortType = sortType;
        if (adapter == null) {
            return;
        }
        // instantiateItem returns the fragment the adapter already holds for the current position,
        // or builds one through getItem; the cast holds because getItem only builds
        // TagChildFragment_ instances.
        TagChildFragment tagChildFragment = (TagChildFragment) adapter.instantiateItem(viewpager, viewpager.getCurrentItem());
        // The page's own sortType must be set before onRefresh so that the reload queries with the
        // new order.
        tagChildFragment.sortType = sortType;
        tagChildFragment.onRefresh();
    }

    @Click
    void more() {
        StoreListAllActivity_.intent(this).type(StoreListAllActivity.STORE_LIST_TYPE).start();
    }

    /**
     * Supplies one page per entry of the channel list it is given, with page count and titles
     * taken from the same list.
     */
    class TitleFragmentAdapter extends FragmentStatePagerAdapter {
        ArrayList<ChannelModel.ChannelInfo> mChannels;

        public TitleFragmentAdapter(FragmentManager fm, @NonNull ArrayList<ChannelModel.ChannelInfo> channels) {
            super(fm);
            mChannels = channels;
        }

        @Override
        public Fragment getItem(int position) {
            // isMore is inverted here: pages under the recommended list query by common type, and
            // pages under the full category list query by category.
            return TagChildFragment_.builder().column(column).typeId(mChannels.get(position).id).sortType(sortType).isAllCategory(!isMore).build();
        }

        @Override
        public int getCount() {
            return mChannels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is typeName unless it is empty, in which case it is categoryName; a
            // channel with an empty typeName and a set categoryName shows the category name.
            return StringUtils.isEmpty(mChannels.get(position).typeName) ? mChannels.get(position).categoryName : mChannels.get(position).typeName;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as stale whenever the adapter
            // reports a change, so all pages are rebuilt with the current values.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Any exception thrown by the base teardown is caught and dropped, so it does not
            // propagate out of paging.
            try {
                super.destroyItem(container, position, object);
            } catch (Exception e) {

            }
        }
    }

    class ViewPagerOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        private final ViewPager mViewPager;

        public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            mViewPager = viewPager;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            StatisticsManager.onEvent(viewpager.getContext(), StatisticsManager.MORE_TAG_EVENT);
            mViewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

}
