/*
 * Gives the app's activities their shared navigation: swapping fragments in the container,
 * launching SubActivity for a result, a connectivity check and the toolbar menu. Visibility and
 * title of the done, home and delete items are kept in fields as well as applied. The show and set
 * methods can run before onCreateOptionsMenu has found the items, so it reapplies the stored state
 * afterwards. Menu clicks are routed to whichever fragment currently occupies the container.
 */
package com.Mivelio.PictureGridCollage.baseclass;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.model.Frame;
import com.Mivelio.PictureGridCollage.ui.BaseCollageFragment;
import com.Mivelio.PictureGridCollage.ui.DoneFragment;
import com.Mivelio.PictureGridCollage.ui.EditFrag;
import com.Mivelio.PictureGridCollage.ui.SubActivity;

/**
 * Shared activity base: fragment switching into R.id.container, the edit sub-screen and the
 * toolbar's done/home/delete items.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The frame handed between the grid and the edit screen.
     */
    public static Frame selectedFrame;

    /**
     * Null until onCreateOptionsMenu runs, which is why each setter checks before touching them.
     */
    private MenuItem menuDone, menuHome, menuDelete;
    /**
     * Last requested state, replayed once the menu exists.
     */
    private boolean showDone, showHome, saveButton;

    /**
     * The fragment's tag is its class name; a null back-stack name replaces without stacking.
     */
    public void replaceFragment(String fragmentClassName, String backStackName, Bundle args) {
        // Builds the fragment from its class name through the no-argument constructor and attaches
        // args as its arguments.
        Fragment fragment = Fragment.instantiate(this, fragmentClassName, args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragmentClassName);
        // With a name, Back returns to the previous fragment, and the home item's popBackStack can
        // unwind this entry.
        if (backStackName != null)
            transaction.addToBackStack(backStackName);
        transaction.commit();
    }

    /**
     * Starts SubActivity showing the given fragment; the intent action carries its class name.
     */
    public void launchSubActivityForResult(String fragmentClassName, Bundle args, int requestCode) {
        // SubActivity learns which fragment to show from the intent action; args travel as extras.
        Intent intent = new Intent(this, SubActivity.class).setAction(fragmentClassName);
        if (args != null)
            intent.putExtras(args);
        startActivityForResult(intent, requestCode);
    }

    public boolean checkInternet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menuDone = menu.findItem(R.id.action_done);
        menuHome = menu.findItem(R.id.action_home);
        menuDelete = menu.findItem(R.id.action_delete);
        showMenuDone(showDone);
        showMenuHome(showHome);
        setSaveButton(saveButton);
        return true;
    }

    /*
    These only set the stored items: SubActivity calls them from onPrepareOptionsMenu.
     */
    public void showMenuDone(boolean show) {
        showDone = show;
        if (menuDone != null)
            menuDone.setVisible(show);
    }

    public void showMenuHome(boolean show) {
        showHome = show;
        if (menuHome != null) {
            menuHome.setVisible(show);
            // Delete follows home's visibility; both items come from the same inflated menu.
            menuDelete.setVisible(show);
        }
    }

    public void setSaveButton(boolean save) {
        saveButton = save;
        if (menuDone != null)
            menuDone.setTitle(save ? R.string.save : R.string.done);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_done:
                // Done goes to the collage or edit fragment; with any other fragment the click is
                // consumed and does nothing.
                if (fragment instanceof BaseCollageFragment)
                    ((BaseCollageFragment) fragment).onDoneClick();
                else if (fragment instanceof EditFrag)
                    ((EditFrag) fragment).onDoneClick();
                return true;
            case R.id.action_home:
                // A null name with the inclusive flag pops every back-stack entry. This returns to
                // the fragment that was committed without a back-stack name.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            case R.id.action_delete:
                if (fragment instanceof DoneFragment)
                    ((DoneFragment) fragment).delete();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
