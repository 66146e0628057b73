// Stand-in for the SimpleCropView library: result of loading an image.
package com.isseiaoki.simplecropview.callback;

/** Told whether an image load succeeded. */
public interface LoadCallback {
    void onSuccess();

    void onError();
}
