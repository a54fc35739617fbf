/*
 * Hosts the list screen of a grouped article in a single fragment, a tablet or phone version
 * depending on Constant.IS_TABLET. On creation it saves a copy of ArticleActivity's shared article
 * list in App, and on back it puts that copy back, so changes made while browsing the group are
 * undone for the previous screen. On resume the fragment refreshes its read marks and ad
 * positions, and the screen is reported to Xiti.
 */
package com.zenlano.lib.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.fragments.BaseListFragment;
import com.zenlano.lib.fragments.GroupementFragment;
import com.zenlano.lib.fragments.TabletGroupementFragment;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

public class GroupementActivity extends BaseActivity {
    public static final String FRAGMENT_TAG = "groupement";
    public static final String ARG_ARTICLE = "article_id";
    public static final String ARG_FROM_PUSH = "from_push";

    public static final String TAG = GroupementActivity.class.getSimpleName();

    private Article mGroupement;
    private BaseListFragment mArticleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            Utils.lockScreen(this);
            App.clearPrevList();
            // Saves the shared list before this screen can change it; onBackPressed restores it
            // from here.
            App.addToPrevList(ArticleActivity.mList);

            setContentView(R.layout.activity_groupement);

            mGroupement = getIntent().getParcelableExtra(ARG_ARTICLE);
            boolean mFromPush = getIntent().getBooleanExtra(ARG_FROM_PUSH, false);

            // Only a fresh start adds a new fragment; after recreation the fragment manager has
            // already restored it, so it is found again by FRAGMENT_TAG.
            if (savedInstanceState == null) {
                // Create the detail fragment and add it to the activity
                // using a fragment transaction.
                if (Constant.IS_TABLET) {
                    mArticleFragment = TabletGroupementFragment.newInstance(mGroupement, mFromPush, true);
                } else {
                    mArticleFragment = GroupementFragment.newInstance(mGroupement, mFromPush, true);
                }
                getFragmentManager().beginTransaction()
                        .replace(R.id.article_frame, mArticleFragment, FRAGMENT_TAG)
                        .commit();
            } else {
                mArticleFragment = (BaseListFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Restored before super.onBackPressed finishes the activity, so the previous screen sees
        // its own list again.
        ArticleActivity.mList.clear();
        ArticleActivity.mList.addAll(App.getPrevList());
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mArticleFragment != null) {
            // Read marks are updated first because the ad positions depend on them.
            mArticleFragment.updateReadList();
            // update ad positions after read articles
            mArticleFragment.updateAdList();
        }
        if (mGroupement != null && mGroupement.mType != null) {
            Xiti.getInstance(this).sendScreenArticle(mGroupement, mGroupement.mType.slug, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen metrics are re-initialised before the tablet fragment relays out for the new
        // orientation.
        App.getInstance().initScreen(this);
        changeOrientation();
    }

    private void changeOrientation() {
        // Only the tablet fragment reacts to orientation; the phone version is left unchanged.
        if (mArticleFragment instanceof TabletGroupementFragment) {
            ((TabletGroupementFragment) mArticleFragment).onOrientationChanged();
        }
    }
}
