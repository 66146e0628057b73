/*
 * Builds fresh layout objects from the layouts.json asset. getFrameList reads the whole file as
 * UTF-8 text and picks the array keyed by the image count written as a string. It converts each
 * nested array into a category of LayoutDefinition objects with their frames. Any read or parse
 * failure, including a missing image-count key, becomes an IllegalStateException, so callers get
 * either complete data or an exception.
 */
package com.Mivelio.PictureGridCollage.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the layout data shipped in assets/layouts.json: for each image count, a list of
 * categories, each a list of layouts.
 */
public class SaveSerializableFile {
    /**
     * Lazily created shared instance; it keeps no parsed data, so each getFrameList call reads the
     * file again.
     */
    private static SaveSerializableFile instance;

    public static SaveSerializableFile getInstance() {
        if (instance == null)
            instance = new SaveSerializableFile();
        return instance;
    }

    /**
     * New objects on every call, as each grid keeps its own views and bitmaps in the frames.
     */
    public LayoutDefMain getFrameList(Context context, int imageCount) {
        LayoutDefMain layoutDefMain = new LayoutDefMain();
        try {
            // Example: imageCount 3 reads the array under the key "3"; a count with no key throws
            // JSONException, which becomes the IllegalStateException below.
            JSONArray categories = new JSONObject(read(context)).getJSONArray(String.valueOf(imageCount));
            for (int c = 0; c < categories.length(); c++) {
                LayoutDefMain.Category category = new LayoutDefMain.Category();
                JSONArray layouts = categories.getJSONArray(c);
                for (int l = 0; l < layouts.length(); l++)
                    category.layoutDefinitions.add(layoutDefinition(layouts.getJSONObject(l)));
                layoutDefMain.categories.add(category);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Layout data unreadable", e);
        }
        return layoutDefMain;
    }

    private LayoutDefinition layoutDefinition(JSONObject json) throws JSONException {
        LayoutDefinition definition = new LayoutDefinition();
        // Numbers are read with getInt, so fractional values in the JSON are truncated toward
        // zero.
        definition.width = json.getInt("width");
        definition.height = json.getInt("height");
        // With a null fallback, an absent key leaves foreground or path null, which
        // getForegroundDrawable and CustomClipView treat as no overlay and no shape.
        definition.foreground = json.optString("foreground", null);
        JSONArray frames = json.getJSONArray("frames");
        for (int i = 0; i < frames.length(); i++) {
            JSONObject item = frames.getJSONObject(i);
            Frame frame = new Frame();
            frame.x = item.getInt("x");
            frame.y = item.getInt("y");
            frame.width = item.getInt("width");
            frame.height = item.getInt("height");
            frame.path = item.optString("path", null);
            // False when the key is absent.
            frame.isBlur = item.optBoolean("isBlur");
            definition.frames.add(frame);
        }
        return definition;
    }

    private String read(Context context) throws IOException {
        InputStream in = context.getAssets().open("layouts.json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
