/*
 * Test helpers drive the app as a user would. Pictures are drawn as bitmaps, written to temp files
 * and served under media-style content URIs, and pick answers the activity's pending picker
 * request with them. openGrid chains the grant, the Collage click, the pick and a wait for every
 * frame to show its picture. Each step ends with idle so that work posted to the main looper runs.
 * waitUntil alternates idling with real sleeps so background decodes can post their results.
 */
package com.Mivelio.PictureGridCollage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.model.Frame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the app as a user does: pictures the test makes, picked through the system picker. */
final class CollageTestSupport {
    /**
     * openGrid gives the picture at index i the colour COLORS[i % 4], so a fifth picture is red
     * again.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * imageCount is static, so URIs stay unique across every test in the run.
     */
    private static int imageCount;

    private CollageTestSupport() {
    }

    /** A content URI of a new width x height picture: left half colour, right half black. */
    static Uri image(int color, int width, int height) {
        // Orientation 0 means a lossless PNG with no EXIF.
        return image(color, width, height, 0);
    }

    /** As above; a nonzero orientation makes it a JPEG whose EXIF holds that orientation. */
    static Uri image(int color, int width, int height, int orientation) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
            // Only columns x < width/2 get the colour, for example 0 to 149 of 300, so flips and
            // turns show in where the colour lands.
            for (int x = 0; x < width / 2; x++)
                for (int y = 0; y < height; y++)
                    bitmap.setPixel(x, y, color);
            // A nonzero orientation switches both the suffix and the format to JPEG at quality
            // 100.
            File file = File.createTempFile("picked", orientation == 0 ? ".png" : ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(orientation == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            }
            // The orientation tag is added to the finished file, after compress has written it.
            if (orientation != 0) {
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exif.saveAttributes();
            }
            // The counter gives each picture its own document URI, with the colon percent-encoded.
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + ++imageCount);
            // The supplier opens a fresh stream on every read, so the app can open the same URI
            // more than once.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return uri;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Answers the picker the activity opened last, as the system picker would. */
    static void pick(Activity activity, Uri... uris) {
        // This consumes the oldest start-for-result not yet taken, so any earlier one must already
        // be drained.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent();
        // One URI goes in data. Several go in ClipData, with the first seeding newRawUri and the
        // rest appended in order. At least one URI is needed, since both branches read uris[0].
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri(null, uris[0]);
            for (int i = 1; i < uris.length; i++)
                clip.addItem(new ClipData.Item(uris[i]));
            data.setClipData(clip);
        }
        // The result is delivered against the very intent the activity started, as the shadow
        // matches results to requests.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** Home, Collage, pick count pictures of COLORS; waits until every frame shows its picture. */
    static PhotoGridFrag openGrid(MainActivity activity, int count) {
        Uri[] uris = new Uri[count];
        for (int i = 0; i < count; i++)
            uris[i] = image(COLORS[i % COLORS.length], 300, 200);
        return openGrid(activity, uris);
    }

    static PhotoGridFrag openGrid(MainActivity activity, Uri... uris) {
        // Granting storage first skips the permission request, so the Collage click opens the
        // picker straight away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity.findViewById(R.id.btnCollage));
        pick(activity, uris);
        PhotoGridFrag grid = (PhotoGridFrag) activity.getSupportFragmentManager().findFragmentByTag(PhotoGridFrag.class.getName());
        waitForPictures(grid);
        return grid;
    }

    static void waitForPictures(PhotoGridFrag grid) {
        waitUntil(() -> {
            // A frame counts as ready only when it holds a bitmap and its view already shows a
            // BitmapDrawable, since decoding and display finish at different times.
            for (Frame frame : grid.oldSelectedLayoutDefinition.frames)
                if (frame.bitmap == null || !(frame.imageView.getDrawable() instanceof BitmapDrawable))
                    return false;
            return true;
        });
    }

    static MainActivity launch() {
        // FileProvider caches its roots for the whole run: one storage folder for every test.
        Path external = Paths.get("target", "external").toAbsolutePath();
        // Both the external and the public directory point to one folder, so saved collages land
        // under target/external.
        ShadowEnvironment.setExternalStorageDirectory(external);
        ShadowEnvironment.setExternalStoragePublicDirectory(external);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    static void click(View view) {
        // performClick returns true only when a click listener ran, so clicking a view with no
        // listener fails here.
        assertTrue(view.performClick());
        idle();
    }

    /** Clicks a toolbar item that is shown. */
    static void clickMenu(Activity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // A hidden toolbar item would still accept performIdentifierAction, so visibility is
        // checked first.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        idle();
    }

    static void assertColor(int expected, int actual) {
        // The blue (shift 0), green (8) and red (16) bytes are compared within 12, ignoring alpha.
        // Expected RED 0xFFFF0000 passes for 0xFFF50A00: red 245 against 255, green 10 against 0.
        for (int shift = 0; shift <= 16; shift += 8)
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 12);
    }

    static void idle() {
        // Advances the main looper clock by 50 ms, running every task due by then, delayed ones
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets background decodes finish, running what they post to the main thread. */
    static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before each round, with up to 1000 rounds of idle plus a 10 ms
        // real sleep that lets background threads run. The final assert fails if it still does not
        // hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
