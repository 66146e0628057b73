/*
 * Tests of the collage grid screen, each opening PhotoGridFrag with the pictures of openGrid. The
 * helpers reach a frame's CustomClipView as the parent of its image view and open a panel before
 * tapping one of its list items. They also render a view into a bitmap so that corners and
 * overlays can be checked pixel by pixel. Touch and matrix helpers check that a drag pans a
 * picture while a tap selects its frame.
 */
package com.Mivelio.PictureGridCollage.ui;

import static com.Mivelio.PictureGridCollage.ui.CollageTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.component.CustomClipView;
import com.Mivelio.PictureGridCollage.model.Frame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoGridTest {

    private static List<Frame> frames(PhotoGridFrag grid) {
        return grid.oldSelectedLayoutDefinition.frames;
    }

    private static CustomClipView clip(Frame frame) {
        // The clip view that shapes a frame is the direct parent of its image view.
        return (CustomClipView) frame.imageView.getParent();
    }

    /** Taps item position of a strip, showing its panel first. */
    private static void tapItem(View tab, RecyclerView strip, int position) {
        // The tab is clicked first so its panel is shown and the list lays out before the item is
        // looked up.
        click(tab);
        // The wait ends once the list has bound a view holder for that position.
        waitUntil(() -> strip.findViewHolderForAdapterPosition(position) != null);
        View item = strip.findViewHolderForAdapterPosition(position).itemView;
        click(item);
    }

    private static Bitmap drawn(View view) {
        // Drawing into an ARGB bitmap keeps transparency, so clipped corners read as alpha 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void gridShowsLayoutsForImageCountWithEveryPicture() {
        PhotoGridFrag grid = openGrid(launch(), 3);
        // The layout counter reads "1/3" both for three pictures and for one.
        assertEquals("1/3", grid.textlayoutnumber.getText().toString());
        assertEquals(3, frames(grid).size());
        for (int i = 0; i < 3; i++) {
            Bitmap shown = ((BitmapDrawable) frames(grid).get(i).imageView.getDrawable()).getBitmap();
            // Column 1 lies in each picture's coloured left half, so frame i shows COLORS[i].
            assertColor(COLORS[i], shown.getPixel(1, shown.getHeight() / 2));
        }
        assertEquals(View.VISIBLE, grid.bSwap.getVisibility());
        assertEquals(View.VISIBLE, grid.contBottomBar.getVisibility());

        PhotoGridFrag single = openGrid(launch(), 1);
        assertEquals("1/3", single.textlayoutnumber.getText().toString());
        // With a single picture there is nothing to swap, so bSwap is GONE.
        assertEquals(View.GONE, single.bSwap.getVisibility());
    }

    @Test
    public void pickedPhotoStandsAsItsExifOrientationSays() {
        // Stored 400x200, its left half red; EXIF 6 turns it a quarter clockwise: left goes to the top.
        PhotoGridFrag grid = openGrid(launch(), image(Color.RED, 400, 200, ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap shown = frames(grid).get(0).bitmap;
        // A 400x200 picture turned a quarter stands twice as high as it is wide.
        assertEquals(2 * shown.getWidth(), shown.getHeight());
        assertColor(Color.RED, shown.getPixel(shown.getWidth() / 2, 1));
        assertColor(Color.BLACK, shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 2));
    }

    @Test
    public void styleTapAppliesLayoutAndCounter() {
        PhotoGridFrag grid = openGrid(launch(), 3);
        // Before any style is tapped, the layout area has no foreground overlay.
        assertNull(grid.frameLayoutChild.getForeground());
        tapItem(grid.txtStyles, grid.rvFrames, 2);
        // Position 2 is the third style, and the counter counts from one.
        assertEquals("3/3", grid.textlayoutnumber.getText().toString());
        // The adapter's pick and the grid's current layout must be one object, marked selected.
        assertSame(grid.selectedDefinitionInAdapter, grid.oldSelectedLayoutDefinition);
        assertTrue(grid.oldSelectedLayoutDefinition.isSelected);
        assertEquals(3, grid.frameLayoutChild.getChildCount());
        waitForPictures(grid);
        // This layout's overlay, a white ring round the edge, lies over the frames.
        Bitmap drawn = drawn(grid.frameLayoutChild);
        // Pixel (1, 3h/4) lies on the left edge, covered by the overlay, while (w/4, h/4) lies
        // inside the red first frame.
        assertColor(Color.WHITE, drawn.getPixel(1, drawn.getHeight() * 3 / 4));
        assertColor(Color.RED, drawn.getPixel(drawn.getWidth() / 4, drawn.getHeight() / 4));
    }

    @Test
    public void borderBarsSetMarginAndCornersAndShapedLayoutDisablesCorners() {
        PhotoGridFrag grid = openGrid(launch(), 2);
        click(grid.txtEffects);
        assertEquals(View.VISIBLE, grid.sbCont.getVisibility());
        // The progress value is taken as pixels: 12 becomes a left margin of 12.
        grid.sbBorderMargin.setProgress(12);
        grid.sbBorderRadius.setProgress(20);
        idle();
        for (Frame frame : frames(grid)) {
            assertEquals(12, ((FrameLayout.LayoutParams) clip(frame).getLayoutParams()).leftMargin);
            Bitmap drawn = drawn(clip(frame));
            // With radius 20, pixel (1, 1) falls outside the rounded corner and is transparent,
            // while (20, 1) is past the curve and opaque.
            assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
            assertEquals(255, Color.alpha(drawn.getPixel(20, 1)));
        }
        assertTrue(grid.sbBorderRadius.isEnabled());

        // Circles: clipped to the shape, whatever the corner radius.
        tapItem(grid.txtStyles, grid.rvFrames, 2);
        waitForPictures(grid);
        // The corner bar is disabled while a shaped layout is shown.
        assertFalse(grid.sbBorderRadius.isEnabled());
        Bitmap circle = drawn(clip(frames(grid).get(0)));
        // For a circle filling the clip, (w/10, h/10) is about 0.57 of the size from the centre,
        // outside radius 0.5, while (w/2, h/6) is 0.33 away, inside.
        assertEquals(0, Color.alpha(circle.getPixel(circle.getWidth() / 10, circle.getHeight() / 10)));
        assertEquals(255, Color.alpha(circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 6)));
        // The margin set before carries over to the new layout.
        assertEquals(12, ((FrameLayout.LayoutParams) clip(frames(grid).get(1)).getLayoutParams()).bottomMargin);
    }

    @Test
    public void backgroundColourPatternAndBlur() {
        PhotoGridFrag grid = openGrid(launch(), 3);
        RecyclerView colors = grid.colors;
        // Colour position 3 gives a plain ColorDrawable in color3.
        tapItem(grid.txtBackgrond, colors, 3);
        int color3 = ContextCompat.getColor(grid.getActivity(), R.color.color3);
        assertEquals(color3, ((ColorDrawable) grid.frameLayout.getBackground()).getColor());

        tapItem(grid.txtBackgrond, grid.rvBgs, 2);
        Bitmap pattern = ((BitmapDrawable) grid.frameLayout.getBackground()).getBitmap();
        // The pattern's transparent corner takes the colour; its shape stays apart from it.
        assertColor(color3, pattern.getPixel(0, 0));
        assertNotEquals(color3, pattern.getPixel(pattern.getWidth() / 2, pattern.getHeight() / 2));

        tapItem(grid.txtBackgrond, colors, 0);
        // Position 0 in either list stands for the blurred picture, shown with view1.
        assertSame(grid.blurBitmap, ((BitmapDrawable) grid.frameLayout.getBackground()).getBitmap());
        assertEquals(View.VISIBLE, grid.view1.getVisibility());
        tapItem(grid.txtBackgrond, grid.rvBgs, 0);
        assertSame(grid.blurBitmap, ((BitmapDrawable) grid.frameLayout.getBackground()).getBitmap());

        // Back from the done screen the grid's view is new, and so is its blurred background.
        clickMenu(grid.getActivity(), R.id.action_done);
        // Leaving the done screen with back rebuilds the grid's view.
        grid.getActivity().onBackPressed();
        idle();
        // The list is read again from grid.colors because the view is new, so the local colors
        // still refers to the old one.
        tapItem(grid.txtBackgrond, grid.colors, 0);
        assertFalse(((BitmapDrawable) grid.frameLayout.getBackground()).getBitmap().isRecycled());
    }

    /**
     * Down, move and up go 50 ms apart along y = 10, so equal from and to values make a tap and
     * unequal ones a drag.
     */
    private static void touch(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
        idle();
    }

    private static float translationX(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // MTRANS_X in the image matrix is the picture's horizontal offset inside its frame.
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void tapSelectsFrameDragPansAndSecondTapOrCollageTapDeselects() {
        PhotoGridFrag grid = openGrid(launch(), 3);
        Frame frame = frames(grid).get(1);
        float before = translationX(frame.imageView);
        touch(frame.imageView, 10, 60);
        // A 50-pixel drag moves the picture 50 pixels, within 0.5, and does not select the frame.
        assertEquals(before + 50, translationX(frame.imageView), 0.5f);
        assertEquals(View.GONE, grid.bottomBarEditImage.getVisibility());
        // A touch that does not move counts as a tap: it selects the frame and swaps the bottom
        // bars.
        touch(frame.imageView, 10, 10);
        assertEquals(View.VISIBLE, grid.bottomBarEditImage.getVisibility());
        assertEquals(View.GONE, grid.contBottomBar.getVisibility());
        assertTrue(clip(frame).isSelected());
        // A second tap on the selected frame deselects it.
        click(frame.imageView);
        assertEquals(View.GONE, grid.bottomBarEditImage.getVisibility());
        assertFalse(clip(frame).isSelected());

        click(frame.imageView);
        // A tap on the collage around the frames also clears the selection.
        click(grid.frameLayoutChild);
        assertEquals(View.GONE, grid.bottomBarEditImage.getVisibility());
        assertFalse(clip(frame).isSelected());
    }

    @Test
    public void swapExchangesTwoFramesPictures() {
        PhotoGridFrag grid = openGrid(launch(), 3);
        Frame first = frames(grid).get(0), third = frames(grid).get(2);
        Bitmap firstPicture = first.bitmap, thirdPicture = third.bitmap;
        click(first.imageView);
        // Swap waits for a second frame and shows its prompt until one is tapped.
        click(grid.bSwap);
        assertEquals(View.VISIBLE, grid.txtSwapDialog.getVisibility());
        click(third.imageView);
        // Both the frames' bitmaps and the drawables they show are exchanged, the same objects,
        // not copies.
        assertSame(thirdPicture, first.bitmap);
        assertSame(firstPicture, third.bitmap);
        assertSame(thirdPicture, ((BitmapDrawable) first.imageView.getDrawable()).getBitmap());
        assertSame(firstPicture, ((BitmapDrawable) third.imageView.getDrawable()).getBitmap());
        assertEquals(View.GONE, grid.txtSwapDialog.getVisibility());
    }

    @Test
    public void galleryReplacesSelectedFramePicture() {
        MainActivity activity = launch();
        PhotoGridFrag grid = openGrid(activity, 3);
        Frame frame = frames(grid).get(1);
        String before = frame.imagePath;
        click(frame.imageView);
        click(grid.getView().findViewById(R.id.bGallery));
        // The gallery asks for a single picture, answered here with a 200x200 cyan one.
        pick(activity, image(Color.CYAN, 200, 200));
        assertNotEquals(before, frame.imagePath);
        // The new path replaces the old one in the frame and is listed among the grid's paths.
        assertTrue(grid.imagesPaths.contains(frame.imagePath));
        waitForPictures(grid);
        assertColor(Color.CYAN, frame.bitmap.getPixel(1, frame.bitmap.getHeight() / 2));
    }

    @Test
    public void backClosesSelectionThenPanelThenLeavesGrid() {
        MainActivity activity = launch();
        PhotoGridFrag grid = openGrid(activity, 3);
        click(frames(grid).get(0).imageView);
        // The first back only clears the frame selection.
        activity.onBackPressed();
        assertEquals(View.GONE, grid.bottomBarEditImage.getVisibility());
        assertFalse(clip(frames(grid).get(0)).isSelected());
        click(grid.txtStyles);
        // The second back only hides the open styles panel and leaves the grid in place.
        activity.onBackPressed();
        assertTrue(grid.isVisible());
        assertEquals(View.GONE, grid.layoutlayout.getVisibility());
        // The third back leaves the grid for HomeFrag.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);
    }
}
