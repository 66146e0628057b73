// Stand-in for the SimpleCropView library: result of a crop.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/** Receives the cropped bitmap, or an error when there is nothing to crop. */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
