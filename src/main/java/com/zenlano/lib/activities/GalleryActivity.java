/*
 * Shows an article's slides full screen in a swipeable pager, with a footer giving the slide
 * counter, credit and caption. It can be opened directly with an Article, or by channel and id, in
 * which case the article is fetched from the server (falling back to the cached response) before
 * the gallery opens. Paging goes through onRefreshPage, which tells the old and new
 * GalleryFragment they are hidden or shown, updates the footer and sends an Xiti screen hit.
 * GalleryPagerAdapter keeps weak references to the fragments it creates so the activity can reach
 * the current one. Ten seconds after each start, Batch read events are tracked unless the activity
 * stops first.
 */
package com.zenlano.lib.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.batch.android.Batch;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.fragments.GalleryFragment;
import com.zenlano.lib.managers.ReadManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.transformers.DepthPageTransformer;
import com.zenlano.lib.views.MaxHeightScrollView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class GalleryActivity extends BaseActivity implements GalleryFragment.Callbacks {

    /**
     * Duration in milliseconds of the footer slide-and-fade in onFullScreen.
     */
    private static final int ANIM_DURATION = 400;
    private static final String ARG_ARTICLE = "article";
    private static final String TAG = GalleryActivity.class.getSimpleName();
    private Article mArticle;
    /**
     * Index of the slide on screen; onRefreshPage reads it to find the fragment to hide before
     * replacing it.
     */
    private int mCurrentPosition = 0;
    private View mFooterView;
    private TextView mCounterView;
    private TextView mCreditView;
    private TextView mCaptionView;
    private GalleryPagerAdapter mGalleryAdapter;
    private MaxHeightScrollView mScrollView;
    private Toolbar mToolbar;
    /**
     * Created in onStart and used in onStop to cancel the pending read-tracking runnable.
     */
    private Handler myHandler;
    /* tracks the read article events once it has been shown for a while */
    private final Runnable myRunnable = new Runnable() {
        public void run() {
            if (mArticle != null) {
                if (!Utils.isBlank(mArticle.mAppetence)) {
                    Batch.User.trackEvent("read_article_appetencies",
                            mArticle.mAppetence);
                }
                if (mArticle.mType != null) {
                    Batch.User.trackEvent("read_article_format",
                            mArticle.mType.slug);
                }
            }
        }
    };

    /**
     * Opens the gallery for an article already in memory, passing it as a Parcelable extra that
     * onCreate reads back under ARG_ARTICLE.
     */
    public static void displayGalleryActivity(Activity context, Article article) {
        Intent detailIntent = new Intent(context, GalleryActivity.class);
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        detailIntent.putExtras(args);
        context.startActivity(detailIntent);
    }

    /**
     * Shows a cancelable progress dialog, requests the article JSON and opens the gallery only
     * when the parsed article has at least one slide; an article with no slides gets the "not
     * loaded" dialog instead. Nothing opens if the app has gone to the background by the time a
     * response or error arrives.
     */
    public static void displayGalleryActivity(final Activity context, String channel, String articleId) {
        final ProgressDialog progress = new ProgressDialog(context, R.style.AppCompatDialogStyle);

        progress.setMessage(context.getString(R.string.loading));
        progress.setCancelable(true);
        progress.setIndeterminate(true);
        progress.show();
        // The configured URL template takes channel then article id as its two format arguments.
        final String urlArticle = String.format(App.getInstance().getValue("url_one_article", "https://api.news.example"), channel, articleId);
        Parser.getJsonObjectFromServer(urlArticle, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                if (!ActivityLifecycle.get().isBackground()) {
                    // The article sits in the "response" field of the returned JSON.
                    Article article = new Gson().fromJson(response.optString("response"), Article.class);
                    // The article gets the context and has its tags adjusted before the slide
                    // check below.
                    article.setmContext(context);
                    article.changeTags();
                    progress.dismiss();
                    if (article.mSlides == null || article.mSlides.isEmpty()) {
                        Utils.displayDialog(context, R.string.article_not_loaded, android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, -1, null);
                    } else {
                        GalleryActivity.displayGalleryActivity(context, article);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progress.dismiss();
                    if (!ActivityLifecycle.get().isBackground()) {
                        // On a network error the last cached response for the same URL is used
                        // instead; if there is none, its data can't be read or parsing fails, the
                        // exception goes to the catch below, which shows the error.
                        Cache.Entry entry = Parser.getCache(urlArticle);
                        JSONObject json = new JSONObject(new String(entry.data));
                        Gson gson = new Gson();
                        Article article = gson.fromJson(json.optString("response"), Article.class);
                        article.setmContext(context);
                        article.changeTags();
                        progress.dismiss();
                        if (article.mSlides == null || article.mSlides.isEmpty()) {
                            Utils.displayDialog(context, R.string.article_not_loaded, android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, -1, null);
                        } else {
                            GalleryActivity.displayGalleryActivity(context, article);
                        }
                    }
                } catch (Exception e) {
                    Parser.displayError(error);
                    Utils.displayDialog(context, R.string.article_not_loaded, android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, -1, null);
                    progress.dismiss();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup is skipped when the activity is already finishing after super.onCreate, so the
        // views below stay unset in that case.
        if (!isFinishing()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setContentView(R.layout.activity_gallery);
            // Sticky immersive mode hides the status and navigation bars, which come back only
            // briefly on a swipe from the edge.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            mArticle = getIntent().getParcelableExtra(ARG_ARTICLE);
            if (mArticle != null) {
                Crashlytics.setString("elementId", mArticle.mId);
            }

            mToolbar = (Toolbar) findViewById(R.id.gallery_toolbar);
            mScrollView = (MaxHeightScrollView) findViewById(R.id.gallery_scroll);
            // A NullPointerException while marking the article read is only logged, so the gallery
            // still opens.
            try {
                ReadManager.getInstance().setRead(this, mArticle);
            } catch (NullPointerException e) {
                Log.e(TAG, "onCreate: ", e);
            }
            if (mArticle != null && mArticle.mTitle != null) {
                // The title is shown in the semibold font by spanning its whole length.
                SpannableString s = new SpannableString(mArticle.mTitle);
                CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(
                        getAssets(), "fonts/Proximanova-semibold.ttf"));
                s.setSpan(typefaceSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mToolbar.setTitle(s);
            }
            setSupportActionBar(mToolbar);
            ViewPager mPager = (ViewPager) findViewById(R.id.gallery_pager);
            mGalleryAdapter = new GalleryPagerAdapter(getFragmentManager());
            mPager.setAdapter(mGalleryAdapter);
            // mCurrentPosition is 0 here, so the pager always starts on the first slide.
            mPager.setCurrentItem(mCurrentPosition);
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every swipe passes firstStart false, so each page change is also reported to
                    // Xiti.
                    onRefreshPage(position, false);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            mPager.setPageTransformer(true, new DepthPageTransformer());

            mFooterView = findViewById(R.id.gallery_footer);
            mCounterView = (TextView) mFooterView.findViewById(R.id.gallery_counter);
            mCreditView = (TextView) mFooterView.findViewById(R.id.gallery_credit);
            mCaptionView = (TextView) mFooterView.findViewById(R.id.gallery_caption);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The caption area is limited to 75 in landscape and 150 otherwise, passed through
        // UITools.getPixelDensity.
        mScrollView.setMaxHeight(UITools.getPixelDensity(this,
                (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 75 : 150));

        // getItem returns only a fragment the adapter still holds, so it can be null and is
        // checked.
        GalleryFragment f = (GalleryFragment) mGalleryAdapter.getItem(mCurrentPosition);
        if (f != null) {
            f.onOrientationChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new handler on every start; the runnable is posted 10 000 ms later and removed again
        // in onStop, so the countdown restarts after each stop and start.
        myHandler = new Handler();
        myHandler.postDelayed(myRunnable, 10000);
        // Called with firstStart true so no page hit is sent here; onResume sends the "diaporama"
        // screen instead.
        onRefreshPage(mCurrentPosition, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mArticle != null) {
            // Reported on every resume, including coming back from the background.
            Xiti.getInstance(this).sendScreenArticle(mArticle, "diaporama", false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        myHandler.removeCallbacks(myRunnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Shares the article title and URL with an empty second text.
            Utils.share(this, mArticle.mTitle, "", mArticle.mUrl, false);
        } else if (id == R.id.action_close) {
            finish();
        } else {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    /**
     * Reads the adapter's weak reference map, so the result is null once that page has been
     * destroyed or its fragment collected.
     */
    private GalleryFragment getCurrentFragment() {
        return (GalleryFragment) mGalleryAdapter.getItem(mCurrentPosition);
    }

    /**
     * Order matters: the fragment at the old position is hidden before mCurrentPosition changes,
     * then the fragment at the new one is shown. The counter is one-based, so index 2 of five
     * slides reads "3/5". The caption scroll is reset to the top for each slide.
     */
    private void onRefreshPage(int index, boolean firstStart) {
        GalleryFragment f = getCurrentFragment();
        if (f != null) {
            f.onFragmentHide();
        }
        mCurrentPosition = index;
        f = getCurrentFragment();
        if (f != null) {
            f.onFragmentShown(false);
        }
        Article.Image image = mArticle.mSlides.get(index);
        mCounterView.setText(String.format("%d/%d", index + 1, mArticle.mSlides.size()));
        mCreditView.setText(image.credits);
        mCaptionView.setText(image.caption);
        mScrollView.setScrollY(0);
        // Skipped on first start so opening the gallery does not count as a page change; also
        // skipped when the article has no type.
        if (!firstStart && mArticle.mType != null) {
            Xiti.getInstance(this).sendScreenArticle(mArticle, mArticle.mType.slug, false);
        }
    }

    @Override
    public void onFullScreen() {
        // Toggle the toolbar and footer visibility
        if (mToolbar.isShown()) {
            mToolbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
            mToolbar.setVisibility(View.GONE);
        } else {
            mToolbar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down));
            mToolbar.setVisibility(View.VISIBLE);
        }
        // Footer
        if (mFooterView.isShown()) {
            // The Y offset goes from 0 to 1 of the footer's own height, so it slides down out of
            // view while fading out over ANIM_DURATION.
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(anim);
            animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            animSet.setDuration(ANIM_DURATION);
            mFooterView.startAnimation(animSet);
            mFooterView.setVisibility(View.GONE);
        } else {
            // The reverse move: starting one footer height below and sliding up into place while
            // fading in.
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(anim);
            animSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            animSet.setDuration(ANIM_DURATION);
            mFooterView.startAnimation(animSet);
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pager adapter for the slides; it keeps a position-to-fragment map so the activity can call
     * the current page's fragment.
     */
    class GalleryPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references so the map does not keep alive fragments the adapter has released;
         * entries are removed in destroyItem.
         */
        private final SparseArray<WeakReference<Fragment>> mPageReferenceMap = new SparseArray<>();

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Does not create anything; it only returns the fragment instantiateItem stored for this
         * position, or null.
         */
        @Override
        public Fragment getItem(int i) {
            return getFragment(i);
        }

        public Fragment getFragment(int key) {
            WeakReference<Fragment> weakReference = mPageReferenceMap.get(key);
            return weakReference != null ? weakReference.get() : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the data set is reported
            // changed.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // One page per slide of the article.
            return mArticle.mSlides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("picture", mArticle.mSlides.get(pos));
            GalleryFragment fragment = new GalleryFragment();
            fragment.setArguments(arguments);
            mPageReferenceMap.put(pos, new WeakReference<Fragment>(fragment));
            return super.instantiateItem(container, pos);
        }
    }

}
