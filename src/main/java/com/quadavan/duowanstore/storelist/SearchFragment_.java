/*
 * Wires the AndroidAnnotations injections into SearchFragment. In onCreate it injects the
 * searchStr argument, the ApiService instance and any saved searchStr. Once onViewCreated fires,
 * onViewChanged looks up refreshLayout, statefulLayout, recyclerView and tipTxt by id, then calls
 * onBaseAfterViews, so those fields are set before base setup runs; onDestroyView clears them
 * again. FragmentBuilder_ stores searchStr under the same key used for saved state and always
 * builds this subclass.
 */
package com.quadavan.duowanstore.storelist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.bean.ApiService_;
import com.quadavan.duowanstore.view.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchFragment_
    extends SearchFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * One key serves both the argument bundle and the saved-state bundle.
     */
    public final static String SEARCH_STR_ARG = "searchStr";
    /**
     * Private notifier that holds this fragment as its listener; onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, so
        // registerOnViewChangedListener lands on this fragment's notifier; the previous notifier
        // is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so searchStr and apiService are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has run and again after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the parent supplies no view, the search_fragment layout is inflated here without
        // attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.search_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped so that the destroyed hierarchy is not held while the
        // fragment object lives on.
        contentView_ = null;
        refreshLayout = null;
        statefulLayout = null;
        recyclerView = null;
        tipTxt = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The argument is injected first and saved state is read afterwards, so when a saved
        // bundle exists its value replaces the argument, even if that value is null.
        injectFragmentArguments_();
        apiService = ApiService_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the parent has handled onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchFragment_.FragmentBuilder_ builder() {
        return new SearchFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.refreshLayout));
        statefulLayout = ((StatefulLayout) hasViews.findViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        tipTxt = ((TextView) hasViews.findViewById(R.id.tipTxt));
        // Called last, so base setup sees all four views already assigned.
        onBaseAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no key, searchStr keeps its current value.
        if (args_!= null) {
            if (args_.containsKey(SEARCH_STR_ARG)) {
                searchStr = args_.getString(SEARCH_STR_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Written after the parent's state so that restoreSavedInstanceState_ can read it back on
        // recreation.
        bundle_.putString(SEARCH_STR_ARG, searchStr);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            searchStr = savedInstanceState.getString(SEARCH_STR_ARG);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SearchFragment_.FragmentBuilder_, SearchFragment>
    {


        @Override
        public SearchFragment build() {
            // Returns this subclass, typed as SearchFragment, carrying the arguments collected by
            // the builder.
            SearchFragment_ fragment_ = new SearchFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SearchFragment_.FragmentBuilder_ searchStr(String searchStr) {
            args.putString(SEARCH_STR_ARG, searchStr);
            return this;
        }

    }

}
