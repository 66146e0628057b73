package com.Mivelio.PictureGridCollage.model;

import java.util.ArrayList;

/**
 * The layouts for one image count, grouped in categories.
 */
public class LayoutDefMain {
    public ArrayList<Category> categories = new ArrayList<>();

    public static class Category {
        public ArrayList<LayoutDefinition> layoutDefinitions = new ArrayList<>();
    }
}
