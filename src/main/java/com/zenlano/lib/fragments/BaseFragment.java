package com.zenlano.lib.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Base of the pages shown in a pager: keeps the host activity and receives the
 * "page shown / page hidden" calls of the pager's activity.
 */
public abstract class BaseFragment extends Fragment {

    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Argument telling that the fragment is the page displayed first
     */
    public static final String ARG_FIRST_PAGE = "firstpage_displayed";

    /**
     * Activity will get from {@link #onAttach(Activity)}
     */
    public Activity mActivity;

    /**
     * True while the first page has not been shown yet
     */
    public boolean mFirstPage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFirstPage = getArguments().getBoolean(ARG_FIRST_PAGE, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager only tells the pages it swipes to: the first page is shown here
        if (mFirstPage) {
            mFirstPage = false;
            onFragmentShown(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Called when the page becomes the visible one
     *
     * @param isFirstTime true when called for the first page displayed
     */
    public abstract void onFragmentShown(boolean isFirstTime);

    /**
     * Called when the page is left
     */
    public void onFragmentHide() {
    }
}
