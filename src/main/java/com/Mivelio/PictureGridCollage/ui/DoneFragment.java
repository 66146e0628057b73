/*
 * Final screen after a collage is saved. It shows the saved image from the path passed through
 * getBundle, opens a share prompt as soon as the view is ready, and offers share targets and a way
 * back home. Each view creation starts loading a fresh interstitial ad, which the share, Facebook
 * and Instagram buttons show first once it has finished loading. It must be hosted by
 * MainActivity, since onCreateView casts the activity to it.
 */
package com.Mivelio.PictureGridCollage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.Mivelio.PictureGridCollage.R;
import com.Mivelio.PictureGridCollage.baseclass.BaseActivity;
import com.Mivelio.PictureGridCollage.utility.AppUtilityMethods;
import com.Mivelio.PictureGridCollage.utility.ImageUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

//Final screen after collage.
public class DoneFragment extends Fragment {
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.imageView)
    ImageView imageView;

    private AppUtilityMethods appUtilityMethods;
    private String url;
    InterstitialAd interstitial;


    /**
     * Packs the saved image path under the key that onCreate reads back; the fragment expects to
     * be created with this bundle, because onCreate reads its arguments without a null check.
     */
    public static Bundle getBundle(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("frameLayout", path);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("frameLayout");
        appUtilityMethods = AppUtilityMethods.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.share);
        ((BaseActivity) getActivity()).showMenuDone(false);
        ((BaseActivity) getActivity()).showMenuHome(true);
        ((MainActivity) getActivity()).showAdView();
        ((BaseActivity) getActivity()).setSaveButton(false);
        View view = inflater.inflate(R.layout.frag_done, container, false);
            ButterKnife.bind(this, view);
            // A new interstitial replaces the old one each time the view is created.
            interstitial = new InterstitialAd(getActivity());

            interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));


            AdRequest adRequest = new AdRequest.Builder().build();

            interstitial.loadAd(adRequest);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Glide.with(getActivity())
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.color.graydark))
                .into(imageView);
        // A share prompt for the saved file opens right away, before any button is pressed.
        appUtilityMethods.shareImage(getActivity(), url, null);
        save.setText("Saved at :"+url);
    }

    @OnClick({R.id.btnDone,  R.id.share, R.id.shareFacebook, R.id.shareInsta, R.id.sharewhatsapp})
     protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDone:
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it are closed, returning the user to the start of the flow.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                break;

            case R.id.share:
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }


                appUtilityMethods.shareImage(getActivity(), url, null);
                break;
            case R.id.shareFacebook:
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }

                appUtilityMethods.shareImageOnFacebook(getActivity(), url, imageView);
                break;

            case R.id.shareInsta:
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }

                appUtilityMethods.shareImageOnInstagram(getActivity(), url,imageView);
                break;

            // WhatsApp sharing skips the interstitial.
            case R.id.sharewhatsapp:
                appUtilityMethods.shareImageOnWhatsApp(getActivity(), url, imageView);
                break;

        }

    }

    /**
     * Deletes the saved file at url, then leaves this screen through the activity's back handling.
     */
    public void delete() {
        ImageUtility.getInstance().deleteFile(url);
        getActivity().onBackPressed();
    }
}
