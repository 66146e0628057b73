/*
 * Callback taking a result object together with its list position.
 */
package com.Mivelio.PictureGridCollage.utility;

public interface ICallBack {
    void onComplete(Object result,int position);
}
