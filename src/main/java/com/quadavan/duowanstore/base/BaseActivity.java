/*
 * Ties EventBus registration and pending Rx requests to the activity's life: it registers in
 * onCreate, and in onDestroy it unsubscribes requests before unregistering.
 */
package com.quadavan.duowanstore.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import de.greenrobot.event.EventBus;

import rx.subscriptions.CompositeSubscription;

/**
 * Registers the activity's onEventMainThread handlers with EventBus while it lives. The requests
 * whose answers it shows are dropped when it goes.
 */
public class BaseActivity extends AppCompatActivity {

    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseFragment.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first means no late answer reaches the finishing activity's views.
        subscriptions.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
