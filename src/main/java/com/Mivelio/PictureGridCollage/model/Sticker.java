package com.Mivelio.PictureGridCollage.model;

/**
 * A sticker on the collage; the grid declares a list of them but places none yet.
 */
public class Sticker {
}
