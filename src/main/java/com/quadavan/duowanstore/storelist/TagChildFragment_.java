/*
 * Wires TagChildFragment up at runtime. It reads the four fragment arguments into fields, supplies
 * the ApiService instance, keeps the content view, and binds the refresh layout, stateful layout
 * and recycler view once the view exists. The order is onCreate (arguments and service set before
 * the base onCreate), then onCreateView (content view kept), then onViewCreated, which fires
 * onViewChanged to bind the views and call onBaseAfterViews. FragmentBuilder_ collects argument
 * values into a Bundle, and build returns a new instance carrying it.
 */
package com.quadavan.duowanstore.storelist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.bean.ApiService_;
import com.quadavan.duowanstore.view.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TagChildFragment_
        extends TagChildFragment
        implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder setters and injectFragmentArguments_, so each key
     * written by one must match the key read by the other.
     */
    public static final String COLUMN_ARG = "column";
    public static final String TYPE_ID_ARG = "typeId";
    public static final String IS_ALL_CATEGORY_ARG = "isAllCategory";
    public static final String SORT_TYPE_ARG = "sortType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the registerOnViewChangedListener call
        // there attaches this fragment to its own notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the arguments and apiService are already in place during
        // the base class's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since contentView_ is held
        // only in between.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class returns no view, the tab_child_fragment layout is inflated here
        // instead.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.tab_child_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references leaves the fragment holding none of the old view once that
        // view is destroyed.
        contentView_ = null;
        refreshLayout = null;
        statefulLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiService = ApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TagChildFragment_.FragmentBuilder_ builder() {
        return new TagChildFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.refreshLayout));
        statefulLayout = ((StatefulLayout) hasViews.findViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        // onBaseAfterViews runs only after all three view fields have been assigned.
        onBaseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys that are present overwrite fields, so with a null bundle or a missing key a
        // field keeps its initializer; for example, column stays 7.
        if (args_ != null) {
            if (args_.containsKey(COLUMN_ARG)) {
                column = args_.getInt(COLUMN_ARG);
            }
            if (args_.containsKey(TYPE_ID_ARG)) {
                typeId = args_.getLong(TYPE_ID_ARG);
            }
            if (args_.containsKey(IS_ALL_CATEGORY_ARG)) {
                isAllCategory = args_.getBoolean(IS_ALL_CATEGORY_ARG);
            }
            if (args_.containsKey(SORT_TYPE_ARG)) {
                sortType = args_.getInt(SORT_TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TagChildFragment> {

        @Override
        public TagChildFragment build() {
            // Each call to build makes a new fragment and hands it the builder's args bundle.
            TagChildFragment_ fragment_ = new TagChildFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ column(int column) {
            args.putInt(COLUMN_ARG, column);
            return this;
        }

        public FragmentBuilder_ typeId(long typeId) {
            args.putLong(TYPE_ID_ARG, typeId);
            return this;
        }

        public FragmentBuilder_ isAllCategory(boolean isAllCategory) {
            args.putBoolean(IS_ALL_CATEGORY_ARG, isAllCategory);
            return this;
        }

        public FragmentBuilder_ sortType(int sortType) {
            args.putInt(SORT_TYPE_ARG, sortType);
            return this;
        }
    }
}
