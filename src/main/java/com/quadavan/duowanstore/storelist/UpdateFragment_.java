/*
 * Subclasses UpdateFragment to set its apiService before the base onCreate and to bind its views
 * each time a view is created. onCreateView keeps the root, from the base or inflated from
 * fragment_update. onViewCreated notifies this fragment's notifier, whose onViewChanged finds the
 * refresh layout, stateful layout, list and error image and runs onBaseAfterViews. It reads no
 * arguments and attaches no click listeners.
 */
package com.quadavan.duowanstore.storelist;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.bean.ApiService_;
import com.quadavan.duowanstore.view.StatefulLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects UpdateFragment's api service and views, then runs onBaseAfterViews.
 */
public final class UpdateFragment_
    extends UpdateFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Lives from onCreateView to onDestroyView; findViewById gives null outside that span.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so the registration in init_ reaches this fragment's notifier; the previous
        // one is put back once the base onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Only when the base created no view.
            contentView_ = inflater.inflate(R.layout.fragment_update, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropped with the view tree; bound again on the next onViewCreated.
        refreshLayout = null;
        statefulLayout = null;
        recyclerView = null;
        errorImg = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiService = ApiService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the base call, so the base onViewCreated still sees the views unbound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UpdateFragment_.FragmentBuilder_ builder() {
        return new UpdateFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.refreshLayout));
        statefulLayout = ((StatefulLayout) hasViews.findViewById(R.id.statefulLayout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        errorImg = ((ImageView) hasViews.findViewById(R.id.errorImg));
        // Runs once all four fields are set, any of which is null for an id missing from the
        // layout.
        onBaseAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UpdateFragment_.FragmentBuilder_, UpdateFragment>
    {

        @Override
        public UpdateFragment build() {
            UpdateFragment_ fragment_ = new UpdateFragment_();
            // Creates the subclass so its setup runs; this class reads none of these arguments
            // itself.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
