package com.Mivelio.PictureGridCollage.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;

import com.Mivelio.PictureGridCollage.R;

import java.util.ArrayList;

/**
 * A collage layout: its frames inside a width x height area of layout units.
 */
public class LayoutDefinition {
    public ArrayList<Frame> frames = new ArrayList<>();
    public float width, height;
    public boolean isSelected;
    /** The name of a drawable laid over the frames, or null. */
    public String foreground;

    /**
     * The layout's proportions fitted into a square of the screen's shorter side, in pixels.
     */
    public Point getWidthHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = Math.min(metrics.widthPixels, metrics.heightPixels) / Math.max(width, height);
        return new Point((int) (width * scale), (int) (height * scale));
    }

    /**
     * The overlay drawn over the frames, or null when the layout names none.
     */
    public Drawable getForegroundDrawable(Resources resources) {
        if (foreground == null)
            return null;
        return ResourcesCompat.getDrawable(resources, resources.getIdentifier(foreground, "drawable", R.class.getPackage().getName()), null);
    }

    /**
     * Stops pending loads and frees the frames' bitmaps.
     */
    public void destroyItems() {
        for (Frame frame : frames) {
            if (frame.asyncTask != null)
                frame.asyncTask.cancel(true);
            if (frame.bitmap != null)
                frame.bitmap.recycle();
            frame.bitmap = null;
        }
    }
}
