// Stand-in for the SimpleCropView library: URI permission helper.
package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Helpers for images picked through the system picker. */
public final class Utils {

    private Utils() {
    }

    /**
     * Keeps read access to the intent's data URI across restarts when the intent grants it,
     * and returns that URI (null without an intent).
     */
    public static Uri ensureUriPermission(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        int flags = Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (uri != null && (intent.getFlags() & flags) == flags) {
            try {
                context.getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                // Not persistable; the one-off grant still lets us read it now.
            }
        }
        return uri;
    }
}
