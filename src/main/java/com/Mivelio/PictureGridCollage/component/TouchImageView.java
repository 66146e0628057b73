/*
 * Lets the user pan and pinch-zoom a picture inside its view. Until the first touch the view uses
 * CENTER_CROP. That first touch copies the crop's image matrix into the matrix field and switches
 * to MATRIX. From then on the scale detector and one-finger drags both post their changes onto
 * that same matrix. A gesture counts as moved after a second finger or a drag beyond the touch
 * slop, and only an unmoved gesture ends in performClick.
 */
package com.Mivelio.PictureGridCollage.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An image view whose picture is dragged with one finger and pinch-zoomed with two, starting
 * centre-cropped; a tap without moving still clicks.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    /**
     * Position of the previous event, updated at the end of onTouchEvent except on ignored small
     * moves.
     */
    private float lastX, lastY;
    private boolean moved;

    public TouchImageView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * A new picture starts centre-cropped again.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Each new picture is cropped afresh, and the next touch copies that new crop into the
        // matrix.
        setScaleType(ScaleType.CENTER_CROP);
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            // Copying the crop's matrix keeps the picture where CENTER_CROP placed it, so
            // switching to MATRIX does not make it jump.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are applied only with one finger; during a pinch only the scale detector
                // acts. Example: with a 16 px slop, a 10 px wiggle is ignored and a 20 px drag
                // starts panning.
                if (event.getPointerCount() == 1 && (moved || Math.hypot(x - lastX, y - lastY) > touchSlop)) {
                    moved = true;
                    matrix.postTranslate(x - lastX, y - lastY);
                    setImageMatrix(matrix);
                } else if (!moved) {
                    // Returning before lastX and lastY are updated keeps measuring from the down
                    // position, so small moves add up until they cross the slop.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved)
                    performClick();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
