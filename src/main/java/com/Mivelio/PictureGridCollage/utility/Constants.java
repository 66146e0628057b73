/*
 * Shared bundle key for picked image paths, and pixel size values.
 */
package com.Mivelio.PictureGridCollage.utility;

public interface Constants {
    String APP_NAME = "PictureGridCollage";
    String SELECTED_IMAGES = "SELECTED_IMAGE";
    int IMAGE_SIZE=1000;
    int CAPTURED_IMAGE_SIZE=2000;
}
