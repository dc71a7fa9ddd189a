/*
 * Subclasses StoreListAllActivity to fill its fields from the starting intent, a saved state and
 * ApiService_ before the base onCreate runs, and to bind its views once a layout is set. onCreate
 * makes this activity's own notifier the current one while registering and running the base
 * onCreate, then sets the layout. Every setContentView reports to that notifier, which calls
 * onViewChanged to look up the views, attach the four click listeners and run doAfterViews.
 * IntentBuilder_ writes the type and searchStr extras that injectExtras_ reads back.
 */
package com.quadavan.duowanstore.storelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.bean.ApiService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects StoreListAllActivity's extras, saved state, api service, views and clicks, then runs
 * doAfterViews.
 */
public final class StoreListAllActivity_
    extends StoreListAllActivity
    implements HasViews, OnViewChangedListener
{

    public static final String TYPE_EXTRA = "type";
    public static final String SEARCH_STR_EXTRA = "searchStr";
    /**
     * Has this activity as its only listener, added by init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this one is
        // swapped in first; the one it replaces is kept to put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs with type, searchStr and apiService already set.
        super.onCreate(savedInstanceState);
        // Restores the previous current notifier, so registrations made after this point don't go
        // to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The override below notifies after inflating, so views are bound and doAfterViews runs
        // here, after the base onCreate.
        setContentView(R.layout.activity_store_list_all);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // After the extras, so a saved type and keyword win over the starting ones.
        restoreSavedInstanceState_(savedInstanceState);
        apiService = ApiService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After the base call, so findViewById in onViewChanged finds the new layout; each call
        // binds again and runs doAfterViews again.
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

    public static StoreListAllActivity_.IntentBuilder_ intent(Context context) {
        return new StoreListAllActivity_.IntentBuilder_(context);
    }

    public static StoreListAllActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new StoreListAllActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Same keys as the extras, read back by restoreSavedInstanceState_.
        bundle_.putInt("type", type);
        bundle_.putString("searchStr", searchStr);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first start: the fields keep what the extras gave.
        if (savedInstanceState == null) {
            return;
        }
        type = savedInstanceState.getInt("type");
        searchStr = savedInstanceState.getString("searchStr");
    }

    private void injectExtras_() {
        // With no extras, type and searchStr keep their initial values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each key is checked on its own, so an intent built with only searchStr leaves type
            // as it was.
            if (extras_.containsKey(TYPE_EXTRA)) {
                type = extras_.getInt(TYPE_EXTRA);
            }
            if (extras_.containsKey(SEARCH_STR_EXTRA)) {
                searchStr = extras_.getString(SEARCH_STR_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras of the new intent into the fields; nothing here rebinds views or
        // calls doAfterViews.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout gives null, and the checks below then attach no listener
        // to it.
        typeTv = ((TextView) hasViews.findViewById(R.id.typeTv));
        search = ((TextView) hasViews.findViewById(R.id.search));
        downloadManager = ((ImageView) hasViews.findViewById(R.id.downloadManager));
        back = ((ImageView) hasViews.findViewById(R.id.back));
        storelist = ((FrameLayout) hasViews.findViewById(R.id.storelist));
        searchList = ((FrameLayout) hasViews.findViewById(R.id.searchList));
        downloadTip = ((ImageView) hasViews.findViewById(R.id.downloadTip));
        editTxt = ((EditText) hasViews.findViewById(R.id.editTxt));
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreListAllActivity_.this.back();
                }
            });
        }
        if (search != null) {
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreListAllActivity_.this.search();
                }
            });
        }
        if (typeTv != null) {
            typeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreListAllActivity_.this.typeTv();
                }
            });
        }
        if (downloadManager != null) {
            downloadManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StoreListAllActivity_.this.downloadManager();
                }
            });
        }
        // Called after every view and listener is set, so it can use them all.
        doAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<StoreListAllActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StoreListAllActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), StoreListAllActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // A fragment starts it so the result reaches that fragment; an Activity context gets
            // the result with lastOptions; any other context just starts it and gets no result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
        }

        /**
         * Stored under TYPE_EXTRA, read by injectExtras_ when the activity is created or given a
         * new intent.
         */
        public StoreListAllActivity_.IntentBuilder_ type(int type) {
            return super.extra(TYPE_EXTRA, type);
        }

        public StoreListAllActivity_.IntentBuilder_ searchStr(String searchStr) {
            return super.extra(SEARCH_STR_EXTRA, searchStr);
        }
    }
}
