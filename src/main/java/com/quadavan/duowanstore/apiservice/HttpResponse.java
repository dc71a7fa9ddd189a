/*
 * Response envelope holding the BaseResponse fields plus data, the typed payload.
 */
package com.quadavan.duowanstore.apiservice;

import com.quadavan.duowanstore.base.model.BaseResponse;

public class HttpResponse<T> extends BaseResponse{
    public T data;
}
