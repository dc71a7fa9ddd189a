/*
 * Puts the store home into the container exactly once; a home fragment is added only when the
 * container does not already hold one.
 */
package com.quadavan.duowanstore;

import com.quadavan.duowanstore.base.BaseActivity;
import com.quadavan.duowanstore.storelist.MainFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * The launcher: shows the store's home, MainFragment.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @AfterViews
    void doAfterViews() {
        // a restored activity has its fragment back already
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of that add being lost on a restore.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MainFragment_.builder().build())
                    .commitAllowingStateLoss();
        }
    }
}
