/*
 * Gets the outcome of a request: the response body on success, otherwise the error text.
 */
package com.solnevik.cn.core.callback;

/**
 * 网络请求回调，在主线程调用
 */
public interface NetCallBack {
    void success(String response);

    void failed(String error);
}
