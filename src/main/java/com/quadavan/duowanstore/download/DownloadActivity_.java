/*
 * Connects DownloadActivity to the view-injection flow and gives it intent builders. onCreate lays
 * out activity_download. The setContentView overloads then notify, and onViewChanged looks up
 * recyclerView and back, wires the back click and runs doAfterViews. super.onCreate runs before
 * the layout is set, so BaseActivity registers with EventBus before recyclerView is bound.
 */
package com.quadavan.duowanstore.download;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.quadavan.duowanstore.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects DownloadActivity's views and clicks, then runs doAfterViews.
 */
public final class DownloadActivity_
    extends DownloadActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during super.onCreate go to this instance's notifier; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_download);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later layout also re-binds the views and reruns doAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Start from a Context or from a support Fragment; the fragment form sends results back to
     * that fragment.
     */
    public static DownloadActivity_.IntentBuilder_ intent(Context context) {
        return new DownloadActivity_.IntentBuilder_(context);
    }

    public static DownloadActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DownloadActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        back = ((ImageView) hasViews.findViewById(R.id.back));
        // A layout without a back view simply gets no click handler.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadActivity_.this.back();
                }
            });
        }
        doAfterViews();
    }

    /**
     * Builds the intent for DownloadActivity_, so the injecting subclass is what starts.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DownloadActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DownloadActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DownloadActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of choice: a fragment receives the result itself, an Activity context starts
            // for result with the given options, and any other context starts the activity with no
            // result coming back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
