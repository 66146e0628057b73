// Stand-in for the Matisse image picker: one picked image.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

/** A picked image, identified by its content URI. */
public class Item {
    public final Uri uri;

    public Item(Uri uri) {
        this.uri = uri;
    }
}
