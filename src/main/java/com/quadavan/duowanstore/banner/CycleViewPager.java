/*
 * Runs a banner carousel inside a FrameLayout. init builds a pager and a row of dots. setData then
 * supplies prebuilt page views plus one BannerInfo per banner. A page listener keeps the lit dot
 * in step and, in cycle mode, swaps an end copy for its real page. The wheel is a runnable on
 * handler that reposts itself, and start and stop switch it on and off. Call init first, and call
 * setCycle before setData, because the click mapping and the first page depend on it.
 */
package com.quadavan.duowanstore.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quadavan.duowanstore.banner.model.BannerModel;
import com.quadavan.duowanstore.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel. In cycle mode the views are the banners with the last one before them and the
 * first one after them, so paging past either end lands on the same picture and jumps to the real
 * one. The wheel advances a page every setTime milliseconds.
 */
public class CycleViewPager extends FrameLayout {

    public interface ImageCycleViewListener {
        void onImageClick(BannerModel.BannerInfo bannerInfo);
    }

    private BannerViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * One dot per BannerInfo, so its size is the banner count, not the page count.
     */
    private final List<View> indicators = new ArrayList<>();
    private List<? extends View> views = new ArrayList<>();
    private List<BannerModel.BannerInfo> infos = new ArrayList<>();
    private ImageCycleViewListener listener;
    private CycleViewPagerHandler handler;

    /**
     * Read by setData and the page listener; when it is on, views must hold a copy at each end.
     */
    private boolean isCycle = false;
    private boolean isWheel = false;
    private int time = 5000;

    /**
     * Steps one page and reposts itself while isWheel holds; the modulo wraps, e.g. with 5 views
     * at page 4 the next page is 0. In cycle mode a step onto the end copy is turned into a jump
     * to page 1 by the page listener.
     */
    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (isWheel && views.size() > 0) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size(), true);
                handler.postDelayed(this, time);
            }
        }
    };

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the pager and the indicator row.
     */
    public void init() {
        // Clearing first lets init run again without stacking a second pager.
        removeAllViews();
        handler = new CycleViewPagerHandler(getContext());
        viewPager = new BannerViewPager(getContext());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getContext());
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        lp.setMargins(0, 0, UIUtils.dip2px(8), UIUtils.dip2px(6));
        addView(indicatorLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int max = views.size() - 1;
                // max > 1 needs at least three views, one banner and its two copies; e.g. banners
                // A,B,C laid out as C,A,B,C,A give max 4, so page 0 jumps to 3 and page 4 jumps to
                // 1.
                if (isCycle && max > 1 && (position == 0 || position == max)) {
                    // the copy at either end: jump to the real banner it shows
                    viewPager.setCurrentItem(position == 0 ? max - 1 : 1, false);
                    return;
                }
                // The jump fires this listener again with the real page, which lands here;
                // subtracting one skips the leading copy, so page 3 lights dot 2.
                setIndicator(isCycle ? position - 1 : position);
            }
        });
    }

    public void setData(List<? extends View> views, List<BannerModel.BannerInfo> list, ImageCycleViewListener listener) {
        this.views = views;
        this.infos = list;
        this.listener = listener;
        indicators.clear();
        indicatorLayout.removeAllViews();
        int size = UIUtils.dip2px(6);
        for (int i = 0; i < list.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size;
            indicatorLayout.addView(dot, lp);
            indicators.add(dot);
        }
        for (int i = 0; i < views.size(); i++) {
            // Maps a page to its banner: with the three banners above, pages 0 to 4 give
            // 2,0,1,2,0, so a copy opens the same banner as the page it copies.
            final int index = isCycle ? (i - 1 + list.size()) % list.size() : i;
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CycleViewPager.this.listener != null) {
                        CycleViewPager.this.listener.onImageClick(infos.get(index));
                    }
                }
            });
        }
        viewPager.setAdapter(new ViewAdapter());
        // Cycle mode starts on page 1, the first real banner; a lone view stays on page 0.
        viewPager.setCurrentItem(isCycle && views.size() > 1 ? 1 : 0, false);
        // Dot 0 is lit here whatever the listener did for the first page.
        setIndicator(0);
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < indicators.size(); i++) {
            // The chosen dot is white and the rest are translucent black; an index outside the
            // dots lights none.
            indicators.get(i).setBackgroundColor(i == selected ? Color.WHITE : 0x88000000);
        }
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    /**
     * Whether the banners are cycling now: endless and wheeling.
     */
    public boolean isCycle() {
        return isCycle && isWheel;
    }

    public void setWheel(boolean isWheel) {
        if (isWheel) {
            start();
        } else {
            stop();
        }
    }

    public void setTime(int time) {
        this.time = time;
        // Restarting drops the pending step, so the new interval counts from now.
        if (isWheel) {
            start();
        }
    }

    public void setScrollable(boolean scrollable) {
        viewPager.scrollable = scrollable;
    }

    public void setIndicatorCenter() {
        LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(lp);
    }

    public void start() {
        isWheel = true;
        // Removing first leaves a single pending step, so repeated start calls don't speed the
        // wheel up.
        handler.removeCallbacks(wheelRunnable);
        handler.postDelayed(wheelRunnable, time);
    }

    public void stop() {
        isWheel = false;
        handler.removeCallbacks(wheelRunnable);
    }

    private class ViewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the caller's own views, added as they are; the view object itself is the
            // key that isViewFromObject compares.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * A ViewPager whose paging by touch can be switched off.
     */
    private static class BannerViewPager extends ViewPager {
        boolean scrollable = true;

        BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With scrolling off, touches are neither intercepted nor used to page, so children
            // keep them and swipes do nothing.
            return scrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollable && super.onTouchEvent(ev);
        }
    }
}
