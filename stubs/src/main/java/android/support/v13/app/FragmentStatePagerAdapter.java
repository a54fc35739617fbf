/*
 * Stand-in for support-v13's android.support.v13.app.FragmentStatePagerAdapter (the framework
 * android.app.Fragment flavour), which the registry does not serve. Written from the app's pager
 * adapters: one fragment per live page, added and removed through one FragmentManager transaction
 * per ViewPager update; a removed page keeps its saved state and gets it back when it returns.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_STATES = "states";
    private static final String KEY_PAGE = "page";

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mTransaction;
    private SparseArray<Fragment> mPages = new SparseArray<>();
    private SparseArray<Fragment.SavedState> mStates = new SparseArray<>();
    private Fragment mPrimary;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /** The fragment for a page that is not live yet. */
    public abstract Fragment getItem(int position);

    private FragmentTransaction transaction() {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        return mTransaction;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = mPages.get(position);
        if (page != null) {
            return page;
        }
        page = getItem(position);
        Fragment.SavedState state = mStates.get(position);
        if (state != null && !page.isAdded()) {
            page.setInitialSavedState(state);
        }
        page.setMenuVisibility(false);
        page.setUserVisibleHint(false);
        mPages.put(position, page);
        transaction().add(container.getId(), page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment page = (Fragment) object;
        mPages.remove(position);
        if (page.isAdded()) {
            mStates.put(position, mFragmentManager.saveFragmentInstanceState(page));
        } else {
            mStates.remove(position);
        }
        if (page == mPrimary) {
            mPrimary = null;
        }
        transaction().remove(page);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment page = (Fragment) object;
        if (page == mPrimary) {
            return;
        }
        if (mPrimary != null) {
            mPrimary.setMenuVisibility(false);
            mPrimary.setUserVisibleHint(false);
        }
        if (page != null) {
            page.setMenuVisibility(true);
            page.setUserVisibleHint(true);
        }
        mPrimary = page;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitNowAllowingStateLoss();
            mTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray(KEY_STATES, mStates);
        for (int i = 0; i < mPages.size(); i++) {
            Fragment page = mPages.valueAt(i);
            if (page.isAdded()) {
                mFragmentManager.putFragment(bundle, KEY_PAGE + mPages.keyAt(i), page);
            }
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        SparseArray<Fragment.SavedState> states = bundle.getSparseParcelableArray(KEY_STATES);
        mStates = states != null ? states : new SparseArray<Fragment.SavedState>();
        mPages = new SparseArray<>();
        for (String key : bundle.keySet()) {
            if (key.startsWith(KEY_PAGE)) {
                Fragment page = mFragmentManager.getFragment(bundle, key);
                if (page != null) {
                    page.setMenuVisibility(false);
                    mPages.put(Integer.parseInt(key.substring(KEY_PAGE.length())), page);
                }
            }
        }
    }
}
