/*
 * Shows the start screen and hands the collage request to the activity. onCreateView resets the
 * action bar to the app title without an up arrow and hides the home and delete items, so they
 * don't carry over from deeper screens. ButterKnife then binds the button click.
 */
package com.Mivelio.PictureGridCollage.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.baseclass.BaseActivity;

/**
 * The home screen: its button starts a new collage.
 */
public class HomeFrag extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BaseActivity) getActivity()).showMenuHome(false);
        View view = inflater.inflate(R.layout.frag_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Requires the host to be MainActivity; its checkPermission receives ACTION_COLLAGE.
     */
    @OnClick(R.id.btnCollage)
    protected void onClick() {
        ((MainActivity) getActivity()).checkPermission(MainActivity.ACTION_COLLAGE);
    }
}
