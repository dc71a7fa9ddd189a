/*
 * Subclasses StoreListFragment to fill isMore, column, sortType and apiService before the base
 * onCreate, and to bind its views each time a view is created. onCreateView keeps the root, taken
 * from the base or inflated from fragment_store_list. onViewCreated then notifies this fragment's
 * notifier, whose onViewChanged finds the four views, attaches the more click and runs
 * doAfterViews. onDestroyView drops the root and the views, and FragmentBuilder_ writes the
 * arguments read back on creation.
 */
package com.quadavan.duowanstore.storelist;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.bean.ApiService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Builds StoreListFragment with its arguments, injects its api service, views and click, then
 * runs doAfterViews.
 */
public final class StoreListFragment_
    extends StoreListFragment
    implements HasViews, OnViewChangedListener
{

    public static final String IS_MORE_ARG = "isMore";
    public static final String COLUMN_ARG = "column";
    public static final String SORT_TYPE_ARG = "sortType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set by onCreateView and cleared by onDestroyView; findViewById searches only within it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before the view exists and after it is destroyed, so lookups then give null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base's view wins; the layout is inflated only when the base returns null,
        // unattached, since the fragment's container takes the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_store_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, so the old view tree isn't held; the next
        // onViewCreated binds the new one.
        super.onDestroyView();
        contentView_ = null;
        tab = null;
        viewpager = null;
        more = null;
        recommnedTips = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Taken in onCreate with the fragment's activity as context.
        apiService = ApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base onViewCreated runs before the fields are bound, so it sees them null; they are
        // set by the time doAfterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StoreListFragment_.FragmentBuilder_ builder() {
        return new StoreListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tab = ((TabLayout) hasViews.findViewById(R.id.tab));
        viewpager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        more = ((TextView) hasViews.findViewById(R.id.more));
        recommnedTips = ((TextView) hasViews.findViewById(R.id.recommnedTips));
        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreListFragment_.this.more();
                }
            });
        }
        doAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each argument is read only when present, so a builder that skipped one leaves that
            // field's initial value.
            if (args_.containsKey(IS_MORE_ARG)) {
                isMore = args_.getBoolean(IS_MORE_ARG);
            }
            if (args_.containsKey(COLUMN_ARG)) {
                column = args_.getInt(COLUMN_ARG);
            }
            if (args_.containsKey(SORT_TYPE_ARG)) {
                sortType = args_.getInt(SORT_TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<StoreListFragment_.FragmentBuilder_, StoreListFragment>
    {

        @Override
        public StoreListFragment build() {
            // Builds this subclass, not the base, so the setup above happens when it is created.
            StoreListFragment_ fragment_ = new StoreListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter adds to the same args bundle and returns the builder for chaining.
         */
        public StoreListFragment_.FragmentBuilder_ isMore(boolean isMore) {
            args.putBoolean(IS_MORE_ARG, isMore);
            return this;
        }

        public StoreListFragment_.FragmentBuilder_ column(int column) {
            args.putInt(COLUMN_ARG, column);
            return this;
        }

        public StoreListFragment_.FragmentBuilder_ sortType(int sortType) {
            args.putInt(SORT_TYPE_ARG, sortType);
            return this;
        }
    }
}
