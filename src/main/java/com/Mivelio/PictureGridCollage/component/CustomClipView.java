/*
 * Wraps a frame's child views in a FrameLayout and clips their drawing to a shape. Each
 * dispatchDraw rebuilds the clip. It is either the frame's parsed path, scaled from frame units to
 * the view's current size, or a rounded rectangle of the view's size. Children are drawn inside
 * that clip, and a selected view then gets its border stroked along the same outline.
 */
package com.Mivelio.PictureGridCollage.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.PathParser;
import android.widget.FrameLayout;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.model.Frame;

/**
 * Holds a frame's picture and clips it to the frame's shape, or else to corners rounded by
 * RADIUS_IN_PIXELS; a selected frame gets a border.
 */
public class CustomClipView extends FrameLayout {
    /**
     * Corner radius for frames without a path; it stays 0, giving square corners, until a caller
     * sets it.
     */
    public int RADIUS_IN_PIXELS;
    private final Frame frame;
    private final Path shape;
    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomClipView(Frame frame, Context context) {
        super(context);
        this.frame = frame;
        // Parsed once; each draw copies it into clipPath and rescales it, so the view can change
        // size freely.
        shape = frame.path == null ? null : PathParser.createPathFromPathData(frame.path);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.selected));
    }

    public void isSelected(boolean selected) {
        setSelected(selected);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clipPath.reset();
        if (shape != null) {
            clipPath.set(shape);
            Matrix matrix = new Matrix();
            // Example: a frame 100 units wide shown at 250 px scales the path's x coordinates by
            // 2.5.
            matrix.setScale((float) getWidth() / frame.width, (float) getHeight() / frame.height);
            clipPath.transform(matrix);
        } else {
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), RADIUS_IN_PIXELS, RADIUS_IN_PIXELS, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
        // The border is drawn after restore, so the clip does not cut off the stroke.
        if (isSelected())
            canvas.drawPath(clipPath, borderPaint);
    }
}
