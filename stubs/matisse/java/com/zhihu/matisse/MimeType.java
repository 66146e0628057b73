// Stand-in for the Matisse image picker: hands picking to the system's own picker.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** Image types the picker may offer. */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    /** The given types as a set. */
    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        return EnumSet.of(type, rest);
    }

    /** The mime type string, e.g. "image/jpeg". */
    @Override
    public String toString() {
        return mimeTypeName;
    }
}
