/*
 * Shows one article in its own screen by hosting a tablet or phone article fragment chosen by
 * Constant.IS_TABLET. The article and two flags arrive as intent extras and are passed to the
 * fragment on first creation; after recreation the existing fragment is found again by
 * FRAGMENT_TAG. The activity forwards close-video clicks to the fragment, cancels the fragment's
 * pending runnable on pause, and hands text from CommentActivity results to the fragment.
 */
package com.zenlano.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.fragments.ArticleFragment;
import com.zenlano.lib.fragments.BaseArticleFragment;
import com.zenlano.lib.fragments.TabletArticleFragment;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Utils;

public class OneArticleActivity extends FullVideoActivity {

    public static final String TAG = OneArticleActivity.class.getSimpleName();

    public static final String FRAGMENT_TAG = "single";

    /**
     * Despite its name, this key carries a Parcelable Article, read with getParcelableExtra.
     */
    public static final String ARG_ARTICLE = "article_id";
    public static final String ARG_FROM_PUSH = "from_push";
    public static final String ARG_FROM_GROUPEMENT = "from_groupement";

    BaseArticleFragment mArticleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup is skipped entirely when the activity is already finishing after the superclass
        // onCreate.
        if (!isFinishing()) {

            Utils.lockScreen(this);
            setContentView(R.layout.activity_one_article);

            setClose();

            final Article article = getIntent().getParcelableExtra(ARG_ARTICLE);
            final boolean fromPush = getIntent().getBooleanExtra(ARG_FROM_PUSH, false);
            final boolean fromGroupement = getIntent().getBooleanExtra(ARG_FROM_GROUPEMENT, false);

            // The close control only acts when a fragment is present, as the click could otherwise
            // reach a null mArticleFragment.
            mCloseVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mArticleFragment != null) {
                        mArticleFragment.closeVideoFullScreen();
                    }
                }
            });

            // On first creation a new fragment is added; on recreation the fragment manager has
            // already restored it, so it is looked up by tag instead of creating a second copy.
            if (savedInstanceState == null) {
                if (Constant.IS_TABLET) {
                    mArticleFragment = TabletArticleFragment.newInstance(article, true, fromPush, fromGroupement);
                } else {
                    mArticleFragment = ArticleFragment.newInstance(article, true, fromPush, fromGroupement);
                }
                getFragmentManager().beginTransaction().replace(R.id.article_frame, mArticleFragment, FRAGMENT_TAG).commit();
            } else {
                mArticleFragment = (BaseArticleFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            }

            // Done in both branches, so a restored fragment also reports video events to this
            // activity's mVideoListener.
            mArticleFragment.setVideoListener(mVideoListener);

            overlayStep(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the fragment's scheduled runnable when the screen is left so it does not run
        // while paused; each part may be unset, hence the three checks.
        if ((mArticleFragment != null) && (mArticleFragment.myHandler != null) && (mArticleFragment.myRunnable != null)) {
            mArticleFragment.myHandler.removeCallbacks(mArticleFragment.myRunnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CommentActivity results that carry data are forwarded; the result code is not
        // checked.
        if (requestCode == CommentActivity.REQUEST_CODE && data != null && mArticleFragment != null) {
            mArticleFragment.onCommentPosted(data.getStringExtra(CommentActivity.DATA_MESSAGE));
        }
    }
}
