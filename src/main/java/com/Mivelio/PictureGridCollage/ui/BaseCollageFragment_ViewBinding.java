package com.Mivelio.PictureGridCollage.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.Mivelio.PictureGridCollage.R;

/**
 * Clears the bound views on unbind so the fragment does not keep the destroyed view hierarchy
 * alive.
 */
public class BaseCollageFragment_ViewBinding implements Unbinder {
  private BaseCollageFragment target;

  @UiThread
  public BaseCollageFragment_ViewBinding(BaseCollageFragment target, View source) {
    this.target = target;

    // frame and progressBar may be absent from the layout and stay null; the other three views
    // must exist or binding throws.
    target.frameLayout = Utils.findOptionalViewAsType(source, R.id.frame, "field 'frameLayout'", FrameLayout.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.rvFrames = Utils.findRequiredViewAsType(source, R.id.rvFrames, "field 'rvFrames'", RecyclerView.class);
    target.layoutlayout = Utils.findRequiredViewAsType(source, R.id.layoutlayout, "field 'layoutlayout'", LinearLayout.class);
    target.colors = Utils.findRequiredViewAsType(source, R.id.colors, "field 'colors'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseCollageFragment target = this.target;
    // A second unbind is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.progressBar = null;
    target.rvFrames = null;
    target.layoutlayout = null;
    target.colors = null;
  }
}
