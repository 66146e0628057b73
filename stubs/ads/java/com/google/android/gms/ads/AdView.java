// Stand-in for the Google Mobile Ads SDK: nothing loads, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Empty banner container; it inflates from layout XML but never shows an ad. */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: no ad is ever requested. */
    public void loadAd(AdRequest request) {
    }
}
