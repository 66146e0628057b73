/*
 * Reports success with an untyped object, or failure with a message.
 */
package com.Mivelio.PictureGridCollage.utility;

public interface ICallbackResult {

    void onSuccess(Object result);

    void onFailure(String e);

}
