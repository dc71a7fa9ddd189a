/*
 * Links each fragment view's lifetime to EventBus and Rx. onViewCreated registers; onDestroyView
 * unsubscribes and unregisters. A fragment kept on the back stack therefore gets no events while
 * it has no views.
 */
package com.quadavan.duowanstore.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import rx.subscriptions.CompositeSubscription;

/**
 * Registers the fragment's onEventMainThread handlers with EventBus while its views live, since
 * the handlers read them. The requests whose answers fill the views are dropped with them.
 */
public class BaseFragment extends Fragment {

    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        register(this);
    }

    @Override
    public void onDestroyView() {
        // clear unsubscribes everything yet leaves the composite usable for the fragment's next
        // view; unsubscribe would instead unsubscribe every later addition at once.
        subscriptions.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus 2 refuses a subscriber with no onEvent method; such a class simply gets no events.
     */
    static void register(Object subscriber) {
        try {
            EventBus.getDefault().register(subscriber);
        } catch (EventBusException e) {
            // nothing to deliver to this class
        }
    }
}
