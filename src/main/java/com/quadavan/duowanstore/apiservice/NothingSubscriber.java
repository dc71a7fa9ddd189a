/*
 * Ignores results but keeps ResponseSubscriber's error toasts.
 */
package com.quadavan.duowanstore.apiservice;

/**
 * 不在处理结果
 * @param <T>
 */
public class NothingSubscriber<T> extends ResponseSubscriber<T> {

    @Override
    public void onNext(T response) {
    }
}
