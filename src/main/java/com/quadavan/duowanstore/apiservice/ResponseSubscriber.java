/*
 * Base subscriber whose onError turns any failure into a toast through the static handle, which
 * other code can also call directly.
 */
package com.quadavan.duowanstore.apiservice;

import android.text.TextUtils;

import com.quadavan.duowanstore.base.BaseApplication;
import com.quadavan.duowanstore.util.NetworkUtils;
import com.quadavan.duowanstore.util.ToastUtils;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * 优化处理onError 处理网络请求异常的结果<br/>
 * @param <T>
 */
abstract public class ResponseSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        handle(e);
    }

    /**
     * A null error shows nothing. Otherwise the message is the offline notice, else the exception
     * message, else the timeout text. Any IOException then becomes timeout and an HttpException
     * shows its status (404 gives 连接服务器出错：404), overriding even the offline notice.
     */
    public static void handle(Throwable e) {
        if(e != null) {
            String msg;
            if(!NetworkUtils.isAvailable()) {
                msg = "网络连接不上，请检查网络设置";
            } else {
                msg = e.getMessage();
            }
            if(TextUtils.isEmpty(msg)){
                msg = "网络超时";
            }
            if(e instanceof IOException) {
                msg = "网络超时";
            } else if(e instanceof HttpException) {
                HttpException exception = (HttpException)e;
                msg = "连接服务器出错：" + exception.code();
            }
            ToastUtils.showToast(msg);
        }
        // Stack traces print only outside production builds.
        if(!BaseApplication.APP_PRODUCTION && e != null) {
            e.printStackTrace();
        }
    }

}
