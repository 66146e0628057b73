/*
 * Tests one frame's edit round trip and SelectedImageAdapter. The edit test follows the grid's
 * start-for-result into SubActivity, taps its tools, and hands the result back to MainActivity by
 * hand. The adapter test hosts the adapter in a bare AppCompatActivity, with no app screen around
 * it.
 */
package com.Mivelio.PictureGridCollage.ui;

import static com.Mivelio.PictureGridCollage.ui.CollageTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.model.Frame;
import com.isseiaoki.simplecropview.CropImageView;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.adapter.SelectedImageAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditAndPickerTest {

    @Test
    public void editCropsSelectedPictureBackIntoItsFrame() {
        MainActivity activity = launch();
        PhotoGridFrag grid = openGrid(activity, 3);
        Frame frame = grid.oldSelectedLayoutDefinition.frames.get(0);
        // The size is taken before editing, since the edit replaces the frame's bitmap.
        int width = frame.bitmap.getWidth(), height = frame.bitmap.getHeight();
        click(frame.imageView);
        click(grid.getView().findViewById(R.id.bEdit));
        // The edit screen is asked for by start-for-result with code 101 and an action named after
        // EditFrag.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        assertEquals(EditFrag.class.getName(), request.intent.getAction());

        // Robolectric starts nothing itself, so SubActivity is built from the recorded intent.
        SubActivity edit = Robolectric.buildActivity(SubActivity.class, request.intent).setup().get();
        idle();
        click(edit.findViewById(R.id.vflip));
        click(edit.findViewById(R.id.vflip));
        // Flipped twice, the picture is as it was: the coloured half still on the left.
        assertColor(COLORS[0], ((CropImageView) edit.findViewById(R.id.cropImageView)).getImageBitmap().getPixel(1, 1));
        click(edit.findViewById(R.id.hflip));
        click(edit.findViewById(R.id.buttonRotateRight));
        click(edit.findViewById(R.id.button3_4));
        clickMenu(edit, R.id.action_done);
        assertTrue(edit.isFinishing());
        // SubActivity's result code and data are forwarded to the grid's activity, as the system
        // would.
        shadowOf(activity).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();

        // Turned a quarter, the picture is height wide; the 3:4 frame keeps all of that width.
        Bitmap cropped = ((BitmapDrawable) frame.imageView.getDrawable()).getBitmap();
        // The frame keeps the bitmap it shows. For a 300x200 picture, the quarter turn gives 200
        // wide, and 3:4 gives round(200 * 4 / 3) = 267 high.
        assertSame(frame.bitmap, cropped);
        assertEquals(height, cropped.getWidth());
        assertEquals(Math.round(height * 4f / 3), cropped.getHeight());
        assertTrue(frame.isEdited);
        // Mirrored, then turned clockwise: the coloured left half ends up at the bottom.
        assertColor(Color.BLACK, cropped.getPixel(cropped.getWidth() / 2, 1));
        assertColor(COLORS[0], cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() - 2));
    }

    @Test
    public void selectedImageAdapterShowsSquareThumbnailsAndHandsOnTappedItem() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ArrayList<Item> items = new ArrayList<>(Arrays.asList(new Item(image(Color.RED, 40, 30)), new Item(image(Color.BLUE, 30, 40))));
        // The one-slot array lets the lambda record the tapped item.
        Object[] tapped = new Object[1];
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new SelectedImageAdapter(activity, items, result -> tapped[0] = result));
        activity.setContentView(list);
        idle();
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView thumbnail = list.getChildAt(i).findViewById(R.id.image_view_image_select);
            waitUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
            // Both the 40x30 and the 30x40 picture come out 90x90, so the thumbnail ignores the
            // picture's shape.
            assertEquals(90, thumbnail.getWidth());
            assertEquals(90, thumbnail.getHeight());
        }
        click(list.getChildAt(1));
        // assertSame requires the callback to pass the list's own item, not a copy.
        assertSame(items.get(1), tapped[0]);
    }
}
