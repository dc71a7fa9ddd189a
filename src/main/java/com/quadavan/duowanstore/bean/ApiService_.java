/*
 * Holds one ApiService for the process, created on first request with the application context, so
 * it keeps no activity alive.
 */
package com.quadavan.duowanstore.bean;

import android.content.Context;

/**
 * The singleton ApiService bean, bound to the application context.
 */
public final class ApiService_
    extends ApiService
{
    private static ApiService_ instance_;
    private Context context_;

    private ApiService_(Context context) {
        context_ = context;
    }

    public static ApiService_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ApiService_(context.getApplicationContext());
            instance_.init_();
        }
        return instance_;
    }

    private void init_() {
        // Fills the @RootContext field that getApi reads.
        this.context = context_;
    }
}
