/*
 * Moves images between content URIs, the cache, the public Pictures folder and bitmaps in memory.
 * selectedImage imports a picked image into a downscaled cache copy that keeps the source's EXIF
 * orientation. checkExifAndManageRotation, called directly or through fetchBitmapInBackground,
 * later decodes such a file near a requested size and rotates it upright. The remaining methods
 * render a view to a bitmap, save a JPEG, register it with the media scanner and delete files.
 * Importing and decoding share sampleSize; importing and saving share write.
 */
package com.Mivelio.PictureGridCollage.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, copying, saving and deleting of the collage's images.
 */
public class ImageUtility {
    /**
     * Lazily created; the instance holds no state of its own.
     */
    private static ImageUtility instance;

    public static ImageUtility getInstance() {
        if (instance == null)
            instance = new ImageUtility();
        return instance;
    }

    /**
     * Copies the image at the uri into a new local file with the given suffix, its longer side at
     * most Constants.IMAGE_SIZE; returns its path, or null when it can't be read.
     */
    public String selectedImage(Context context, Uri uri, String suffix) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This decode only fills outWidth and outHeight, so sampleSize can pick a power-of-two
            // reduction before any pixels are allocated.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            options.inSampleSize = sampleSize(options, Constants.IMAGE_SIZE, Constants.IMAGE_SIZE);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null)
                return null;
            // Sampling only divides by powers of two, so this scale finishes the job. A bitmap
            // twice IMAGE_SIZE on its longer side gets 0.5; a smaller one gets a scale above 1 and
            // is left unchanged, never enlarged.
            float scale = (float) Constants.IMAGE_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1)
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
            // createTempFile makes a unique name in the cache dir, so repeated imports don't
            // overwrite each other.
            File file = File.createTempFile("image", suffix, context.getCacheDir());
            String path = write(bitmap, file);
            // The copy keeps the photo's orientation, which checkExifAndManageRotation applies.
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation(context, uri)));
            exif.saveAttributes();
            return path;
        } catch (IOException e) {
            // Any read or write failure returns null, which callers must treat as an unusable
            // pick.
            return null;
        }
    }

    private int orientation(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } finally {
            in.close();
        }
    }

    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Doubles while halving once more would still meet both requested sides. Example: 4000 x
        // 3000 with 1024 x 1024 requested passes at 2000 x 1500 and stops at 1000 x 750, so it
        // returns 2 and decodes to about 2000 x 1500.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
            sampleSize *= 2;
        return sampleSize;
    }

    /**
     * Decodes the file at about the requested size, turned upright as its EXIF orientation says.
     */
    public Bitmap checkExifAndManageRotation(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass, as in selectedImage, to choose the sample size.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // Without readable EXIF the bitmap is returned as decoded.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Only the three pure rotations are turned; mirrored or normal orientations return the
        // bitmap unchanged.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            matrix.postRotate(90);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            matrix.postRotate(180);
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            matrix.postRotate(270);
        else
            return bitmap;
        // For 90 and 270 degrees width and height swap; for example, 2000 x 1500 becomes 1500 x
        // 2000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes off the main thread; the callback gets the bitmap on the main thread.
     */
    public AsyncTask<Void, Void, Bitmap> fetchBitmapInBackground(final ICallBack callBack, final String path, final int reqWidth, final int reqHeight) {
        // The task is returned so callers can store it, as in Frame.asyncTask, and cancel it. A
        // cancelled AsyncTask runs onCancelled instead of onPostExecute, so destroyItems stops the
        // callback.
        return new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return checkExifAndManageRotation(path, reqWidth, reqHeight);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The position argument is always 0 here; the bitmap is null when the file could
                // not be decoded.
                callBack.onComplete(bitmap, 0);
            }
        }.execute();
    }

    /**
     * Draws the view into a new bitmap of its size; null while it has no size.
     */
    public Bitmap loadBitmapFromView(View view) {
        // A view that hasn't been laid out has zero size, and createBitmap rejects zero
        // dimensions.
        if (view.getWidth() <= 0 || view.getHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves as JPEG under Pictures/APP_NAME; a null name makes a new one. Returns the path, or null.
     */
    public String saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constants.APP_NAME);
        // If the folder can't be made, opening the output stream fails and the method returns
        // null.
        dir.mkdirs();
        if (name == null)
            name = "Collage_" + System.currentTimeMillis() + ".jpg";
        try {
            return write(bitmap, new File(dir, name));
        } catch (IOException e) {
            return null;
        }
    }

    private String write(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 95 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            // Closing in finally releases the file even when compress throws.
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Asks the media scanner to add the file to the gallery.
     */
    public void updateGallery(Context context, String path) {
        // Without this scan the new file would not appear in gallery apps until storage is
        // rescanned.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public boolean deleteFile(String path) {
        // Returns false when the file is missing or can't be removed.
        return new File(path).delete();
    }
}
