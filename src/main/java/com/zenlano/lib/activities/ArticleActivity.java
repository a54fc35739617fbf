/*
 * Shows a swipeable pager of articles, and through static helpers launches article screens from an
 * in-memory list or by fetching one article from the server. The list helper fills the static
 * mList and passes the wanted id, which onCreate turns into the starting page. The fetch helper
 * shows a shared progress dialog, requests the article, falls back to the cached response on
 * error, and opens the groupement or single-article screen. The adapter keeps weak references to
 * its fragments so lifecycle, back and result callbacks reach the current page's fragment.
 */
package com.zenlano.lib.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.fragments.ArticleFragment;
import com.zenlano.lib.fragments.BaseArticleFragment;
import com.zenlano.lib.fragments.TabletArticleFragment;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ArticleActivity extends FullVideoActivity implements BaseArticleFragment.CloseListener {

    public static final String TAG = ArticleActivity.class.getSimpleName();
    private Activity mActivity;
    /**
     * Handler bound to the main looper, so the progress dialog is configured and shown on the UI
     * thread even when displayArticleActivity is called from another thread.
     */
    public static final Handler UIHandler = new Handler(Looper.getMainLooper());

    public static final String ARG_ARTICLE_ID = "article_id";
    public static final String ARG_ARTICLE_PUSH = "article_from_push";
    public static final String ARG_ARTICLE_GROUPEMENT = "article_from_groupement";
    /**
     * Static and shared: displayArticleActivity fills it before the activity starts, and the
     * adapter reads it for page count and contents. Any later call replaces the list under an
     * already open pager.
     */
    public static List<Article> mList = new ArrayList<Article>();
    /**
     * Index into mList of the page on screen. It selects the fragment that lifecycle, back and
     * result callbacks forward to.
     */
    private int mCurrentPosition = 0;
    /**
     * Only one loading dialog exists at a time; each fetch dismisses the previous one before
     * creating its own.
     */
    private static ProgressDialog progress;
    private ArticlePagerAdapter mArticleAdapter;

    private boolean mFirstDisplay = true;
    /**
     * Passed to every fragment the adapter creates; read once in onCreate from the intent.
     */
    private boolean mFromGroupement = false;

    /**
     * @param context Activity
     * @param list    List<Article>
     * @param id      String
     */
    public static void displayArticleActivity(final Activity context, final List<Article> list, final String id, final boolean isFromPush, final boolean isFromGroupement) {
        // The list is copied, not referenced, so later changes to the caller's list do not affect
        // the pager.
        mList.clear();
        mList.addAll(list);
        final Intent detailIntent = new Intent(context, ArticleActivity.class);
        final Bundle args = new Bundle();
        // Only the id travels in the intent; onCreate searches mList for it. For ids [a, b, c] and
        // id "b", the pager opens on page 1.
        args.putString(ARG_ARTICLE_ID, id);
        args.putBoolean(ARG_ARTICLE_PUSH, isFromPush);
        args.putBoolean(ARG_ARTICLE_GROUPEMENT, isFromGroupement);
        detailIntent.putExtras(args);
        context.startActivity(detailIntent);
    }

    public static void displayArticleActivity(final View view, final Activity context, final String channel, final String id) {
        // Shortcut for a fetch that did not come from a push.
        ArticleActivity.displayArticleActivity(view, context, channel, id, false);
    }



    /**
     * @param id      String
     * @param channel String
     * @param view    View
     * @param context Activity
     */
    public static void displayArticleActivity(final View view, final Activity context, final String channel, final String id, final boolean fromPush) {
        try {
            // Clears any dialog left by an earlier fetch before the static field is overwritten,
            // so that dialog is not left on screen.
            dismissProgress();
            progress = new ProgressDialog(context, R.style.AppCompatDialogStyle);
            // Posted rather than shown directly. A bad window token or a failure here is only
            // logged, and the fetch below still runs.
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        progress.setMessage(context.getString(R.string.loading));
                        progress.setCancelable(true);
                        progress.setIndeterminate(true);
                        // Before Lollipop the dialog window gets a transparent background.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                        progress.show();
                    } catch (Exception e) {
                        Log.e(TAG, "displayArticleActivity: ", e);
                    }
                }
            });
        } catch (final WindowManager.BadTokenException e) {
            Log.e(TAG, "displayArticleActivity: ", e);
        } catch (final RuntimeException e) {
            Log.e(TAG, "displayArticleActivity: ", e);
        }
        // The URL template comes from app configuration, with a built-in default. Channel and id
        // fill its format placeholders in that order.
        final String urlArticle = String.format(App.getInstance().getValue("url_one_article", "https://api.news.example"), channel, id);
        Parser.getJsonObjectFromServer(urlArticle, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // When the app is in the background or the calling activity is gone, no screen is
                // opened, but the dialog is still dismissed below.
                if (!ActivityLifecycle.get().isBackground() && !Utils.isActivityDestroyed(context)) {
                    final Article article = new Gson().fromJson(response.optString("response"), Article.class);
                    article.setmContext(context);
                    article.changeTags();
                    final Bundle args = new Bundle();
                    // The article's own type decides between the groupement screen and the
                    // single-article screen. The parsed article itself travels as a parcelable
                    // under ARG_ARTICLE_ID.
                    final Intent oneArticleIntent = new Intent(context, article.isTypeGroupement() ? GroupementActivity.class : OneArticleActivity.class);
                    if (article.isTypeGroupement()) {
                    }
                    args.putParcelable(ARG_ARTICLE_ID, article);
                    if (article.isTypeGroupement()) {
                    }
                    args.putBoolean("from_push", fromPush);
                    oneArticleIntent.putExtras(args);
                    context.startActivity(oneArticleIntent);
                }
                // Runs whether or not a screen was opened.
                dismissProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                try {
                    // The background and destroyed checks mirror the success path. The early
                    // return still reaches the finally block, so the dialog is dismissed.
                    if (ActivityLifecycle.get().isBackground() || Utils.isActivityDestroyed(context)) {
                        return;
                    }
                    // On a network error the last cached response for the same URL is tried. A
                    // missing cache entry or unparsable data throws into the catch below, which
                    // reports the error instead.
                    final Cache.Entry entry = Parser.getCache(urlArticle);
                    final JSONObject json = new JSONObject(new String(entry.data));
                    final Gson gson = new Gson();
                    final Article article = gson.fromJson(json.optString("response"), Article.class);
                    article.setmContext(context);
                    article.changeTags();
                    final Intent oneArticleIntent = new Intent(context, article.isTypeGroupement() ? GroupementActivity.class : OneArticleActivity.class);
                    final Bundle args = new Bundle();
                    args.putParcelable(ARG_ARTICLE_ID, article);
                    args.putBoolean("from_push", fromPush);
                    oneArticleIntent.putExtras(args);
                    context.startActivity(oneArticleIntent);
                } catch (final Exception e) {
                    Parser.displayError(error);
                    // A snackbar is used when a view is available to anchor it, otherwise a dialog
                    // with a single OK button that does nothing but close.
                    if (view != null) {
                        Utils.getSnackbar(view, R.string.article_not_loaded, 0).show();
                    } else {
                        Utils.displayDialog(context, R.string.article_not_loaded, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                            }
                        }, -1, null);
                    }
                } finally {
                    dismissProgress();
                }
            }
        });
    }

    /**
     * Safe to call repeatedly: it does nothing once progress is null. A dismiss that throws, for
     * example because the dialog's window is gone, is logged and the field is still cleared.
     */
    private static void dismissProgress() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (final RuntimeException e) {
                Log.e(TAG, "dismissProgress: ", e);
            }
            progress = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Setup is skipped when the activity is already finishing, so mArticleAdapter stays null
        // in that case.
        if (!isFinishing()) {
            Utils.lockScreen(this);
            setContentView(R.layout.activity_article);
            setClose();
            if (getIntent().hasExtra(ARG_ARTICLE_ID)) {
                String articleId = getIntent().getStringExtra(ARG_ARTICLE_ID);
                // When no article matches the id, mCurrentPosition keeps its default of 0 and the
                // pager opens on the first page.
                int pos = 0;
                for (Article a : mList) {
                    if (a.mId.equals(articleId)) {
                        mCurrentPosition = pos;
                        break;
                    }
                    pos++;
                }
            }
            if (getIntent().hasExtra(ARG_ARTICLE_GROUPEMENT)) {
                mFromGroupement = getIntent().getBooleanExtra(ARG_ARTICLE_GROUPEMENT, false);
            }
            // The full-screen video close button is forwarded to the fragment on the current page,
            // if it still exists.
            mCloseVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseArticleFragment currentFrag = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
                    if (currentFrag != null) {
                        currentFrag.closeVideoFullScreen();
                    }
                }
            });
            ViewPager pager = (ViewPager) findViewById(R.id.article_pager);
            mArticleAdapter = new ArticlePagerAdapter();
            pager.setAdapter(mArticleAdapter);
            // The starting page is set before the page listener is added, so onPageSelected is not
            // called for it.
            pager.setCurrentItem(mCurrentPosition);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Each newly selected page hands video and batch state from the old page to
                    // the new one.
                    onRefreshPage(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablet fragments react to rotation. The cast below assumes that tablet mode made
        // the adapter create TabletArticleFragment instances.
        if (Constant.IS_TABLET) {
            App.getInstance().initScreen(this);
            TabletArticleFragment detailFrag = (TabletArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
            if (detailFrag != null) {
                detailFrag.onOrientationChanged();
            }
            // The current page and its neighbours are notified, staying inside the list. For
            // example, at position 0 with 3 articles, pages 0 and 1 are notified.
            if (mCurrentPosition - 1 >= 0) {
                detailFrag = (TabletArticleFragment) mArticleAdapter.getItem(mCurrentPosition - 1);
                if (detailFrag != null) {
                    detailFrag.onOrientationChanged();
                }
            }
            if (mCurrentPosition + 1 < mArticleAdapter.getCount()) {
                detailFrag = (TabletArticleFragment) mArticleAdapter.getItem(mCurrentPosition + 1);
                if (detailFrag != null) {
                    detailFrag.onOrientationChanged();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getItem only looks up an existing fragment, so it returns null when the page was never
        // created or has been collected. Hence the null checks in every callback.
        BaseArticleFragment currentFrag = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (currentFrag != null) {
            currentFrag.onFragmentHide(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseArticleFragment currentFrag = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (currentFrag != null) {
            // Video loading follows the activity's start and stop, but only for the visible page.
            currentFrag.loadMelsadexVideo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseArticleFragment currentFrag = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (currentFrag != null) {
            currentFrag.cancelMelsadexVideo();
        }
    }

    @Override
    public void onBackPressed() {
        BaseArticleFragment currentFrag = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        // The fragment may consume back, for example to leave full-screen video. Only when it does
        // not, or no fragment exists, does the activity handle it.
        if (currentFrag == null || !currentFrag.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the comment screen are handled. A null result intent, as when the
        // screen is cancelled without data, is ignored.
        if (requestCode == CommentActivity.REQUEST_CODE) {
            BaseArticleFragment currentFrag = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
            if (currentFrag != null) {
                if (data != null) {
                    String commentMsg = data.getStringExtra(CommentActivity.DATA_MESSAGE);
                    currentFrag.onCommentPosted(commentMsg);
                }
            }
        }
    }

    @Override
    public void onClosed() {
        // Guards against the fragment callback arriving after the activity is destroyed.
        if (!Utils.isActivityDestroyed(this)) {
            BaseArticleFragment currentFrag = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
            if (currentFrag != null) {
                currentFrag.displayRelativeLinks();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.article, menu);
        return true;
    }

    /**
     * The order matters: mCurrentPosition still points to the page being left when it is read
     * here, and is only updated after that page's video is cancelled and its batch flag cleared.
     */
    private void onRefreshPage(final int position) {
        BaseArticleFragment leftFragment = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (leftFragment != null) {
            leftFragment.cancelMelsadexVideo();
            // --------------------------" Stop batch
            leftFragment.mRunBatch = false;
        }
        mCurrentPosition = position;
        BaseArticleFragment shownFragment = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (shownFragment != null) {
            shownFragment.loadMelsadexVideo();
            shownFragment.onFragmentShown(true);
            // The newly shown page is marked read, the overlay step runs for it, and its batch
            // timer restarts.
            shownFragment.setRead();
            overlayStep(this);
            // --------------------------" Start batch
            shownFragment.mRunBatch = true;
            shownFragment.setTimerForBatch();
        }
    }

    /**
     * Fragments are created in instantiateItem and looked up in getItem, not created there. The
     * weak-reference map lets the activity reach live pages without keeping destroyed ones alive.
     */
    private class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * True until the first page is created, so only that page gets the start flag and triggers
         * the overlay step.
         */
        private boolean mStartPage = true;
        private SparseArray<WeakReference<Fragment>> mPageReferenceMap = new SparseArray<>();

        public ArticlePagerAdapter() {
            super(getFragmentManager());
        }

        @Override
        public Fragment getItem(int key) {
            // Returns null when no live fragment is registered at this position.
            return getFragment(key);
        }

        public Fragment getFragment(int key) {
            WeakReference<Fragment> weakReference = mPageReferenceMap.get(key);
            return weakReference != null ? weakReference.get() : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is dropped when the pager destroys a page, so getItem returns null for
            // it until it is created again.
            mPageReferenceMap.remove(position);
        }

        @Override
        public int getItemPosition(final Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on a data-set change
            // instead of keeping existing fragments.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Reads the shared static list, so the count follows whatever displayArticleActivity
            // last stored.
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            boolean fromPush = getIntent().getBooleanExtra(ARG_ARTICLE_PUSH, false);
            BaseArticleFragment fragment;
            if (Constant.IS_TABLET) {
                // The start flag is true only for the first created page, and only when that page
                // is the one opened. For example, opening at position 2 with page 2 created first
                // gives it true, and every later page gets false.
                fragment = TabletArticleFragment.newInstance(mList.get(position), mStartPage && position == mCurrentPosition, fromPush, mFromGroupement);
            } else {
                fragment = ArticleFragment.newInstance(mList.get(position), mStartPage && position == mCurrentPosition, fromPush, mFromGroupement);
            }
            fragment.setVideoListener(mVideoListener);
            fragment.mCloseListener = ArticleActivity.this;
            if (mStartPage) {
                overlayStep(mActivity);
            }
            // Registration must come before super.instantiateItem, because that call asks getItem
            // for the fragment and would otherwise get null.
            mPageReferenceMap.put(position, new WeakReference<Fragment>(fragment));
            if (mStartPage) {
                mStartPage = false;
            }
            return super.instantiateItem(container, position);
        }
    }
}
