// Stand-in for the Matisse image picker: hands picking to the system's own picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Entry point of the picker. */
public final class Matisse {

    /**
     * Largest selection of the last {@link SelectionCreator#forResult} call; results are cut to
     * it. Unbounded until a request has been made.
     */
    static int sMaxSelectable = Integer.MAX_VALUE;

    private Matisse() {
    }

    /** Starts a selection that reports back to the given activity. */
    public static SelectionCreator from(Activity activity) {
        return new SelectionCreator(activity);
    }

    /** The picked images from a picker result; empty for a null intent. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < sMaxSelectable; i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
