/*
 * Robolectric tests drive MainActivity through the app shell with the CollageTestSupport helpers.
 * They cover launch, the rating prompt, the storage permission and picker, saving a collage,
 * sharing it, deleting it and going home. Each test starts from a fresh launch. rateOnThirdLaunch
 * and saveCollage chain steps that several tests share. Assertions read the shadows of the
 * activity, dialogs, toasts and media scanner to learn what the app started or showed.
 */
package com.Mivelio.PictureGridCollage.ui;

import static com.Mivelio.PictureGridCollage.ui.CollageTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Mivelio.PictureGridCollage.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives bitmaps real pixels, so decoded copies and saved collages can be
 * checked colour by colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShellTest {

    @Test
    public void launchShowsToolbarBannerAndHome() {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Button collage = activity.findViewById(R.id.btnCollage);
        View banner = activity.findViewById(R.id.adView);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("PictureGridCollage", toolbar.getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);
        assertEquals(View.VISIBLE, banner.getVisibility());
        System.out.println("Screen: toolbar \"" + toolbar.getTitle() + "\", home button \"" + collage.getText()
                + "\", ad banner " + (banner.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

        // With no active network, the fresh activity launched next must leave the banner GONE, not
        // merely INVISIBLE.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());
    }

    /** The third launch asks for a rating; the stars decide between store page and email. */
    private Intent rateOnThirdLaunch(int stars) {
        // Launches within one test add up: the first two bring no dialog, so the prompt belongs to
        // the third.
        launch();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) shadowOf(dialog).getView()).setRating(stars);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The caller gets whatever the positive button started, to check where the rating led.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ratingPromptOpensStorePageForEnoughStars() {
        // Four stars lead to the app's own market details page.
        Intent store = rateOnThirdLaunch(4);
        assertEquals(Uri.parse("market://details?id=com.Mivelio.PictureGridCollage"), store.getData());
    }

    @Test
    public void ratingPromptEmailsSupportForFewStarsAndNeverAsksAgain() {
        // Two stars lead to a mail to the support address from the app's strings instead of the
        // store.
        Intent email = rateOnThirdLaunch(2);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + RuntimeEnvironment.getApplication().getString(R.string.emailSupport), email.getDataString());
        // Clearing the dialog record makes the fourth launch's assertNull show that no prompt
        // appeared, not just that an old one is gone.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void collageAsksForStorageThenOpensGridWithLocalCopies() {
        MainActivity activity = launch();
        click(activity.findViewById(R.id.btnCollage));
        // Without a grant, the click only asks for storage under code 101, which is
        // REQUEST_STORAGE in PermissionsUtility, and the GET_CONTENT picker is not what starts.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The grant comes first and the result is delivered by hand, as the system would deliver
        // it, and the activity answers that callback by opening the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A cancelled pick leaves HomeFrag in the container.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);

        // Made anew while the picker is open, as after a rotation, it still takes the picked photos.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.btnCollage));
        activity = controller.recreate().get();
        pick(activity, image(Color.RED, 2400, 1600), image(Color.BLUE, 300, 200));
        PhotoGridFrag grid = (PhotoGridFrag) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ArrayList<String> paths = grid.getArguments().getStringArrayList("SELECTED_IMAGE");
        assertEquals(2, paths.size());
        // The 2400x1600 picture comes back as a .jpg copy 1000 wide, and pixel (100, 100) lies in
        // its red left half. The 300-wide picture keeps its width.
        Bitmap first = BitmapFactory.decodeFile(paths.get(0));
        assertTrue(paths.get(0).endsWith(".jpg"));
        assertEquals(1000, first.getWidth());
        assertColor(Color.RED, first.getPixel(100, 100));
        assertEquals(300, BitmapFactory.decodeFile(paths.get(1)).getWidth());
    }

    private DoneFragment saveCollage(MainActivity activity) {
        openGrid(activity, 2);
        // The done item saves the collage and puts DoneFragment in the container.
        clickMenu(activity, R.id.action_done);
        return (DoneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void saveWritesCollageTellsGalleryAndShowsDoneScreen() {
        MainActivity activity = launch();
        DoneFragment done = saveCollage(activity);
        // The media scanner shadow records each saved file, which gives the test the collage's
        // path.
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(path.contains("Pictures/PictureGridCollage/"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Two columns: the first picture's red left half, then the second's blue one.
        assertColor(Color.RED, saved.getPixel(saved.getWidth() / 8, saved.getHeight() / 2));
        // With two columns, x = width/8 falls in the first column's left quarter and x = width*5/8
        // in the second column's, whose picture is COLORS[1], green.
        assertColor(Color.GREEN, saved.getPixel(saved.getWidth() * 5 / 8, saved.getHeight() / 2));
        assertEquals("Saved at :" + path, ((TextView) done.getView().findViewById(R.id.save)).getText().toString());
        // Saving also opens a chooser without any tap.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareButtonsReachTheirAppsOrReportThemMissing() throws Exception {
        MainActivity activity = launch();
        DoneFragment done = saveCollage(activity);
        // The chooser started by saving is drained, so later getNextStartedActivity calls see only
        // what the buttons start.
        shadowOf(activity).getNextStartedActivity();
        // A fake WhatsApp activity taking ACTION_SEND of image/jpeg makes that app resolvable,
        // while Facebook stays unregistered to reach the missing-app toast.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/jpeg");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);

        click(done.getView().findViewById(R.id.shareFacebook));
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        click(done.getView().findViewById(R.id.sharewhatsapp));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        // The picture is handed over as a content URI, not a file path.
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        click(done.getView().findViewById(R.id.share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        click(done.getView().findViewById(R.id.btnDone));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // getFlags is compared whole, so Done must set FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        // The home menu item restores HomeFrag and the app title in the toolbar.
        clickMenu(activity, R.id.action_home);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFrag);
        assertEquals("PictureGridCollage", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void deleteRemovesSavedCollageAndLeavesDoneScreen() {
        MainActivity activity = launch();
        saveCollage(activity);
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        // Delete removes the file from disk and returns the container to the grid.
        clickMenu(activity, R.id.action_delete);
        assertFalse(new File(path).exists());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PhotoGridFrag);
    }
}
