/*
 * Creates one Retrofit-backed Api lazily and reuses it for every later call, reading the base
 * address from resources on first use.
 */
package com.quadavan.duowanstore.bean;

import android.content.Context;

import com.quadavan.duowanstore.R;
import com.quadavan.duowanstore.apiservice.Api;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the store server's Api once, at the address in the api_base_url setting.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApiService {

    @RootContext
    Context context;

    private Api api;

    public Api getApi() {
        if (api == null) {
            // The RxJava adapter makes Api methods return Observables, and Gson turns JSON bodies
            // into answer types; Retrofit 2 requires the base address to end with a slash.
            api = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_base_url))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return api;
    }
}
