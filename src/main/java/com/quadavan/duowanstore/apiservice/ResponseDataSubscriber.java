/*
 * Subscriber for HttpResponse streams. onNext hands data to onDataResponse when the code is 0 and
 * otherwise shows a toast with the code, while errors and completion are ignored.
 */
package com.quadavan.duowanstore.apiservice;

import com.quadavan.duowanstore.util.ToastUtils;

import rx.Subscriber;

/**
 * 优化处理返回数据的结果<br/>
 * onError 处理网络请求异常的结果<br/>
 * code 处理返回数据错误的情况<br/>
 * @param <T>
 */
abstract public class ResponseDataSubscriber<T> extends Subscriber<HttpResponse<T>> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    abstract public void onDataResponse(T data);

    @Override
    public void onNext(HttpResponse<T> httpResponse) {
        // Code 0 means success. For example, code 1002 shows the toast 错误码：1002, and
        // onDataResponse is not called.
        if(httpResponse.code == 0) {
            onDataResponse(httpResponse.data);
        } else {
            ToastUtils.showToast("错误码：" + httpResponse.code);
        }
    }
}
