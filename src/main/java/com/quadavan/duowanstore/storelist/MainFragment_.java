/*
 * Builds and wires MainFragment through the view-injection flow. onCreate injects the ApiService
 * singleton before MainFragment's own onCreate runs. onCreateView keeps the inflated root for
 * findViewById. onViewCreated then makes onViewChanged bind the views, attach the three click
 * handlers and run the after-views methods. onDestroyView drops the view references, so a fragment
 * kept on the back stack holds no dead views.
 */
package com.quadavan.duowanstore.storelist;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.banner.CycleViewPager;
import com.quadavan.duowanstore.bean.ApiService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects MainFragment's api service, views and clicks, then runs its two @AfterViews methods in
 * declaration order.
 */
public final class MainFragment_
    extends MainFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so apiService is set before any of MainFragment's
        // lifecycle code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups made then find nothing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A null from super means the fragment inflated no layout of its own, so fragment_main is
        // used.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super, so MainFragment's onDestroyView can still reach the views; the next
        // onCreateView binds them again.
        contentView_ = null;
        more = null;
        editTxt = null;
        search = null;
        recyclerView = null;
        recommnedTips = null;
        tab = null;
        downloadManager = null;
        downloadTip = null;
        viewpager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity only serves to reach the application context, which the bean keeps.
        apiService = ApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first, so BaseFragment registers with EventBus before the views are bound and
        // the after-views methods run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Use this instead of constructing MainFragment directly, so the injection above happens.
     */
    public static MainFragment_.FragmentBuilder_ builder() {
        return new MainFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups give null for ids missing from the layout; only the clickable views are checked
        // before use.
        cycleViewPager = ((CycleViewPager) hasViews.findViewById(R.id.cycleViewPager));
        more = ((TextView) hasViews.findViewById(R.id.more));
        editTxt = ((EditText) hasViews.findViewById(R.id.editTxt));
        search = ((TextView) hasViews.findViewById(R.id.search));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        recommnedTips = ((TextView) hasViews.findViewById(R.id.recommnedTips));
        tab = ((TabLayout) hasViews.findViewById(R.id.tab));
        downloadManager = ((ImageView) hasViews.findViewById(R.id.downloadManager));
        downloadTip = ((ImageView) hasViews.findViewById(R.id.downloadTip));
        viewpager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_.this.more();
                }
            });
        }
        if (search != null) {
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_.this.search();
                }
            });
        }
        if (downloadManager != null) {
            downloadManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainFragment_.this.downloadManager();
                }
            });
        }
        onBaseAfterViews();
        doAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MainFragment_.FragmentBuilder_, MainFragment>
    {

        @Override
        public MainFragment build() {
            // Args set on the builder become the fragment's arguments, and the injecting subclass
            // is what gets created.
            MainFragment_ fragment_ = new MainFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
