/*
 * Completion callback with one result; the adapter passes the tapped Item.
 */
package com.zhihu.matisse.internal.utils;

public interface ICallBack {
    void onComplete(Object result);
}
