/*
 * Shows one video full screen in a web view. The article is either passed in directly or fetched
 * from the server by endpoint and id, with the cached response used as a fallback when the request
 * fails. The static launchers put the article and up to three video sources (Brightcove HTML,
 * Dailymotion and YouTube strings) into intent extras. onCreate reads the extras back, onStart
 * picks a source in loadVideo and loads it, and onPause and onResume pause and resume the web
 * view. A task posted in onStart and cancelled in onStop sends Batch reading events only if the
 * screen stays started for ten seconds.
 */
package com.zenlano.lib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.android.volley.VolleyError;
import com.batch.android.Batch;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.managers.ReadManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.views.EnteteVideoEnabledWebChromeClient;
import com.zenlano.lib.views.VideoEnabledWebView;

import org.json.JSONObject;

public class VideoActivity extends BaseActivity {
    public static final String TAG = VideoActivity.class.getSimpleName();

    /**
     * Extra keys shared by displayVideoActivity and onCreate; both sides must use the same key or
     * the value reads back as null.
     */
    private static final String ARG_ARTICLE = "article_video";
    private static final String ARG_VIDEO_BRIGHTCOVE = "video_brightcove";
    private static final String ARG_VIDEO_DAILYMOTION = "video_dailymotion";
    private static final String ARG_VIDEO_YOUTUBE = "video_youtube";

    /**
     * Set in onCreate; onPause, onResume, setVideoHeight and loadVideo all assume it is already
     * assigned.
     */
    private VideoEnabledWebView mVideoWebView;
    protected EnteteVideoEnabledWebChromeClient mWebChromeClient;
    private Article mArticle;
    /**
     * Brightcove source as HTML markup, so loadVideo loads it as page data rather than as a URL.
     */
    private String mHtmlVideo;
    private String mDailymotionVideo;
    private String mYoutubeVideo;
    /**
     * Created anew in each onStart; onStop uses it to cancel the pending tracking task.
     */
    private Handler myHandler;

    /**
     * The article travels as a parcelable extra, read back with getParcelableExtra. Any of the
     * three source strings may be null, since loadVideo treats blank values as absent.
     */
    public static void displayVideoActivity(Context context, Article article, String videoBrightcove, String videoDailymotion, String videoYoutube) {
        Intent intentVideo = new Intent(context, VideoActivity.class);
        intentVideo.putExtra(ARG_ARTICLE, article);
        intentVideo.putExtra(ARG_VIDEO_BRIGHTCOVE, videoBrightcove);
        intentVideo.putExtra(ARG_VIDEO_DAILYMOTION, videoDailymotion);
        intentVideo.putExtra(ARG_VIDEO_YOUTUBE, videoYoutube);
        context.startActivity(intentVideo);
    }

    /**
     * Shows a cancellable, indeterminate progress dialog, then fetches the article JSON. On
     * success, or on a usable cached copy after an error, it launches the first overload with
     * sources extracted from the article body.
     */
    public static void displayVideoActivity(final Activity context, String endpoint, String id) {
        final ProgressDialog progress = new ProgressDialog(context, R.style.AppCompatDialogStyle);
        progress.setMessage(context.getString(R.string.loading));
        progress.setCancelable(true);
        progress.setIndeterminate(true);
        progress.show();

        // The configured pattern, or the given default, is formatted with endpoint filling the
        // first format specifier and id the second.
        final String urlArticle = String.format(App.getInstance().getValue("url_one_article", "https://api.newsapp.example"), endpoint, id);

        Parser.getJsonObjectFromServer(urlArticle,
                true, new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        // When the result arrives while the app is in the background, nothing is
                        // launched and the dialog is only dismissed.
                        if (!ActivityLifecycle.get().isBackground()) {
                            Gson gson = new Gson();
                            // The article JSON is carried as a string under the "response" key and
                            // is parsed with Gson.
                            Article article = gson.fromJson(
                                    response.optString("response"), Article.class);

                            article.setmContext(context);
                            article.changeTags();

                            progress.dismiss();

                            // Each of the three source strings is extracted from the article body
                            // by a Utils helper; the Brightcove helper's result is converted with
                            // toString.
                            displayVideoActivity(context,
                                    article,
                                    Utils.setBrightcoveHtmlEntete(article.mBody).toString(),
                                    Utils.setDailymotionEntete(article.mBody),
                                    Utils.setYoutubeEntete(article.mBody));
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            progress.dismiss();
                            if (!ActivityLifecycle.get().isBackground()) {
                                // On a network error, reads the cached response for the same URL.
                                // If there is no entry, or parsing or extraction throws, control
                                // passes to the catch block.
                                com.android.volley.Cache.Entry entry = Parser.getCache(urlArticle);
                                JSONObject json = new JSONObject(new String(entry.data));

                                Gson gson = new Gson();
                                Article article = gson.fromJson(
                                        json.optString("response"), Article.class);

                                article.setmContext(context);
                                article.changeTags();

                                progress.dismiss();

                                displayVideoActivity(context, article,
                                        Utils.setBrightcoveHtmlEntete(article.mBody).toString(),
                                        Utils.setDailymotionEntete(article.mBody), Utils.setYoutubeEntete(article.mBody));
                            }
                        } catch (Exception e) {
                            // Reports the original network error and shows an "article not loaded"
                            // dialog whose OK button only closes it.
                            Parser.displayError(error);
                            // Display an error message if getting an article from the server fails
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

        setContentView(R.layout.activity_video_layout);

        // Hide the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Display the close button
        View close = findViewById(R.id.video_layout_close);
        // The close button just finishes the activity.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Size the video view to the screen width
        mVideoWebView = (VideoEnabledWebView) findViewById(R.id.video_layout_video);
        // Reads the view's layout params, so it must run after setContentView and findViewById.
        setVideoHeight();

        // Video configurations
        mVideoWebView.getSettings().setJavaScriptEnabled(true);
        mVideoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mVideoWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mVideoWebView.getSettings().setAllowFileAccess(true);

        // Enhance web interaction
        mVideoWebView.setWebChromeClient(new WebChromeClient());
        mWebChromeClient = new EnteteVideoEnabledWebChromeClient(null, null, null, mVideoWebView);
        mVideoWebView.setWebChromeClient(mWebChromeClient);

        // Get the data from the intent
        mArticle = getIntent().getParcelableExtra(ARG_ARTICLE);
        mHtmlVideo = getIntent().getStringExtra(ARG_VIDEO_BRIGHTCOVE);
        mDailymotionVideo = getIntent().getStringExtra(ARG_VIDEO_DAILYMOTION);
        mYoutubeVideo = getIntent().getStringExtra(ARG_VIDEO_YOUTUBE);
        // mArticle is null when the extra is missing; the Crashlytics key is only set when the
        // article is present.
        if (mArticle != null)
            Crashlytics.setString("elementId", mArticle.mId);

        ReadManager.getInstance().setRead(this, mArticle);
    }

    @Override
    public void onPause() {
        super.onPause();

        mVideoWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mVideoWebView.onResume();

        // Sends a screen hit on every resume, but only when the article has a type, because its
        // slug is passed along.
        if (mArticle != null && mArticle.mType != null) {
            Xiti.getInstance(this).sendScreenArticle(mArticle, mArticle.mType.slug, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Posts the tracking task for 10000 ms, which is 10 s; onStop removes it, so the events
        // fire only if the activity stays started that long. Each restart starts the count again.
        myHandler = new Handler();
        myHandler.postDelayed(myRunnable, 10000);

        // Runs on every start, so coming back to the activity loads the video page again.
        loadVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        myHandler.removeCallbacks(myRunnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-initialize variables related to screen sizes
        App.getInstance().initScreen(this);

        // setVideoHeight reads Constant.SCREEN_WIDTH, so it runs after initScreen has refreshed
        // the screen values.
        setVideoHeight();
    }

    private void setVideoHeight() {
        ViewGroup.LayoutParams lp = mVideoWebView.getLayoutParams();
        // Multiplying before dividing keeps integer precision, since 328/540 alone would be 0. For
        // example, a width of 1080 gives 1080*328 = 354240, and 354240/540 = 656 px.
        lp.height = Constant.SCREEN_WIDTH * 328/540;
        mVideoWebView.setLayoutParams(lp);
    }

    /**
     * Picks one source. A lead video on the article wins. Otherwise, for a video-type article, the
     * first non-blank of Brightcove, Dailymotion and YouTube is used in that order. Any other
     * article closes the activity.
     */
    public void loadVideo() {
        Log.e(TAG, "loadVideo: ");
        String videoUrl = "";
        String brightcoveData = "";
        boolean isBrightcove = false;

        if (mArticle.getLeadVideo() == null) {
            // Video
            if (mArticle.isTypeVideo()) {

                /** Brightcove **/
                if (!Utils.isBlank(mHtmlVideo)) {
                    // Load the video into the view
                    brightcoveData = mHtmlVideo;
                    isBrightcove = true;

                }
                /** Dailymotion **/
                else if (!Utils.isBlank(mDailymotionVideo)) {
                    // Load the video into the view
                    if (!mDailymotionVideo.contains("http"))
                        videoUrl = "http:" + mDailymotionVideo;
                    else
                        videoUrl = mDailymotionVideo;

                    if (videoUrl.contains("?")){
                        videoUrl = videoUrl.concat("&quality=720");
                    }
                    else{
                        videoUrl = videoUrl.concat("?quality=720");
                    }

                }
                /** Youtube **/
                else if (!Utils.isBlank(mYoutubeVideo)) {
                    // Load the video into the view
                    if (!mYoutubeVideo.contains("http"))
                        videoUrl = "http:" + mYoutubeVideo;
                    else
                        videoUrl = mYoutubeVideo;
                }
            } else {
                // A non-video article without a lead video has nothing to play, so the activity
                // closes; return skips the loading below.
                finish();
                return;
            }
        } else {
            // The lead video URL is used as given, with no scheme or quality parameter added.
            videoUrl = mArticle.getLeadVideo().getVideoUrl();
        }

        if (!isBrightcove) {
            mVideoWebView.loadUrl(videoUrl);
        } else {
            // Load the video into the view
            Log.e(TAG, "loadVideo: video: " + brightcoveData);
            // The Brightcove HTML is loaded as data with the url_app value as its base URL, so
            // relative references in the markup resolve against that address.
            mVideoWebView.loadDataWithBaseURL(App.getInstance().getValue("url_app"),
                    brightcoveData, "text/html", "UTF-8", "");
        }
    }


    /**
     * Runs once, 10 s after onStart, unless onStop removes it first.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // tracking Batch
            if (mArticle != null) {
                // Each Batch event is sent only when its own value is present: appetence when
                // non-blank, format when the type exists.
                if (!Utils.isBlank(mArticle.mAppetence)) {
                    Batch.User.trackEvent("read_article_appetencies", mArticle.mAppetence);
                    Log.d(TAG, "[BATCH] Tag appetence :" + mArticle.mAppetence);
                }
                if (mArticle.mType != null) {
                    Batch.User.trackEvent("read_article_format", mArticle.mType.slug);
                    Log.d(TAG, "[BATCH] Tag format :" + mArticle.mType.slug);
                }
            }
        }
    };
}
