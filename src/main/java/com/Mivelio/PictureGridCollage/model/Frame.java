package com.Mivelio.PictureGridCollage.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * One picture frame of a layout. Geometry is in layout units; path, when set, is SVG path data in
 * the frame's own units that shapes it; a blur frame shows the blurred first image.
 */
public class Frame {
    public int x, y, width, height;
    public String path;
    public boolean isBlur;

    public Bitmap bitmap;
    public ImageView imageView;
    public String imagePath;
    public boolean isEdited;
    public int reqWidth, reqHeight;
    public AsyncTask<Void, Void, Bitmap> asyncTask;

    public void setDetails(String imagePath, ImageView imageView) {
        this.imagePath = imagePath;
        this.imageView = imageView;
    }
}
