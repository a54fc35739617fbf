/*
 * Shows one news article inside a fragment that can also act as a full-screen dialog, building the
 * page from an HTML template loaded in a VideoEnabledWebView. Each start clones the parsed Article
 * into mArticleToDisplay, then edits only that copy in order: the header strips its lead video,
 * live pagination keeps the first page, and the paywall truncates the body. displayWebview or
 * tryLoadNextWebviewLive then render the copy. The fragment also owns the header image, comments
 * card, bookmark, font-size dialog, paywall and push opt-in block, plus a delayed read-tracking
 * event. Subclasses provide the head, related links, comment width and Ligatus block.
 */
package com.zenlano.lib.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.batch.android.Batch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.ArticleActivity;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.activities.CommentActivity;
import com.zenlano.lib.activities.GalleryActivity;
import com.zenlano.lib.activities.GroupementActivity;
import com.zenlano.lib.activities.LandingPagerOffers;
import com.zenlano.lib.activities.LoginActivity;
import com.zenlano.lib.activities.SettingsActivityKotlin;
import com.zenlano.lib.activities.VideoActivity;
import com.zenlano.lib.listener.AppBarLayoutCollapseListner;
import com.zenlano.lib.listener.hasAlreadyPurchaseListener;
import com.zenlano.lib.managers.BookmarkManager;
import com.zenlano.lib.managers.InAppPurchaseManager;
import com.zenlano.lib.managers.ProfilManager;
import com.zenlano.lib.managers.ReadManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.objects.Insertion;
import com.zenlano.lib.objects.Taboola;
import com.zenlano.lib.services.PushInscriptionDelayedReceiver;
import com.zenlano.lib.tools.ChromeCustomTabs;
import com.zenlano.lib.tools.HtmlFormat;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.views.MelsadexInReadWebview;
import com.zenlano.lib.views.VideoEnabledWebChromeClient;
import com.zenlano.lib.views.VideoEnabledWebView;
import com.cyratra.android.TaboolaWidget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Abstract base for article screens; subclasses must implement setHead, setCommentWidth,
 * displayRelativeLinks and displayLigatusContent, and must bind rootView, liveWebviewContainer,
 * the tool-bar views and mTaboolaWidget, which are read here but never assigned.
 */
public abstract class BaseArticleFragment extends DialogFragment {

    /**
     * Prefix joined to the push-inscription batch tag to form analytics labels such as
     * "alerte-<tag>".
     */
    public static final String ALERTE = "alerte-";
    /**
     * Key of the Parcelable Article that onCreate reads from the fragment arguments.
     */
    public static final String ARG_ARTICLE = "article";
    /**
     * Argument key for mFirstPage; onCreate defaults it to true when absent.
     */
    public static final String ARG_PAGE = "firstpage_displayed";
    /**
     * Argument key for mFromPush; forwarded to Xiti screen tracking and set to false when opening
     * a groupement.
     */
    public static final String ARG_PUSH = "from_push";
    /**
     * Argument key for mFromGroupement; when true, onCreate calls changeTags on the article and
     * link handling treats the first collection id specially.
     */
    public static final String ARG_GROUPEMENT = "from_groupement";
    public static final String TAG = BaseArticleFragment.class.getSimpleName();
    /**
     * Opening tag of one of the three score columns built by displayWebview for live matches.
     */
    public static final String DIV_CLASS_COL = "<div class='col'>";

    /**
     * Placeholder in the HtmlFormat template that is replaced by the article body, or by an empty
     * string when a live article has no entries.
     */
    public static final String BODY = "#body#";
    /**
     * Closing tag paired with DIV_CLASS_COL and the score container in the live score markup.
     */
    public static final String DIV = "</div>";

    /**
     * Module name sent with each push-inscription analytics action (yes, no, later).
     */
    public static final String MODULE_INSCRIPTION = "module-inscription";

    /**
     * First time load article
     */
    public boolean mFirstPage;
    /**
     * Activity will get from {@link #onAttach(Activity)}
     */
    public AppCompatActivity mActivity;
    /**
     * Global object Article instance
     */
    public Article mArticle;
    /**
     * Copy of the article whose body is altered for display
     */
    public Article mArticleToDisplay;
    /**
     * Display dialog ?
     */
    public boolean mDisplayDialog = false;
    /**
     * From push ?
     */
    public boolean mFromPush = false;

    /**
     * From groupement ?
     */
    public boolean mFromGroupement = false;

    /**
     * Refresh view
     */
    public FloatingActionButton mFab;
    /**
     * Webview client to display content
     */
    public VideoEnabledWebView mArticleWebview;

    /**
     * Melsadex in read webview
     */

    MelsadexInReadWebview mMelsadexInRead;
    public WebView mLigatusWebview;
    /**
     * Armed by setTimerForBatch and cleared by myRunnable after it sends events, so one read
     * period yields at most one set of Batch events.
     */
    public boolean mRunBatch = false;
    /**
     * Close listener
     */
    public CloseListener mCloseListener;
    /**
     * Recreated on each setTimerForBatch call; onPause removes the pending read runnable through
     * it so a paused article is not counted as read.
     */
    public Handler myHandler;
    public LinearLayout mRelativeLinksLayout;
    /**
     * HTML template of the Ligatus block
     */
    public String mHtmlLigatus = "<div id=\"#idLigatus#\"></div>\n" +
            "<script type=\"text/javascript\" src=\"http://a.ligatus.com/?ids=#idJsLigatus#&t=js\"></script>";
    /**
     * Comment icon
     */
    ImageView mCommentViewIcon;
    /**
     * Comment count text
     */
    TextView mCommentViewText;
    /**
     * Bookmark view icon
     */
    ImageView mBookmarkView;
    /**
     * Comments layouts
     */
    public ViewGroup mCommentsLayout;
    public ViewGroup mNoCommentsLayout;
    /**
     * Chrome client handling fullscreen video
     */
    public VideoEnabledWebChromeClient mWebChromeClient;
    public VideoListener mVideoListener;
    public LinearLayout mBarLayout;
    protected View rootView;
    public AppBarLayout collapsingToolbarLayout;

    /**
     * Receives one extra WebView for each live page after the first; the refresh handler empties
     * it before pagination restarts from page 1.
     */
    LinearLayout liveWebviewContainer;
    public ImageButton mArrowView;

    /**
     * Video urls extracted from the article header
     */
    private String mDailymotionVideo;
    /**
     * Filled by setHeader from a YouTube header block and handed to VideoActivity when the header
     * picture is tapped.
     */
    private String mYoutubeVideo;
    private String mHtmlBrightcoveVideo;

    /**
     * Full, uncut live body saved by paginationLive; each next live page is cut from this text,
     * never from mArticleToDisplay, which holds only one page.
     */
    private String rawBody;
    /**
     * BatchSDK timer
     */
    public Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 10 seconds after setTimerForBatch; the mRunBatch check skips the events if the
            // timer was re-armed or already fired for this article.
            if (mArticle != null && mRunBatch) {
                // Send Batch event
                if (!Utils.isBlank(mArticle.mAppetence)) {
                    Batch.User.trackEvent("read_article_appetencies", mArticle.mAppetence);
                }
                if (mArticle.mType != null) {
                    Batch.User.trackEvent("read_article_format", mArticle.mType.slug);
                }
                // A premium article is reported as "paid" and any other as "free".
                Batch.User.trackEvent("read_article_type", mArticle.isPremium() ? "paid" : "free");
                // Reset here so a later stray run of this runnable sends nothing until
                // setTimerForBatch arms it again.
                mRunBatch = false;
            }
        }
    };

    /**
     * Refresh live content
     */
    public View.OnClickListener onLiveRefreshClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Captured before the request so the dialog can still be dismissed after onDetach has
            // set mActivity to null.
            final Activity activity = mActivity;
            final ProgressDialog progress = new ProgressDialog(mActivity, R.style.AppCompatDialogStyle);
            progress.setMessage(mActivity.getString(R.string.loading));
            progress.setCancelable(true);
            progress.setIndeterminate(true);
            // Show
            progress.show();
            // The url_one_article template takes two format arguments, the channel slug then the
            // article id; the second argument to getJsonObjectFromServer is false.
            Parser.getJsonObjectFromServer(
                    String.format(App.getInstance().getValue("url_one_article", "https://api.news.example"), mArticle.mChannel.slug, mArticle.mId),
                    false,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Skips the rebuild when the app is in background or the fragment is
                            // detached, because every step below needs mActivity and the views.
                            if (!ActivityLifecycle.get().isBackground() && mActivity != null) {
                                Gson gson = new Gson();
                                // Replaces the article with the server copy found under
                                // "response"; the view is then rebuilt from the new object.
                                mArticle = gson.fromJson(response.optString("response"), Article.class);
                                mArticle.setmContext(mActivity);
                                mArticle.changeTags();
                                // A new display copy is needed because setHeader and pagination
                                // below edit mArticleToDisplay.mBody in place, and the old copy
                                // was already cut.
                                setArticleToDisplay();
                                setHeader(rootView);
                                // For a live article the extra page webviews are dropped and
                                // pagination restarts: counter back to 1, loading gate opened, and
                                // the display body cut to page 1 again.
                                if (mArticle.isTypeLive()) {
                                    liveWebviewContainer.removeAllViews();
                                    livePagination = 1;
                                    paginationFinishload = true;
                                    paginationLive();
                                }
                                // Runs after the live reset so the main webview shows page 1 of
                                // the fresh body.
                                displayWebview();
                            }
                            // The dialog is dismissed only while the captured activity is alive;
                            // dismissing a dialog of a destroyed activity can throw.
                            if (!Utils.isActivityDestroyed(activity)) {
                                progress.dismiss();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Parser.displayError(error);
                            progress.dismiss();
                        }
                    }
            );

        }
    };
    /**
     * Stays true until displayLigatusContent reports success, so the Ligatus block is retried on
     * each collapse until it shows once.
     */
    private boolean firstScroll = true;

    /**
     * 1-based index of the last live page rendered; tryLoadNextWebviewLive raises it before
     * cutting the next page.
     */
    private int livePagination = 1;

    /**
     * Gate for live pagination: false while a page webview is loading and also after the last page
     * was reached.
     */
    private boolean paginationFinishload = true;

    /**
     * Mirrors setUserVisibleHint; onFragmentShown starts the read timer only when true, so
     * off-screen pager pages are not counted.
     */
    private boolean mIsDisplayed = false;

    /**
     * Rebuilds mArticleToDisplay as a clone of mArticle so display edits never touch the stored
     * article; a null mArticle or unsupported clone is only logged and leaves the previous copy.
     */
    public void setArticleToDisplay() {
        try {
            mArticleToDisplay = (Article) mArticle.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "onCreate: clone not supported exception: ", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "onCreate: nullpointer exception", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default and mArticle stays null.
        if (getArguments() != null) {
            mArticle = getArguments().getParcelable(ARG_ARTICLE);
            // mFirstPage defaults to true; the three flags below default to false.
            mFirstPage = getArguments().getBoolean(ARG_PAGE, true);
            mFromPush = getArguments().getBoolean(ARG_PUSH, false);
            mFromGroupement = getArguments().getBoolean(ARG_GROUPEMENT, false);
            // changeTags is applied only to articles opened from a groupement; a missing article
            // is logged instead of crashing creation.
            if(mFromGroupement) {
                try {
                    mArticle.changeTags();
                } catch (NullPointerException e) {
                    Log.e(TAG, "onCreate: nullpointer exception", e);
                }
            }
        }
    }

    /**
     * Must run after setArticleToDisplay, since it cuts the display copy to page 1 while saving
     * the full server body for later pages.
     */
    private void paginationLive() {
        // Taken from mArticle, not the display copy, so later pages still include content that
        // setHeader stripped from the copy.
        rawBody = mArticle.mBody;
        Log.i(TAG, "paginationLive: init pagination live page 1");
        mArticleToDisplay.mBody = Utils.cutLivePagination(1, mArticleToDisplay.mBody);
    }

    /**
     * Rebuilds the whole view on each start in a fixed order: fresh clone, header (which strips
     * the lead video from the copy), head, live page-1 cut, paywall cut, webview setup, and
     * finally onFragmentShown(false), which renders the result. Moving the clone later would
     * discard those edits; moving the render earlier would show the uncut body.
     */
    @Override
    public void onStart() {
        super.onStart();
        setArticleToDisplay();
        // Create article head
        setHeader(rootView);
        setHead(rootView);
        if (mArticle.isTypeLive()) {
            paginationLive();
        }
        setPaywall(rootView);
        setWebview(rootView);
        // Func when refresh view
        onFragmentShown(false);
    }

    /**
     * Keeps the host as AppCompatActivity; the cast throws if the host is a plain Activity, and
     * the action bar and dialogs here need the AppCompat type.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (AppCompatActivity) activity;
    }

    /**
     * Notifies the close listener once the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mCloseListener != null) {
            mCloseListener.onClosed();
        }
        // Nulling mActivity lets pending callbacks, such as the live refresh response, detect that
        // the fragment is gone.
        mActivity = null;
    }

    /**
     * Used only when the fragment is shown as a dialog; marks that mode and returns a title-less
     * dialog with the app theme over an empty full-size RelativeLayout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDisplayDialog = true;
        final RelativeLayout root = new RelativeLayout(mActivity);
        root.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
        // R.style.AppTheme rather than a dialog style, so the dialog looks like a full screen.
        final Dialog dialog = new Dialog(mActivity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        try {
            // getWindow can return null, so resizing to full screen is guarded; on failure the
            // dialog keeps its default size.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        } catch (NullPointerException e) {
            Log.e(TAG, "onCreateDialog: null pointer exception", e);
        }
        return dialog;
    }

    /**
     * Leaving the screen cancels the pending read event and pauses the in-read video; onResume
     * restarts the video.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (myHandler != null) {
            myHandler.removeCallbacks(myRunnable);
        }
        // cancelMelsadexVideo checks for null again, so this outer check only avoids the call.
        if (mMelsadexInRead != null) {
            cancelMelsadexVideo();
        }
    }

    /**
     * Restarts the in-read video that onPause paused; does nothing if no in-read view was created
     * in setWebview.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMelsadexInRead != null) {
            loadMelsadexVideo();
        }
    }

    /**
     * Returns true only when the chrome client consumed the back press, for example to close a
     * full-screen video; the host should handle back itself otherwise.
     */
    public boolean onBackPressed() {
        return mWebChromeClient != null && mWebChromeClient.onBackPressed();
    }

    /**
     * The listener is told of every full-screen toggle made by the web chrome client.
     */
    public void setVideoListener(VideoListener listener) {
        mVideoListener = listener;
    }

    /**
     * Call when you scroll the body
     */
    public void handleScrollState(AppBarLayoutCollapseListner.State state) {
        // Only the COLLAPSED state, reached when the user scrolls into the body, can trigger the
        // Ligatus block.
        if (state == AppBarLayoutCollapseListner.State.COLLAPSED) {
            if (firstScroll) {
                // display ligatus's content only one time per article
                firstScroll = !displayLigatusContent();
            }
        }
    }

    /**
     * Records pager visibility; onFragmentShown uses it to decide whether to start the read timer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsDisplayed = isVisibleToUser;
    }

    /**
     * Called with false from onStart and with true by a pager swipe. A swipe only fetches Taboola,
     * because the page was already built. When an in-read video is full screen nothing is
     * reloaded, since reloading the webview would stop the video.
     */
    public void onFragmentShown(boolean fromSwipe) {
        if (mArticle != null) {
            Crashlytics.setString("elementId", mArticle.mId);
        }
        // Stops here when the host is gone, since every step below uses mActivity or views tied to
        // it.
        if (Utils.isActivityDestroyed(mActivity)) {
            return;
        }

        // Timer starts only when the pager reports this page as visible.
        if (mIsDisplayed) {
            setTimerForBatch();
        }


        // check if video fullscreen displayed
        boolean fromFullscreen = mMelsadexInRead != null && mMelsadexInRead.mFullscreenShown;
        // Example: returning from full-screen video gives fromFullscreen true and fromSwipe false,
        // so nothing runs; a plain start gives both false and rebuilds webview, related links and
        // tool bar.
        if (!fromFullscreen && !fromSwipe) {
            displayWebview();
            displayRelativeLinks();
            displayToolsBar();
        } else if (fromSwipe) {
            //fetch only taboola widget
            fetchTaboola();
        }

    }

    /**
     * Starts a 10-second read window after which myRunnable sends the Batch reading events.
     */
    public void setTimerForBatch() {
        // Setup Batch counter:
        // Launch runnable after 10sec (read article during 10 sec)
        if (myHandler != null) {
            // Cancels a window still pending on the previous handler so two windows never run for
            // the same article.
            myHandler.removeCallbacks(myRunnable);
        }
        myHandler = new Handler();
        // 10000 ms delay: the events are sent only if the article stays shown for 10 seconds
        // without onPause or another call here.
        myHandler.postDelayed(myRunnable, 10000);
        // Set after posting; the runnable sends events only while this flag is true.
        mRunBatch = true;
    }

    /**
     * Fetches Taboola content only when the widget and insertion config exist and the config
     * allows the current device: tablet in landscape, tablet in portrait, or smartphone, each with
     * its own flag.
     */
    public void fetchTaboola() {
        // Example: a tablet in portrait fetches only when mDisplay.taboola.tablet_portrait is
        // true, whatever the other two flags hold.
        if (mTaboolaWidget != null && BaseHomeActivity.mInsertion != null && (
                (Utils.isTablet(getActivity()) && Utils.isScreenLandscape(getActivity()) && BaseHomeActivity.mInsertion.mDisplay.taboola.tablet_paysage) ||
                        (Utils.isTablet(getActivity()) && !Utils.isScreenLandscape(getActivity()) && BaseHomeActivity.mInsertion.mDisplay.taboola.tablet_portrait) ||
                        (!Utils.isTablet(getActivity()) && BaseHomeActivity.mInsertion.mDisplay.taboola.smartphone))) {
            fetchContent();
        }
    }

    /**
     * Assumes mTaboolaWidget is non-null; fetchTaboola checks that before calling.
     */
    private void fetchContent() {
        mTaboolaWidget.fetchContent();
    }

    /**
     * Marks the article read and sends one screen event whose label is the subtype slug for
     * videos, otherwise the type slug.
     */
    public void setRead() {
        ReadManager.getInstance().setRead(mActivity, mArticle);
        // The "video" subtype takes priority over the type slug; with no subtype video and no
        // type, no screen event is sent.
        if (mArticle != null && "video".equals(mArticle.mSubtype.slug)) {
            Xiti.getInstance(mActivity).sendScreenArticle(mArticle, mArticle.mSubtype.slug, mFromPush);
        } else if (mArticle != null && mArticle.mType != null) {
            Xiti.getInstance(mActivity).sendScreenArticle(mArticle, mArticle.mType.slug, mFromPush);
        }
    }

    /**
     * Binds the push opt-in block for articles whose appetence matches the configured inscription.
     * Yes, No and Later each hide the question container and show their own result container, and
     * all three write flags under keys suffixed with the batch tag. Needs
     * BaseHomeActivity.mInsertion and its push inscription to be set.
     */
    public void setPushInscriptionView(View rootView, final FrameLayout pushContainer) {
        final TextView title = rootView.findViewById(R.id.push_text);
        final TextView yes = rootView.findViewById(R.id.push_button_yes);
        final TextView no = rootView.findViewById(R.id.push_button_no);
        final TextView pushLaterSubscribedText = rootView.findViewById(R.id.push_later_subscribed_text);
        ImageView later = rootView.findViewById(R.id.push_close);
        final ConstraintLayout containerQuestion = rootView.findViewById(R.id.container_question);
        final ConstraintLayout containerSubscribed = rootView.findViewById(R.id.container_subscribed);
        final ConstraintLayout containerNotSubscribed = rootView.findViewById(R.id.container_not_subscribed);
        final ConstraintLayout containerLaterSubscribed = rootView.findViewById(R.id.container_later_subscribed);

        // Same preference file as the font size and notification settings.
        final SharedPreferences prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // The block shows only if the per-tag flag is still true, its default, so answering No or
        // Later hides it on later articles until the flag is set to true again.
        if (mArticle != null && mArticle.mAppetence != null && mArticle.mAppetence.equals(BaseHomeActivity.mInsertion.mPushInscription.appetence) && prefs.getBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true)) {
            // The title wording depends on whether notifications are on, read with a default of
            // true.
            if (prefs.getBoolean("notifications", true)) {
                title.setText(String.format(getActivity().getString(R.string.push_inscription_title_optin), BaseHomeActivity.mInsertion.mPushInscription.title));
            } else {
                title.setText(String.format(getActivity().getString(R.string.push_inscription_title_optout), BaseHomeActivity.mInsertion.mPushInscription.title));
            }
            // The container becomes visible only here; otherwise it keeps the visibility set in
            // the layout.
            pushContainer.setVisibility(View.VISIBLE);
        }

        // Yes: adds the tag to the push_optin collection in Batch and stores the positive answer;
        // the flag stays true.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Xiti.getInstance(getActivity()).sendActionChapters(MODULE_INSCRIPTION, ALERTE + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, "", "oui");
                // save
                Batch.User.editor()
                        .addTag("push_optin", BaseHomeActivity.mInsertion.mPushInscription.batch_tag)
                        .save();
                // Keeps the show flag true and records the answer under a key suffixed with the
                // batch tag.
                prefs.edit().putBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true).putBoolean("push_inscription_answer_ok" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true).apply();
                // With notifications on, the confirmation shows at once; otherwise notifications
                // are switched on in preferences and the settings screen opens so the user can
                // confirm there.
                if (prefs.getBoolean("notifications", true)) {
                    containerQuestion.setVisibility(View.GONE);
                    containerSubscribed.setVisibility(View.VISIBLE);
                    Xiti.getInstance(getActivity()).sendScreenChapters("inscription", null, null, null, "confirmation-inscription;" + BaseArticleFragment.ALERTE + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, mArticle.mType.slug, "elections", BaseHomeActivity.mInsertion.mPushInscription.batch_tag);
                } else {
                    prefs.edit().putBoolean("notifications", true).apply();
                    SettingsActivityKotlin.Companion.displaySettingsActivity(getActivity());
                }
            }
        });

        // No: removes the tag from push_optin in Batch and clears the show flag, so the block no
        // longer appears.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Xiti.getInstance(getActivity()).sendActionChapters(MODULE_INSCRIPTION, ALERTE + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, "", "non");
                // save
                Batch.User.editor()
                        .removeTag("push_optin", BaseHomeActivity.mInsertion.mPushInscription.batch_tag)
                        .save();
                // Records the refusal and sets the show flag false.
                prefs.edit().putBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false).putBoolean("push_inscription_answer_no" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true).apply();
                containerQuestion.setVisibility(View.GONE);
                containerNotSubscribed.setVisibility(View.VISIBLE);
            }
        });

        // Later: hides the block for now and schedules a broadcast to
        // PushInscriptionDelayedReceiver after the configured delay.
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Xiti.getInstance(getActivity()).sendActionChapters(MODULE_INSCRIPTION, ALERTE + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, "", "plus-tard");
                // delay is in minutes: hours times 60, with 48 hours when unset. Example: null
                // gives 60 × 48 = 2880 minutes, and 2880 × 60000 = 172,800,000 ms later the alarm
                // fires.
                long delay = 60L * (BaseHomeActivity.mInsertion.mPushInscription.delay_hours == null ? 48 : BaseHomeActivity.mInsertion.mPushInscription.delay_hours);
                // Without a batch tag nothing is saved or scheduled and the question stays
                // visible.
                if (BaseHomeActivity.mInsertion.mPushInscription.batch_tag != null) {
                    // save
                    prefs.edit().putBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false).putBoolean("push_inscription_answer_later" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, true).apply();
                    AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    Intent serviceIntent = new Intent(getActivity(), PushInscriptionDelayedReceiver.class);
                    serviceIntent.putExtra("batch_tag", BaseHomeActivity.mInsertion.mPushInscription.batch_tag);
                    // Request code 7 with FLAG_UPDATE_CURRENT: a second Later tap updates the same
                    // PendingIntent, so the extras carry the latest tag and the alarm set below
                    // replaces the pending one.
                    PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 7, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // RTC_WAKEUP uses wall-clock time and may wake the device to deliver the
                    // broadcast.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60000 * delay), pi);
                    containerQuestion.setVisibility(View.GONE);
                    containerLaterSubscribed.setVisibility(View.VISIBLE);
                    pushLaterSubscribedText.setText(String.format(mActivity.getString(R.string.push_inscription_later_confirm), BaseHomeActivity.mInsertion.mPushInscription.title));
                }
            }
        });
    }

    /**
     * Cancels the pending Taboola request for this article when the page is hidden, except while
     * an in-read video is full screen; fromPause is not read.
     */
    public void onFragmentHide(boolean fromPause) {
        boolean fromFullscreen = mMelsadexInRead != null && mMelsadexInRead.mFullscreenShown;
        if (!fromFullscreen) {
            // The request is found by the URL built from the article id and URL, so it must match
            // the one used when fetching.
            Parser.cancelRequest(Taboola.getUrlTaboolaGet(mArticle.mId, mArticle.mUrl));
        }
    }

    /**
     * Pauses the in-read player if one was created for this article.
     */
    public void cancelMelsadexVideo() {
        if (mMelsadexInRead != null) {
            mMelsadexInRead.pause();
        }
    }

    /**
     * Resumes the in-read player if one exists.
     */
    public void loadMelsadexVideo() {
        if (mMelsadexInRead != null) {
            mMelsadexInRead.play();
        }
    }


    /**
     * Setup article header
     */
    public void setHeader(View rootView) {
        // Header setup: the YouTube check sets whether tapping the picture does anything. A
        // missing lead video or URL throws NullPointerException, which is logged and leaves
        // isYoutube false.
        Boolean isYoutube = false;
        try {
            isYoutube = mArticle.getLeadVideo().getVideoUrl().contains("youtube");
        } catch (NullPointerException e) {
            Log.e(TAG, "setHeader: null pointer exception: ", e);
        }
        // Failed image loads fall back to the default picture.
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.img_default);
        // Display picture
        if (mArticle != null) {
            final ImageView pictureView = rootView.findViewById(R.id.item_picture);
            // Requests a landscape crop sized to the screen width and the app bar height in
            // pixels, cross-fading it into the header image.
            Glide.with(mActivity).load(mArticle.getLeadImageUrl("paysage", Constant.SCREEN_WIDTH, mActivity.getResources().getDimensionPixelOffset(R.dimen.app_bar_height))).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into(pictureView);
            pictureView.setTag(R.id.key_article, mArticle);
            // The article is stored in the view tag for onPictureItemClick; YouTube lead videos
            // get no click handler.
            if (!isYoutube) {
                pictureView.setOnClickListener(onPictureItemClick);
            }
        }
        // Display picture play
        final ImageView iconView = rootView.findViewById(R.id.item_play);
        // Gallery icon wins over the play icon; the play icon shows for video articles and for any
        // non-YouTube lead video.
        if (mArticle != null && mArticle.isTypeGallery()) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.icon_gallery);
        } else if ((mArticle != null && mArticle.isTypeVideo()) || (mArticle != null && mArticle.getLeadVideo() != null && !isYoutube)) {
            // Only one header video is taken, checked in this order: Brightcove, then Dailymotion,
            // then YouTube.
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.icon_play_white);
            // get url for article with video in header
            if (mArticle.mBody.contains("entete_brightcove")) {
                mHtmlBrightcoveVideo = Utils.setBrightcoveHtmlEntete(mArticleToDisplay.mBody).toString();
                mArticleToDisplay.mBody = Utils.removeVideoFrombody(mArticleToDisplay.mBody, "div[type=entete_brightcove]");
            } else if (mArticle.mBody.contains("entete_dailymotion")) {
                mDailymotionVideo = Utils.setDailymotionEntete(mArticleToDisplay.mBody);
                mArticleToDisplay.mBody = Utils.removeVideoFrombody(mArticleToDisplay.mBody, "div[type=entete_dailymotion]");
            } else if (mArticle.mBody.contains("entete_youtube")) {
                mYoutubeVideo = Utils.setYoutubeEntete(mArticleToDisplay.mBody);
                mArticleToDisplay.mBody = Utils.removeVideoFrombody(mArticleToDisplay.mBody, "div[type=entete_youtube]");
            }
        } else {
            // Hides the play icon for articles that are neither gallery nor video.
            iconView.setVisibility(View.GONE);
        }
        // Display picture legend
        if (mArticle != null) {
            final TextView legendView = rootView.findViewById(R.id.item_legend);
            legendView.setText(mArticle.getLeadImageCaption());
        }
    }


    /**
     * Get author, published at and update date string
     *
     * @param returnStr text inserted before the publication date
     */
    public String getAuthor(String returnStr) {
        // Builds "<by> <name><returnStr><published at> <date>" plus an optional update note.
        // Example with author "X", returnStr ", " and the update on a later day: "<by> X,
        // <published at> <date>, <update at> <update date>".
        StringBuilder authorStr = new StringBuilder(getString(R.string.by) + " ");
        // An empty author string is replaced by the app domain for express-yourself articles and
        // by the source name otherwise; a null author falls through to the branches below.
        if (mArticle != null && "".equals(mArticle.getAuthor())) {
            if (mArticle.isTypeExpressYourself()) {
                authorStr.append(App.getInstance().getValue("app_domain"))
                        .append(returnStr).append(getString(R.string.published_at)).append(" ").append(mArticle.getPublishedDate());
            } else {
                authorStr.append(mArticle.getSourceName()).append(returnStr)
                        .append(getString(R.string.published_at)).append(" ").append(mArticle.getPublishedDate());
            }
        } else if (mArticle != null && mArticle.isTypeBlog()) {
            authorStr.append(mArticle.getAuthor())
                    .append(", sur le blog ").append(mArticle.getBlogName())
                    .append(returnStr).append(getString(R.string.published_at)).append(" ").append(mArticle.getPublishedDate());
        } else if (mArticle != null) {
            authorStr.append(mArticle.getAuthor())
                    .append(returnStr).append(getString(R.string.published_at)).append(" ").append(mArticle.getPublishedDate());
        }
        // Add update date
        if (mArticle != null && !mArticle.isPublishedDayEqualToUpdateDay()) {
            authorStr.append(", ").append(getString(R.string.update_at))
                    .append(" ").append(mArticle.getUpdateDate());
        } else if (mArticle != null && !mArticle.isPublishedHourEqualToUpdateHour()) {
            authorStr.append(", ").append(getString(R.string.update_at_time))
                    .append(" ").append(mArticle.getUpdateTime());
        }
        return authorStr.toString();
    }

    /**
     * Subclass fills the article head (title, section, author) in rootView; onStart calls it after
     * setHeader.
     */
    public abstract void setHead(View rootView);

    /**
     * Display floating button if article is a live
     */
    public void setFloatingButton(View rootView) {
        // Display floating button
        mFab = rootView.findViewById(R.id.article_refresh);
        // The listener is set even for non-live articles; visibility then decides whether it can
        // be tapped. With a null article the visibility is left as set in the layout.
        mFab.setOnClickListener(onLiveRefreshClick);
        if (mArticle != null) {
            mFab.setVisibility(mArticle.isTypeLive() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Takes the toolbar's last ImageButton child as the navigation arrow; the toolbar must have at
     * least one, since mArrowView is used right after the loop.
     */
    public void setArrow(Toolbar toolbar) {
        // Scans every child; if several are ImageButtons, the last one found wins.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);
            // Look for the image button showing the navigation icon
            if (v instanceof ImageButton) {
                mArrowView = (ImageButton) v;
            }
        }
        // Back arrow: pops the back stack when an article dialog tagged "one_article" exists,
        // otherwise closes the activity.
        mArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragmentManager fm = mActivity.getFragmentManager();
                Fragment previousDialog = fm.findFragmentByTag("one_article");
                if (previousDialog != null) {
                    fm.popBackStack();
                } else {
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * Display tool layout and change icon depend of article state
     */
    public void displayToolsBar() {
        // Expects mBookmarkView, mCommentViewIcon and mCommentViewText to be bound already; the
        // bookmark icon reflects the current saved state.
        mBookmarkView.setImageResource(BookmarkManager.getInstance().isExist(mArticle) ? R.drawable.icon_bookmarks_active : R.drawable.icon_bookmarks);
        // Force display comment tool
        int nbComments = 0;
        if (mArticle != null) {
            nbComments = mArticle.getNbComments();
        }
        // Zero comments shows the plain icon; any other count shows the numbered icon.
        mCommentViewIcon.setImageResource(nbComments == 0 ? R.drawable.icon_comments : R.drawable.icon_comments_number);
        if (mArticle != null && mArticle.mCommentsNb != null) {
            // Zero shows an empty label instead of "0"; the text shown is the server string
            // mCommentsNb, not the computed count.
            mCommentViewText.setText(nbComments == 0 ? "" : mArticle.mCommentsNb);
        }
    }

    /**
     * Add comment in list layout and regenerate comment layout
     */
    public void onCommentPosted(String message) {
        // Builds a local comment from the current profile pseudo and the posted text so it shows
        // without reloading the article.
        final Article.Comment newComment = new Article.Comment();
        newComment.name = ProfilManager.getProfil().getPseudo();
        newComment.comment = message;
        // Uses the same date format as server comments so getDate can parse and display it alike.
        newComment.date = Article.FORMAT_DATE_FROM.format(new Date(System.currentTimeMillis()));
        newComment.url = "https://community.news.example/membre/" + newComment.username;
        if (mArticle != null) {
            // The comment is added to mArticle only; mArticleToDisplay is not touched.
            mArticle.addComment(newComment);
        }
        // Rebuilds the comments card from the activity's article_root view so the count and first
        // comment include the new entry.
        setCommentsLayout(mActivity.findViewById(R.id.article_root));
    }

    /**
     * Close video section properly
     */
    public void closeVideoFullScreen() {
        // Leaves full screen through the chrome client, which triggers toggledFullscreen(false)
        // for the UI restore.
        if (mWebChromeClient != null) {
            mWebChromeClient.onHideCustomView();
        }
        // Only on tablets is the article re-rendered here; on phones the full-screen toggle
        // callback already reloads it.
        if (Constant.IS_TABLET) {
            displayWebview();
        }
    }

    /**
     * Set webview layout height
     *
     * @param height layout height in pixels
     */
    public void setWebviewHeight(int height) {
        // Mutates the webview's current layout params and reassigns them so the new height is
        // applied.
        final ViewGroup.LayoutParams lp = mArticleWebview.getLayoutParams();
        lp.height = height;
        mArticleWebview.setLayoutParams(lp);
    }

    /**
     * Subclass sizes the comment card; setCommentsLayout calls it only when comments exist.
     */
    public abstract void setCommentWidth();

    /**
     * Set webview setting and webview client
     */
    public void setWebview(View rootView) {
        // Sets up the article webview: JavaScript, plugins and file access on, a provisional
        // height, link handling, full-screen video support, scroll-driven loading of the in-read
        // video and live pages, and an optional in-read player.
        mArticleWebview = rootView.findViewById(R.id.article_webview);
        mArticleWebview.getSettings().setJavaScriptEnabled(true);
        mArticleWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        mArticleWebview.getSettings().setAllowFileAccess(true);

        // Assign height for webview
        setWebviewHeight(UITools.getPixelDensity(mActivity, 2000));
        // With mFromGroupement, links containing the first collection id close the activity
        // instead of opening; otherwise the id is null and every link opens externally.
        WebviewClient webClient;
        if (mFromGroupement


                && mArticle.mCollections != null && !mArticle.mCollections.isEmpty()) {
            webClient = new WebviewClient(mActivity, mArticle.mCollections.get(0).id);
        } else {
            webClient = new WebviewClient(mActivity, null);
        }
        mArticleWebview.setWebViewClient(webClient);
        // Associate WebChromeClient for video section
        mScrollLayout = (NestedScrollView) rootView.findViewById(R.id.article_scroll);
        // The full-screen container lives in the activity layout, not in rootView, so the activity
        // must contain article_video_fullscreen; it starts hidden.
        final ViewGroup videoLayout = (ViewGroup) mActivity.findViewById(R.id.article_video_fullscreen);
        videoLayout.setVisibility(View.GONE);
        // Inflated without a parent; the chrome client shows it while a full-screen video loads.
        final View loadingView = mActivity.getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The chrome client moves video between the scroll layout and the full-screen container.
        mWebChromeClient = new VideoEnabledWebChromeClient(mScrollLayout, videoLayout, loadingView, mArticleWebview) {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // When loading reaches 100 the provisional 2000 dp height gives way to
                // WRAP_CONTENT, so the webview fits its content.
                if (progress == 100) {
                    setWebviewHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        };
        // Entering full screen saves the scroll position, hides the toolbar, frees rotation on
        // phones and keeps the screen on; leaving undoes each step, restores the scroll and
        // re-renders.
        mWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // The scroll offset must be saved before the layout changes, since the rotation
                // reflows the view.
                if (fullscreen) {
                    // Save current scroller position to switch correctly if user
                    // come back from fullscreen for getting all video duration
                    mWebScrollY = mScrollLayout.getScrollY();
                    // Hide toolbar
                    try {
                        // getSupportActionBar may be null when the theme has no action bar; the
                        // NullPointerException is only logged.
                        mActivity.getSupportActionBar().hide();
                    } catch (NullPointerException e) {
                        Log.e(TAG, "toggledFullscreen: null pointer exception", e);
                    }
                    // Change activity orientation
                    if (!Constant.IS_TABLET) {
                        // On phones the bottom bar is hidden and rotation follows the sensor so
                        // the video can be watched in landscape.
                        mBarLayout.setVisibility(View.GONE);
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                    // Keep screen always alive
                    final WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
                    // FLAG_FULLSCREEN hides the status bar and FLAG_KEEP_SCREEN_ON stops the
                    // screen from sleeping during playback; both are cleared on exit.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    mActivity.getWindow().setAttributes(attrs);
                    // Low-profile mode dims the navigation buttons while the video plays.
                    mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else {
                    // Show toolbar
                    try {
                        // Restores the toolbar; a missing action bar is only logged.
                        mActivity.getSupportActionBar().show();
                    } catch (NullPointerException e) {
                        Log.e(TAG, "toggledFullscreen: null pointer exception", e);
                    }
                    // Change activity orientation
                    if (!Constant.IS_TABLET) {
                        // Phones go back to portrait; tablets never had their orientation changed.
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Disable keep screen always alive
                    final WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
                    // Clearing with AND-NOT removes only these two flags and keeps any other
                    // window flags.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    mActivity.getWindow().setAttributes(attrs);
                    mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    // Replace current scroller position after orientation changing
                    mScrollLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollLayout.scrollTo(0, mWebScrollY);
                        }
                    }, 500);
                    // Re-renders the article after leaving full screen.
                    displayWebview();
                }
                // The host is told in both directions after the UI has changed.
                if (mVideoListener != null) {
                    mVideoListener.onToggleFullscreen(fullscreen);
                }
            }
        });
        // Set after the toggle callback so the first full-screen event already has it.
        mArticleWebview.setWebChromeClient(mWebChromeClient);


        // Kept as a separate object and called through the wrapper below.
        final NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Rect scrollBounds = new Rect();

                v.getHitRect(scrollBounds);
                // getLocalVisibleRect is true once any part of the article webview is on screen;
                // that first moment triggers the in-read load.
                if (mArticleWebview.getLocalVisibleRect(scrollBounds)) {
                    // mMelsadexLoaded makes the in-read load run once per fragment, not on each
                    // scroll event.
                    if (mMelsadexInRead != null && !mMelsadexLoaded) {
                        mMelsadexInRead.loadInRead();
                        mMelsadexLoaded = true;
                    }
                }

                // Every scroll of a live article checks whether the next live page should load.
                if (mArticle.isTypeLive()) {
                    tryLoadNextWebviewLive(scrollY);
                }
            }
        };

        mScrollLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                scrollListener.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });

        // An in-read player is created only when the body contains the substring "tead" and the
        // insertion config allows melsadex on this device; otherwise mMelsadexInRead stays null
        // and all the Melsadex hooks do nothing.
        if (mArticle != null && mArticle.mBody != null && mArticle.mBody.contains("tead")) {
            Insertion.Display display = null;
            if (BaseHomeActivity.mInsertion != null) {
                display = BaseHomeActivity.mInsertion.mDisplay;
            }
            // The player gets the same webview client so it can register its page-finished and URL
            // hooks.
            if (display != null && display.isDisplayable(display.melsadex, mActivity)) {
                mMelsadexInRead = new MelsadexInReadWebview(mActivity, mArticleWebview, webClient);
            }
        }
    }

    /**
     * Appends the next live page as a new WebView when the user nears the end of what is loaded.
     * It stops for good once cutting a page throws IndexOutOfBoundsException; a live refresh
     * reopens it.
     */
    private void tryLoadNextWebviewLive(int scrollY) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen height in pixels, used as the lookahead distance.
        int height = size.y;

        // Loads when scrollY passes the total loaded height minus two screens. Example: article
        // webview 5000 px, extra pages 3000 px, screen 1920 px gives a threshold of 4160, so
        // scrolling to 4200 loads the next page, if no page is still loading.
        if (paginationFinishload && scrollY > mArticleWebview.getHeight() + liveWebviewContainer.getHeight() - (height * 2)) {
            Log.i(TAG, "onScrollChange: LivePagination try new webview live");
            try {
                // Incremented before the cut, so on the last page the counter is one past the
                // final page when the exception stops pagination.
                livePagination++;
                mArticleToDisplay.mBody = Utils.cutLivePagination(livePagination, rawBody);
            } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                Log.i(TAG, "onScrollChange: ", indexOutOfBoundsException);
                // Closing the gate without a webview ends live pagination; only the refresh
                // handler sets it back to true.
                paginationFinishload = false;
                return;
            }
            // Each page gets its own WebView with the same JavaScript, plugin and file settings as
            // the main one.
            WebView wv = new WebView(getActivity());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wv.setLayoutParams(param);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setPluginState(WebSettings.PluginState.ON);
            wv.getSettings().setAllowFileAccess(true);
            // The gate reopens only when this page has loaded, so a fast scroll cannot start
            // several pages at once.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Allows the next scroll check to load the following page.
                    paginationFinishload = true;
                }
            });
            // Built from the same template as the main page, with every header placeholder cleared
            // and the lead hidden.
            String strHtml = HtmlFormat.getInstance(mActivity).mHtml;
            strHtml = replaceArticleInformations(strHtml, true);
            // Only the <article> entries of this page's cut are kept; mArticleToDisplay.mBody now
            // holds page N, not page 1.
            strHtml = cleanLiveInformations(strHtml, Jsoup.parse(mArticleToDisplay.mBody).select("article"));
            // Removes the template's header element so later pages show only the live entries.
            strHtml = cleanCSS(strHtml);
            // Must run after cleanLiveInformations, which inserts the #fontsize# placeholder.
            strHtml = replaceFontSize(strHtml);
            // Closed before loading starts; onPageFinished of this page reopens it.
            paginationFinishload = false;
            // Same base URL as the main webview, so relative paths in the template resolve alike.
            wv.loadDataWithBaseURL(App.getInstance().getValue("url_app"), strHtml, "text/html", "UTF-8", "");
            // Appended at the end of the container, so pages stack in order below the article
            // webview.
            liveWebviewContainer.addView(wv);
        }
    }

    /**
     * Parses the whole page and returns it without any <header> element.
     */
    private String cleanCSS(String strHtml) {
        Document doc = Jsoup.parse(strHtml);
        doc.select("header").remove();
        return doc.outerHtml();
    }

    /**
     * Maps the stored index to a CSS class: 0 gives font-small, 2 gives font-large, and 1 or any
     * other value gives font-medium.
     */
    private String replaceFontSize(String strHtml) {
        // Index 1 is the default when the user never chose a size; FontSizeDialogFragment writes
        // the same key.
        int fontIndex = mActivity.getSharedPreferences("app_prefs", 0).getInt("fontsize", 1);
        String fontSize = "font-medium";

        if (fontIndex == 0) {
            fontSize = "font-small";
        } else if (fontIndex == 2) {
            fontSize = "font-large";
        }
        // replaceAll with a pattern that has no regex metacharacters, so every "#fontsize#" is
        // replaced literally.
        return strHtml.replaceAll("#fontsize#", fontSize);
    }

    /**
     * Live body for pages after the first: each entry's avatar is moved next to its time, wrapped
     * in a live section, without the title and score blocks displayWebview adds to page 1.
     */
    private String cleanLiveInformations(String strHtml, Elements elements) {
        // A page with no <article> element renders as an empty body.
        if (elements.isEmpty()) {
            strHtml = strHtml.replace(BODY, "");
        } else {
            // live body
            StringBuilder bodyLive = new StringBuilder();
            bodyLive.append("<section class='live'>");

            boolean first = true;
            for (Element elementArticle : elements) {
                // Only the first entry of the page gets no_padding_top, since no title block sits
                // above it on these pages.
                if(first) {
                    elementArticle.addClass("no_padding_top");
                    first = false;
                }
                // get image div
                Element elementImg = getFirstElement(elementArticle, "img.exp_compte_avatar");
                // The move happens only when the entry has an avatar, a p.exp_date and a time
                // inside it; otherwise the avatar is removed from its place but not re-added when
                // the p or time is missing.
                if (elementImg != null) {
                    // remove image from date tag
                    elementImg.remove();
                    // add image on left in DOM
                    Element elementTagP = getFirstElement(elementArticle, "p.exp_date");
                    if (elementTagP != null) {
                        Element elementTime = getFirstElement(elementTagP, "time");
                        if (elementTime != null) {
                            elementTime.remove();
                            // appendChild returns the paragraph, so both land inside it in order:
                            // its remaining content, then the avatar, then the time.
                            elementTagP.appendChild(elementImg).appendChild(elementTime);
                        }
                    }
                }
                String articleHtml = elementArticle.outerHtml();
                bodyLive.append(articleHtml);
            }

            bodyLive.append("</section>");
            // The #fontsize# class is filled in later by replaceFontSize.
            strHtml = strHtml.replace(BODY, "<div class='#fontsize#'>" + bodyLive.toString() + "</div>");
        }
        return strHtml;
    }

    /**
     * On tablets, clears the section, colour, title, advice and author placeholders and sets the
     * lead unless hideLead; on phones clears section, title, author and lead but leaves
     * #color-section# and #advice# as they are.
     */
    private String replaceArticleInformations(String strHtml, boolean hideLead) {
        if (Constant.IS_TABLET) {
            strHtml = strHtml.replace("#color-section#", "");
            strHtml = strHtml.replace("#section#", "");
            strHtml = strHtml.replace("#title#", "");
            strHtml = strHtml.replace("#advice#", "");
            strHtml = strHtml.replace("#author#", "");
            // With a null article the #lead# placeholder is left in the page.
            strHtml = mArticle != null ? (strHtml.replace("#lead#", hideLead ? "" : mArticle.mLead)) : strHtml;
        } else { // Remove HTML parameters if has no values
            strHtml = strHtml.replace("#section#", "");
            strHtml = strHtml.replace("#title#", "");
            strHtml = strHtml.replace("#author#", "");
            strHtml = strHtml.replace("#lead#", "");
        }
        return strHtml;
    }

    /**
     * Returns the first match of the CSS selector inside elm, or null when nothing matches.
     */
    private Element getFirstElement(Element elm, String tag) {
        Elements elms = elm.select(tag);
        return elms == null ? null : elms.first();
    }

    /**
     * Build the article HTML and load it in the webview
     */
    public void displayWebview() {
        // Builds the main page from the template: header placeholders, then the body (live section
        // or plain), then font size, then loads it. Called on start, after refresh, font change
        // and full-screen exit.
        String strHtml = HtmlFormat.getInstance(mActivity).mHtml;
        // Blog articles hide the lead on tablets; others show it.
        strHtml = replaceArticleInformations(strHtml, mArticle.isTypeBlog());
        if (mArticle != null && mArticle.isTypeLive()) {

            // A live article is rendered from the <article> entries of the current display body,
            // page 1 unless pagination has since replaced it.
            Elements elements = Jsoup.parse(mArticleToDisplay.mBody).select("article");
            // No entries means an empty body rather than the raw live HTML.
            if (elements.isEmpty()) {
                strHtml = strHtml.replace(BODY, "");
            } else {
                // live body
                StringBuilder bodyLive = new StringBuilder();
                bodyLive.append("<section class='live'>");
                // Add live title container
                bodyLive.append("<div class='live-title'><h5 class='font-bold'>Live</h5></div>");
                // if score match, display scores
                if (mArticle.displayScore()) {

                    // displayScore is expected to guarantee at least two teams; the first is shown
                    // left and the second right.
                    Article.Team team1 = mArticle.mTeams.get(0);
                    Article.Team team2 = mArticle.mTeams.get(1);

                    bodyLive.append("<article>");
                    bodyLive.append("<div class='score_container'>");
                    bodyLive.append(DIV_CLASS_COL);
                    // A flag image is added only when the team has one; name and column are always
                    // added.
                    if (mArticle.hasFlag(team1)) {
                        bodyLive.append("<img src='").append(mArticle.getFlagPath(team1)).append("' class='flag'/>");
                    }
                    bodyLive.append("<h4>").append(team1.name).append("</h4>");
                    bodyLive.append(DIV);
                    bodyLive.append(DIV_CLASS_COL);
                    // Score is rendered as "<team1>-<team2>" in separate spans, e.g. 2-1, followed
                    // by the match status text.
                    bodyLive.append("<p class='score'><span class='score_team_1'>").append(team1.score).append("</span>-<span class='score_team_2'>").append(team2.score).append("</span></p>");
                    bodyLive.append("<p><span class='match_state'>").append(mArticle.getMatchStatus(mActivity)).append("</span></p>");
                    bodyLive.append(DIV);
                    bodyLive.append(DIV_CLASS_COL);
                    if (mArticle.hasFlag(team2)) {
                        bodyLive.append("<img src='").append(mArticle.getFlagPath(team2)).append("' class='flag'/>");
                    }
                    bodyLive.append("<h4>").append(team2.name).append("</h4>");
                    bodyLive.append(DIV);
                    bodyLive.append(DIV);
                    bodyLive.append("</article>");
                }
                // Same avatar move as cleanLiveInformations, but without marking the first entry.
                for (Element elementArticle : elements) {
                    // get image div
                    Element elementImg = getFirstElement(elementArticle, "img.exp_compte_avatar");
                    if (elementImg != null) {
                        // remove image from date tag
                        elementImg.remove();
                        // add image on left in DOM
                        Element elementTagP = getFirstElement(elementArticle, "p.exp_date");
                        if (elementTagP != null) {
                            Element elementTime = getFirstElement(elementTagP, "time");
                            if (elementTime != null) {
                                elementTime.remove();
                                elementTagP.appendChild(elementImg).appendChild(elementTime);
                            }
                        }
                    }
                    String articleHtml = elementArticle.outerHtml();
                    bodyLive.append(articleHtml);
                }
                // Everything is wrapped in the live section and then in a div carrying the
                // #fontsize# placeholder.
                bodyLive.append("</section>");
                strHtml = strHtml.replace(BODY, "<div class='#fontsize#'>" + bodyLive.toString() + "</div>");
            }

        } else if (mArticleToDisplay != null) {
            // Non-live bodies get the no-live class next to the font class; with no display copy
            // the BODY placeholder stays in the page.
            strHtml = strHtml.replace(BODY, "<div class='#fontsize# no-live'>" + mArticleToDisplay.mBody + "</div>");
        }
        // Runs last so both wrappers above get their font class.
        strHtml = replaceFontSize(strHtml);
        // Loads by data with the configured app URL as base so relative resources resolve; the
        // empty last argument is the history URL.
        mArticleWebview.loadDataWithBaseURL(App.getInstance().getValue("url_app"), strHtml, "text/html", "UTF-8", "");
    }

    public void setAppBarLayoutListener(View rootView) {
        collapsingToolbarLayout = rootView.findViewById(R.id.app_bar);
        // Forwards every app bar state change to handleScrollState, which reacts only to
        // COLLAPSED.
        collapsingToolbarLayout.addOnOffsetChangedListener(new AppBarLayoutCollapseListner() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                handleScrollState(state);
            }
        });
    }


    /**
     * Bookmark listener
     */
    public View.OnClickListener onBookmarkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the bookmark: removes it if saved, saves it otherwise; the icon changes only
            // when the manager reports success, and a snackbar reports either outcome.
            final BookmarkManager bm = BookmarkManager.getInstance();
            ImageView bookmarkImageView = (ImageView) v;
            // Article already exist
            if (bm.isExist(mArticle)) {
                // Remove bookmark
                if (bm.removeFavoris(mActivity, mArticle)) {
                    // Icon is reset only after a successful removal, so it keeps matching the
                    // stored state.
                    bookmarkImageView.setImageResource(R.drawable.icon_bookmarks);
                    Snackbar.make(v, R.string.bookmark_removed_ok, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(v, R.string.bookmark_removed_nok, Snackbar.LENGTH_LONG).show();
                }
            } else { // No article
                // Save bookmark
                if (bm.saveFavoris(mActivity, mArticle)) {
                    bookmarkImageView.setImageResource(R.drawable.icon_bookmarks_active);
                    Snackbar.make(v, R.string.bookmark_saved_ok, Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(v, R.string.bookmark_saved_nok, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Open {@link CommentActivity} and send arguments if you are logged
     */
    public void openComments(boolean displayReact) {
        // Opens the comment screen; displayReact asks it to open in reaction mode.
        if (mArticle != null) {
            CommentActivity.displayCommentActivity(mActivity, mArticle, displayReact);
        }
    }

    /**
     * Display article comments
     */
    public void setCommentsLayout(View rootView) {
        // Chooses between the two comment layouts from the article's comment count and binds the
        // count label and the react button of the chosen one.
        mCommentsLayout = rootView.findViewById(R.id.article_comments);
        mNoCommentsLayout = rootView.findViewById(R.id.article_no_comments);
        // A null article counts as zero comments.
        int nbComments = 0;
        if (mArticle != null) {
            nbComments = mArticle.getNbComments();
        }
        final TextView commentNbView;
        final View reactView;
        // Comment disable or no comment
        if (nbComments == 0) {
            // With zero comments only the empty-state layout with its own count and react views is
            // shown.
            mCommentsLayout.setVisibility(View.GONE);
            mNoCommentsLayout.setVisibility(View.VISIBLE);
            commentNbView = mNoCommentsLayout.findViewById(R.id.comment_nb);
            reactView = mNoCommentsLayout.findViewById(R.id.comment_react);
        } else { // Yes comments
            // Display comments layout
            mCommentsLayout.setVisibility(View.VISIBLE);
            mNoCommentsLayout.setVisibility(View.GONE);
            // The subclass sizes the card before it is filled.
            setCommentWidth();

            commentNbView = mCommentsLayout.findViewById(R.id.comment_nb);
            reactView = mCommentsLayout.findViewById(R.id.comment_react_button);

            // The first comment previews the thread; getNbComments above 0 is expected to mean
            // mComments holds at least one entry.
            Article.Comment firstComment = null;
            if (mArticle != null) {
                firstComment = mArticle.mComments.get(0);
            }
            // Set user icon comment
            final ImageView avatarView = mCommentsLayout.findViewById(R.id.card_avatar);
            // Blog comments always use the generic user icon; others load the avatar as a
            // centre-cropped square, falling back to that icon.
            if (mArticle != null && mArticle.isTypeBlog()) {
                avatarView.setImageResource(R.drawable.icon_user);
            } else if (firstComment != null) {
                // The avatar is requested at avatar_size pixels.
                RequestOptions requestOptions = new RequestOptions().error(R.drawable.icon_user).centerCrop();
                Glide.with(mActivity).load(firstComment.avatar.getImage("carre", getResources().getDimensionPixelOffset(R.dimen.avatar_size))).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into(avatarView);
            }
            // Set comment name
            final TextView nameView = mCommentsLayout.findViewById(R.id.card_name);
            if (firstComment != null) {
                nameView.setText(firstComment.name);
            }
            // Set date comment
            final TextView dateView = mCommentsLayout.findViewById(R.id.card_date);
            if (firstComment != null) {
                dateView.setText(firstComment.getDate());
            }
            // Set comment text
            final TextView commentView = mCommentsLayout.findViewById(R.id.card_text);
            if (firstComment != null) {
                // Comment text is HTML, so markup is rendered instead of shown as tags.
                commentView.setText(Html.fromHtml(firstComment.comment));
            }

            // The first comment is stored on the card's touch view under the same key used for
            // articles elsewhere.
            mCommentsLayout.findViewById(R.id.card_touch).setTag(R.id.key_article, firstComment);
            // Open comment card
            final View allCommentsView = mCommentsLayout.findViewById(R.id.allcards_title);
            // Opens the full list without reaction mode.
            allCommentsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComments(false);
                }
            });
            // Display "voir les x autres commentaires"
            allCommentsView.setVisibility(nbComments > 1 ? View.VISIBLE : View.GONE);
        }
        // singular wording for zero or one comment
        commentNbView.setText(String.format(
                getString(nbComments == 0 || nbComments == 1 ? R.string.nb_comment : R.string.nb_comments), mArticle.mCommentsNb));
        // Add reaction button listener
        reactView.setOnClickListener(new View.OnClickListener() {
            // Opens the comment screen in reaction mode from either layout.
            @Override
            public void onClick(View v) {
                openComments(true);
            }
        });
    }

    /**
     * Tool-bar comment button: with no comments, the screen opens in reaction mode so the user can
     * write the first one.
     */
    public View.OnClickListener onCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mArticle.getNbComments() == 0) {
                openComments(true);
            } else {
                openComments(false);
            }
        }
    };

    /**
     * Share listener
     */
    public View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The last argument passed to Utils.share is false.
            Utils.share(mActivity, mArticle.mTitle, mArticle.mLead, mArticle.mUrl, false);
        }
    };

    /**
     * Set Font Size
     */
    public View.OnClickListener onFontSizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getFragmentManager();
            // The listener re-renders the article after the new size is stored; the dialog needs a
            // listener passed through this constructor.
            FontSizeDialogFragment fontFrag = new FontSizeDialogFragment(mActivity, new FontSizeListener() {
                @Override
                public void onFontSizeChoosen() {
                    displayWebview();
                }
            });
            // Shown through the fragment manager under the tag "dialog".
            fontFrag.show(fragmentManager, "dialog");
        }
    };

    /**
     * Set by the scroll listener after the in-read player is loaded so it loads once.
     */
    boolean mMelsadexLoaded = false;

    /**
     * Display other article relative to article
     */
    public abstract void displayRelativeLinks();

    /**
     * Each related-link view must carry an Article.RelatedLinks in its key_article tag; its
     * channel slug and id open the article.
     */
    public View.OnClickListener onRelativeLinksClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Article.RelatedLinks relativeLink = (Article.RelatedLinks) v.getTag(R.id.key_article);
            ArticleActivity.displayArticleActivity(mScrollLayout, mActivity, relativeLink.channel.slug, relativeLink.id);
        }
    };

    /**
     * Header picture tap: galleries open the slideshow when slides are loaded; videos open a
     * custom tab for Dailymotion or the in-app player otherwise.
     */
    public View.OnClickListener onPictureItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in setHeader.
            Article article = (Article) v.getTag(R.id.key_article);
            if (article.isTypeGallery()) {
                // Loaded slides open the gallery and stop here.
                if (article.mSlides != null && !article.mSlides.isEmpty()) {
                    GalleryActivity.displayGalleryActivity(mActivity, article);
                    return;
                }
                // Without slides a snackbar is shown and the video check below still runs.
                Snackbar.make(v, R.string.diapo_not_loaded, Snackbar.LENGTH_LONG).show();
            }
            if (article.isTypeVideo() || article.getLeadVideo() != null) {
                // A Dailymotion URL taken from the body header wins, then a Dailymotion lead
                // video; both open in a browser tab.
                if (mDailymotionVideo != null && !mDailymotionVideo.isEmpty()) {
                    ChromeCustomTabs.launchStandardTab(mActivity, mDailymotionVideo);
                } else if (article.getLeadVideo() != null && article.getLeadVideo().isDailymotion()) {
                    ChromeCustomTabs.launchStandardTab(mActivity, article.getLeadVideo().getVideoUrl());
                } else {
                    // Any other video opens VideoActivity with all three header values; those not
                    // found in setHeader are null.
                    VideoActivity.displayVideoActivity(mActivity, article, mHtmlBrightcoveVideo, mDailymotionVideo, mYoutubeVideo);
                }
            }
        }
    };

    protected void setFont(TextView textView, String font) {
        Typeface typeface;
        // Builds the typeface from the asset path on each call; the path is relative to the assets
        // folder.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), font);
        textView.setTypeface(typeface);
    }

    /**
     * PAYWALL
     **/
    public void setPaywall(View rootView) {
        // Paywall shows only for a premium article when remote config flag and_premium_offers is
        // true and the user is not premium; any exception, such as a missing view, is logged and
        // the body stays uncut.
        try {
            Log.e(TAG, "setPaywall: isPremium: "+Utils.isPremium(getActivity()));
            if (mArticle.isPremium() && App.getRemoteConfig().getBoolean("and_premium_offers") && !Utils.isPremium(getActivity())) {
                // Cuts the display copy, so the later render shows only the free part; mArticle
                // keeps the full body.
                mArticleToDisplay.mBody = Utils.cutBodyForNonPremium(mArticleToDisplay.mBody);
                setPaywallInterface(rootView);
            } else {
                // Non-paywalled articles show the separator in place of the paywall.
                rootView.findViewById(R.id.paywall).setVisibility(View.GONE);
                rootView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "setPaywall: exception: " + e.getMessage());
        }
    }

    public void setPaywallInterface(View rootView) {
        // INVISIBLE rather than GONE keeps the separator's space in the layout.
        rootView.findViewById(R.id.separator).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.paywall).setVisibility(View.VISIBLE);

        setFont((TextView) rootView.findViewById(R.id.paywall_infos_reading), "fonts/Proximanova-regular.ttf");
        setFont((TextView) rootView.findViewById(R.id.paywall_title), "fonts/Proximanova-bold.ttf");
        setFont((TextView) rootView.findViewById(R.id.paywall_subtitle), "fonts/Proximanova-bold.ttf");
        setFont((TextView) rootView.findViewById(R.id.paywall_text_first), "fonts/Proximanova-regular.ttf");
        setFont((TextView) rootView.findViewById(R.id.paywall_text_second), "fonts/Proximanova-regular.ttf");
        setFont((TextView) rootView.findViewById(R.id.paywall_pricing_2), "fonts/Proximanova-semibold.ttf");
        final TextView price = rootView.findViewById(R.id.paywall_pricing_1);
        setFont(price, "fonts/Proximanova-regular.ttf");
        final Button abo = rootView.findViewById(R.id.paywall_button_abo);
        // Subscribe button: logs the subscribe click when the remote config flag is on, then opens
        // the offers screen with entry point ArticleActivity.
        abo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is null-checked here, unlike in setPaywall, because this runs later
                // on a click.
                if (App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_premium_offers")) {
                    Utils.sendAdjustEvent(App.getInstance().getValue("clicked_bloc_abo_subscribe"));
                }
                Intent intent = new Intent(getActivity(), LandingPagerOffers.class);
                intent.putExtra("ANIMATION_TYPE", "ONE_SCREEN");
                intent.putExtra("ENTRY_POINT", ArticleActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // The login button is hidden for connected users; otherwise it opens the login screen with
        // the same extras as the offers screen.
        final Button toLogin = rootView.findViewById(R.id.paywall_button_f);

        if (Utils.isUserConnected(getActivity())) {
            toLogin.setVisibility(View.GONE);
        } else {
            toLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("ANIMATION_TYPE", "ONE_SCREEN");
                    intent.putExtra("ENTRY_POINT", ArticleActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }

        // Price and subscription state are fetched only when the insertion config lists purchase
        // ids.
        if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPurchaseIdList != null) {
            // Ids are collected in config order; only the first returned subscription is shown.
            List<String> idList = new ArrayList<>();
            for (Insertion.PurchaseId purchaseId : BaseHomeActivity.mInsertion.mPurchaseIdList) {
                idList.add(purchaseId.id);
            }
            InAppPurchaseManager.getInstance(getActivity()).
                    getAvailablePurchasesDetails(idList, BillingClient.SkuType.SUBS, new InAppPurchaseManager.SkuDetailsCallback() {
                        @Override
                        public void success(List<SkuDetails> skudetails) {
                            if (skudetails != null && !skudetails.isEmpty()) {
                                final SkuDetails skuDetails = skudetails.get(0);

                                // Checks whether that subscription is already owned before filling
                                // the price.
                                InAppPurchaseManager.getInstance(getActivity()).hasAlreadyPurchase(skuDetails.getSku(), BillingClient.SkuType.SUBS, new hasAlreadyPurchaseListener() {
                                    @Override
                                    public void hasAlreadyPurchase(boolean answer) {
                                        try {
                                            // getString throws IllegalStateException when the
                                            // fragment is no longer attached, which the catch
                                            // below absorbs.
                                            price.setText(getString(R.string.paywall_pricing_1, skuDetails.getPrice()));
                                            // Owned subscriptions change the button label; the
                                            // price is shown in both cases.
                                            if (answer) {
                                                abo.setText(getString(R.string.paywall_button_abo_already_abo));
                                            }
                                        }
                                        catch (IllegalStateException e) {
                                            Log.e(TAG, "hasAlreadyPurchase: ", e);
                                        }
                                    }
                                });

                            }
                        }

                        @Override
                        public void failure(int errorCode) {
                            // On failure the price label keeps its layout text; the error code is
                            // not logged.
                            Log.e(TAG, "setPaywallInterface: failure: ");
                        }
                    });
        }
    }

    /**
     * Launch Groupement content
     */
    public void goToGroupement() {
        // Opened from a groupement, the activity closes to return to it instead of stacking a new
        // one.
        if (mFromGroupement) {
            //don't launch another activity if we come from one
            mActivity.finish();
        } else if (mArticle.mCollections != null && !mArticle.mCollections.isEmpty()) {
            // Builds a minimal Article from the first collection: id, title, lead, channel and,
            // when present, its image.
            Article.Collection groupement = mArticle.mCollections.get(0);
            Article articleGroupement = new Article();
            if(groupement.images != null){
                // The collection image is given media id "0" before being added.
                groupement.images.media_id = "0";
                articleGroupement.mImages.add(groupement.images);
            }
            articleGroupement.mId = groupement.id;
            articleGroupement.mTitle = groupement.title;
            articleGroupement.mLead = groupement.lead;
            articleGroupement.mChannel = groupement.channel;

            Intent groupementIntent = new Intent(getActivity(), GroupementActivity.class);
            Bundle args = new Bundle();
            // Passed under "article_id" with the push flag false.
            args.putParcelable("article_id", articleGroupement);
            args.putBoolean(ARG_PUSH, false);
            groupementIntent.putExtras(args);
            getActivity().startActivity(groupementIntent);
        } else {
            // Without collections the user sees a content-not-loaded snackbar.
            Utils.getSnackbar(mScrollLayout, R.string.content_not_loaded, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Display Ligatus content at the bottom of article
     */
    public abstract boolean displayLigatusContent();

    /**
     * Taboola widget for this article; fetchTaboola does nothing while it is null.
     */
    public TaboolaWidget mTaboolaWidget;

    /**
     * Scroll container of the article; also the anchor view for snackbars and related-article
     * opening.
     */
    private NestedScrollView mScrollLayout;
    /**
     * Scroll offset saved on entering full-screen video and restored 500 ms after leaving it.
     */
    private int mWebScrollY;


    /**
     * Custom WebviewClient which forwards load events to the Melsadex listener
     */
    public static class WebviewClient extends WebViewClient {
        /**
         * Context
         */
        private Activity mContext;
        /**
         * Article groupement id
         */
        private String mGroupementId;
        /**
         * Optional hook set by the in-read player; receives page-finished and URL events before
         * this client acts.
         */
        MelsadexWebviewClientListener mMelsadexListener;

        /**
         * Interface which manage webview content
         */
        public interface MelsadexWebviewClientListener {
            /**
             * Called after each page of the article webview finishes loading.
             */
            void onPageFinished(WebView webView, String url);

            /**
             * Called for every link the webview would open; its return value is not used.
             */
            boolean shouldOverrideUrlLoading(WebView view, String url);
        }

        /**
         * groupementId is the id whose links close the activity; null makes every link open
         * externally.
         */
        WebviewClient(Activity context, String groupementId) {
            mContext = context;
            mGroupementId = groupementId;
        }

        /**
         * Registers the in-read hook; a later call replaces the previous listener.
         */
        public void setMelsadexListener(MelsadexWebviewClientListener listener) {
            mMelsadexListener = listener;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The base behaviour runs before the hook.
            super.onPageFinished(view, url);
            if (mMelsadexListener != null) {
                mMelsadexListener.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The hook only observes the URL; it cannot stop the link handling below.
            if (mMelsadexListener != null) {
                mMelsadexListener.shouldOverrideUrlLoading(view, url);
            }
            if (url != null) {
                // Example: with groupement id "123", a link containing "123" closes the activity,
                // while any other link, or any link when the id is null, is opened through
                // Utils.openLink.
                if (mGroupementId == null || !url.contains(mGroupementId)) {
                    Utils.openLink(mContext, url);
                } else { // if click on groupement, finish activity
                    mContext.finish();
                }
            }
            // Always true, so the webview never navigates away from the article itself; a null URL
            // is ignored.
            return true; //return false to send data to webview ; return true cancel data send to webview
        }
    }

    /**
     * Listener which manage activity close
     */
    public interface CloseListener {
        /**
         * Called from onDetach when the fragment leaves its activity.
         */
        void onClosed();
    }

    /**
     * Interface which manage font size choose
     */
    interface FontSizeListener {
        /**
         * Called after the chosen size is saved, so the listener reads the new value.
         */
        void onFontSizeChoosen();
    }

    /**
     * Dialog which display fontsize
     */
    @SuppressLint("ValidFragment")
    public static class FontSizeDialogFragment extends DialogFragment {

        /**
         * Context
         */
        Context mContext;

        /**
         * Listener
         */
        FontSizeListener mListener;

        /**
         * No-argument constructor lets the system recreate the dialog; such an instance has no
         * context or listener, so a choice is saved but nothing re-renders.
         */
        public FontSizeDialogFragment() {
        }

        /**
         * Holds the listener directly instead of through arguments, which is why the lint warning
         * is suppressed on the class.
         */
        public FontSizeDialogFragment(Context context, FontSizeListener listener) {
            mContext = context;
            mListener = listener;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Highlights the stored size and tags each option with its index so one click listener
            // serves all three.
            View rootView = inflater.inflate(R.layout.font_size, container, false);

            // get selected font size from shared preferences
            int idxFont = getActivity().getSharedPreferences("app_prefs", 0).getInt("fontsize", 1);

            // Indices match replaceFontSize: 0 small, 1 normal (also the default), 2 large.
            ImageView fontSmall = rootView.findViewById(R.id.font_size_small);
            ImageView fontNormal = rootView.findViewById(R.id.font_size_normal);
            ImageView fontLarge = rootView.findViewById(R.id.font_size_large);

            // APPLY IMAGE DEPENDS ON FONT TO CHOOSE
            fontSmall.setImageResource(idxFont == 0 ? R.drawable.font_small : R.drawable.font_small_inactive);
            fontNormal.setImageResource(idxFont == 1 ? R.drawable.font_normal : R.drawable.font_normal_inactive);
            fontLarge.setImageResource(idxFont == 2 ? R.drawable.font_large : R.drawable.font_large_inactive);

            // ADD ID TO VIEW
            fontSmall.setTag(0);
            // Tags are Integer objects read back by onFontIndexClick.
            fontSmall.setOnClickListener(onFontIndexClick);
            fontNormal.setTag(1);
            fontNormal.setOnClickListener(onFontIndexClick);
            fontLarge.setTag(2);
            fontLarge.setOnClickListener(onFontIndexClick);
            return rootView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Keeps the default dialog and only removes its title bar.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // request a window without the title
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        /**
         * Saves the tapped option's index and asks the article to re-render.
         */
        public View.OnClickListener onFontIndexClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first; getActivity still works below because dismiss does not detach
                // the fragment at once.
                dismiss();

                // Parses the tag text, so the tags must hold numbers.
                int idxFont = Integer.valueOf(v.getTag().toString());

                // save font size in Shared Preferences
                SharedPreferences prefs = getActivity().getSharedPreferences("app_prefs", 0);
                // apply writes asynchronously; the listener below reads the in-memory preferences,
                // which already hold the new value.
                prefs.edit().putInt("fontsize", idxFont).apply();

                // reload HTML
                if (mListener != null) {
                    // Null when the dialog was recreated by the system through the empty
                    // constructor.
                    mListener.onFontSizeChoosen();
                }
            }
        };
    }

    /**
     * Interface which manage video action
     */
    public interface VideoListener {

        /**
         * Call when player in video activity go to fullscreen
         */
        void onToggleFullscreen(boolean fullscreen);
    }
}
