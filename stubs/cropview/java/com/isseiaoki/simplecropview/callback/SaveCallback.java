// Stand-in for the SimpleCropView library: result of saving a crop.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/** Receives the saved file's URI, or an error. */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
