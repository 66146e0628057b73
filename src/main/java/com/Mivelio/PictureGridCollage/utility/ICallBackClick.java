/*
 * Listener for click and long click, each with an untyped result.
 */
package com.Mivelio.PictureGridCollage.utility;

public interface ICallBackClick {
    void onClick(Object result);
    void onLongClick(Object result);
}
