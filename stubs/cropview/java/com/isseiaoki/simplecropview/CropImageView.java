// Stand-in for the SimpleCropView library: a fixed, centred crop frame over a fitted image.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a bitmap scaled to fit, with the crop frame outlined on top. The frame is the largest
 * one of the mode's width:height ratio centred in the image (the whole image for FREE); it
 * cannot be dragged.
 */
public class CropImageView extends View {

    /** Crop frame shapes, as width:height. */
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3),
        RATIO_9_16(9, 16), RATIO_16_9(16, 9), CUSTOM(0, 0);

        private final int x;
        private final int y;

        CropMode(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /** Quarter turns: clockwise and counter-clockwise. */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int customX = 1;
    private int customY = 1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** The held bitmap, or null until one is set. */
    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    /** Switches to a custom x:y frame. */
    public void setCustomRatio(int x, int y) {
        customX = x;
        customY = y;
        setCropMode(CropMode.CUSTOM);
    }

    /** Replaces the held bitmap with a copy turned by the given quarter turn. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true));
    }

    /** Decodes the image at the URI on this thread, shows it and reports the outcome. */
    public void startLoad(Uri uri, LoadCallback callback) {
        Bitmap decoded = null;
        if (uri != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                decoded = null;
            }
        }
        if (decoded == null) {
            callback.onError();
            return;
        }
        setImageBitmap(decoded);
        callback.onSuccess();
    }

    /**
     * Cuts the held bitmap to the crop frame and hands it to cropCallback on this thread.
     * Saving is not supported: saveUri and saveCallback are ignored.
     */
    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        if (bitmap == null) {
            cropCallback.onError();
            return;
        }
        Rect r = frame();
        cropCallback.onSuccess(Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height()));
    }

    /** The crop frame in bitmap pixels. */
    private Rect frame() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int x = cropMode == CropMode.CUSTOM ? customX : cropMode.x;
        int y = cropMode == CropMode.CUSTOM ? customY : cropMode.y;
        if (x <= 0 || y <= 0) {
            return new Rect(0, 0, w, h);
        }
        int fw = w;
        int fh = h;
        if ((long) w * y > (long) h * x) {
            fw = Math.max(1, Math.round((float) h * x / y));
        } else {
            fh = Math.max(1, Math.round((float) w * y / x));
        }
        int left = (w - fw) / 2;
        int top = (h - fh) / 2;
        return new Rect(left, top, left + fw, top + fh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
        Rect r = frame();
        canvas.drawRect(dx + r.left * scale, dy + r.top * scale,
                dx + r.right * scale, dy + r.bottom * scale, framePaint);
    }
}
