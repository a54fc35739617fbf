/*
 * Shows one slideshow picture, passed as a parcelable "picture" argument, in a black ImageView
 * that fills its container, loaded by Glide at the current screen width. The host activity is kept
 * as a Callbacks when it implements that interface; this link is set on attach and cleared on
 * detach, and a tap on the picture goes to its onFullScreen. The picture is loaded when the view
 * is created, again when the page is shown with nothing displayed yet, and when
 * onOrientationChanged is called.
 */
package com.zenlano.lib.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenlano.lib.R;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.UITools;

/**
 * Une photo d'un diaporama (argument "picture"), affichée en plein écran.
 * Un appui sur la photo demande à l'activité d'afficher ou de masquer la barre et la légende.
 */
public class GalleryFragment extends BaseFragment {

    public static final String TAG = GalleryFragment.class.getSimpleName();
    public static final String ARG_PICTURE = "picture";

    /**
     * Implémentée par l'activité hôte
     */
    public interface Callbacks {
        void onFullScreen();
    }

    /**
     * Read once in onCreate; it stays null without arguments, and loadPicture then does nothing.
     */
    private Article.Image mPicture;
    private ImageView mImageView;
    /**
     * Null when the activity does not implement Callbacks, so taps are then ignored.
     */
    private Callbacks mCallbacks;

    public GalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The instanceof check means a host that is not a Callbacks leaves the field null instead
        // of causing a ClassCastException.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a tap after detach cannot reach the old activity.
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPicture = getArguments().getParcelable(ARG_PICTURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code with no layout file; FIT_CENTER keeps the whole picture
        // visible, and the black background fills the space around it.
        mImageView = new ImageView(getActivity());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setBackgroundColor(Color.BLACK);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onFullScreen();
                }
            }
        });
        // mActivity is already set here, because BaseFragment.onAttach runs before onCreateView.
        loadPicture();
        return mImageView;
    }

    /**
     * Charge la photo à la largeur de l'écran
     */
    private void loadPicture() {
        // No view yet, no picture argument, or a detached fragment: the call returns without
        // loading anything.
        if (mImageView == null || mPicture == null || mActivity == null) return;
        // Asks the Article.Image for its "paysage" image at the screen width, shows img_default if
        // loading fails, and cross-fades the result into the view.
        Glide.with(mActivity)
                .load(mPicture.getImage("paysage", UITools.getScreenWidth(mActivity)))
                .apply(new RequestOptions().fitCenter().error(R.drawable.img_default))
                .transition(new DrawableTransitionOptions().crossFade())
                .into(mImageView);
    }

    /**
     * La largeur de l'écran a changé : la photo est rechargée à la nouvelle taille
     */
    public void onOrientationChanged() {
        // Uses the width UITools reports now; after a rotation, the width is the former height.
        loadPicture();
    }

    @Override
    public void onFragmentShown(boolean isFirstTime) {
        // Reloads only when nothing is shown, so swiping back to a page that is already loaded
        // does not request the picture again.
        if (mImageView != null && mImageView.getDrawable() == null) {
            loadPicture();
        }
    }

    @Override
    public void onFragmentHide() {
    }
}
