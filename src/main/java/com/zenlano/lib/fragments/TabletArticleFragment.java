/*
 * Builds the tablet layout of an article page on top of BaseArticleFragment. onCreateView inflates
 * the page and decides whether the recommendation widget and the push sign-up insert appear.
 * onViewCreated wires up the collapsing toolbar: its arrow, bookmark, comment and share icons fade
 * out while the app bar is between states, and fade back in white when it is fully expanded or
 * black when it is fully collapsed. The overridden hooks fill the header, comment card,
 * related-links grid and ad webview from mArticle, and onOrientationChanged reruns the ones that
 * depend on the layout.
 */
package com.zenlano.lib.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.managers.BookmarkManager;
import com.zenlano.lib.managers.ReadManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Connectivity;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.cyratra.android.TaboolaWidget;

import java.util.Locale;

/**
 * Tablet variant of the article page; the fields it uses but does not declare (mArticle,
 * mActivity, rootView, mArrowView, mBookmarkView and others) are shared with BaseArticleFragment.
 */
public class TabletArticleFragment extends BaseArticleFragment {
    public static final String TAG = TabletArticleFragment.class.getSimpleName();


    /**
     * Card holding the article header; onOrientationChanged resets its side margins, so it must be
     * assigned in onViewCreated before any orientation change.
     */
    View mCardView;
    /**
     * Article body container whose left and right padding is reapplied on rotation.
     */
    View mContentView;
    /**
     * Share icon in the toolbar; it is recoloured by both initToolViews and the app bar offset
     * listener.
     */
    ImageView mShareView;


    /**
     * Factory that stores the article and its three display flags in the arguments Bundle, so
     * Android can restore them when it recreates the fragment.
     */
    public static TabletArticleFragment newInstance(Article article, boolean firstPageDisplayed, boolean fromPush, boolean fromGroupement) {
        TabletArticleFragment articleFragment = new TabletArticleFragment();
        Bundle b = new Bundle();
        b.putParcelable("article", article);
        b.putBoolean("firstpage_displayed", firstPageDisplayed);
        b.putBoolean("from_push", fromPush);
        b.putBoolean("from_groupement", fromGroupement);
        articleFragment.setArguments(b);
        return articleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, because the fragment
        // manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_article, container, false);
        liveWebviewContainer = (LinearLayout) rootView.findViewById(R.id.live_webview_container);
        // Premium articles hide the recommendation container only when the remote config exists
        // and its "and_premium_offers" flag is true; in every other case a new widget is built and
        // appended. mArticle is read here, so it must already be set when the view is created.
        if (App.getRemoteConfig() != null && App.getRemoteConfig().getBoolean("and_premium_offers") && mArticle.isPremium()) {
            LinearLayout mTaboolaWidgetContainer = (LinearLayout) rootView.findViewById(R.id.taboola_container);
            mTaboolaWidgetContainer.setVisibility(View.GONE);
        } else {
            LinearLayout mTaboolaWidgetLayout = (LinearLayout) rootView.findViewById(R.id.taboola_view);
            mTaboolaWidget = new TaboolaWidget(mActivity);
            mTaboolaWidget.setPublisher("lexpress-network")
                    .setMode("thumbnails-a-tablet2")
                    .setPageType("article")
                    .setPageUrl("lentreprise.lexpress.fr")
                    .setPlacement("Android Below Article Thumbnails"); // widget name

            mTaboolaWidgetLayout.addView(mTaboolaWidget);
        }
        // The push sign-up insert starts hidden and is only filled in by setPushInscriptionView
        // when every condition below holds.
        FrameLayout pushInscription = (FrameLayout) rootView.findViewById(R.id.insertion_push_inscription);
        pushInscription.setVisibility(View.GONE);

        SharedPreferences prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Requires an active push inscription, no stored "push_inscription_article_<tag>" key, and
        // a "push_inscription_<tag>" flag that is false or absent. Once either preference is
        // written for the current batch tag, the insert stays hidden for later articles.
        if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPushInscription != null && !prefs.contains("push_inscription_article_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag) && !prefs.getBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false) && BaseHomeActivity.mInsertion.mPushInscription.active) {
            setPushInscriptionView(rootView, pushInscription);
        }

        mRelativeLinksLayout = (LinearLayout) rootView.findViewById(R.id.article_relativelinks);
        setCommentsLayout(rootView);
        setFloatingButton(rootView);
        // The ad webview is only looked up here; it is configured and loaded later in
        // displayLigatusContent.
        mLigatusWebview = (WebView) rootView.findViewById(R.id.ligatus_webview);
        setAppBarLayoutListener(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skips all toolbar setup and the first-page read marking when the hosting activity is
        // already finishing.
        if (mActivity.isFinishing()) return;

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.logo_square);
        mActivity.setSupportActionBar(toolbar);
        try {
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e(TAG, "onViewCreated: null pointer exception", e);
        }
        // The title is cleared because the channel name is shown in the custom toolbar_title view
        // instead.
        mActivity.getSupportActionBar().setTitle("");

        CollapsingToolbarLayout collapsingToolBar = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        collapsingToolBar.setContentScrimColor(Color.WHITE);
        collapsingToolBar.setCollapsedTitleTextColor(mActivity.getResources().getColor(R.color.colorTextDark));
        // A transparent expanded title keeps the collapsing layout's own title hidden while the
        // bar is open.
        collapsingToolBar.setExpandedTitleColor(Color.TRANSPARENT);

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (BaseHomeActivity.mChannel != null) {
            toolbarTitle.setText(BaseHomeActivity.mChannel.toUpperCase(Locale.getDefault()));
        }
        final View logoView = Utils.getToolbarLogoIcon(toolbar);
        // The logo starts fully transparent and only becomes visible through the offset listener
        // as the bar collapses.
        logoView.setAlpha(0f);

        setArrow(toolbar);

        mBookmarkView = (ImageView) toolbar.findViewById(R.id.toolbar_bookmark);
        mBookmarkView.setOnClickListener(onBookmarkClick);

        final View commentView = toolbar.findViewById(R.id.toolbar_comment);
        commentView.setOnClickListener(onCommentClick);
        mCommentViewIcon = (ImageView) commentView.findViewById(R.id.toolbar_comment_icon);
        mCommentViewText = (TextView) commentView.findViewById(R.id.toolbar_comment_text);

        mShareView = (ImageView) toolbar.findViewById(R.id.toolbar_share);
        mShareView.setOnClickListener(onShareClick);

        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // maxScroll is half the total scroll range, so the fade begins at mid-collapse.
                // With a 400 px range, maxScroll is 200: an offset of -200 gives alpha 0, -300
                // gives 0.5 and -400 gives 1. Offsets above the midpoint give negative values.
                int maxScroll = appBarLayout.getTotalScrollRange() >> 1;
                float percentage = (float) (Math.abs(verticalOffset) - maxScroll) / (float) maxScroll;
                logoView.setAlpha(percentage);
                toolbarTitle.setAlpha(percentage);

                int offset = Math.abs(verticalOffset);

                // Only the two resting positions show the icons: fully collapsed uses black on the
                // white scrim, fully expanded uses white over the header image, and every position
                // in between hides them.
                if (offset == appBarLayout.getTotalScrollRange()) {
                    showToolView(mArrowView, Color.BLACK);
                    // A bookmarked article passes TRANSPARENT, so showToolView leaves that icon's
                    // current tint untouched instead of recolouring it.
                    showToolView(mBookmarkView, BookmarkManager.getInstance().isExist(mArticle) ? Color.TRANSPARENT : Color.BLACK);
                    showToolView(commentView, Color.TRANSPARENT);
                    showToolView(mShareView, Color.BLACK);

                    mArrowView.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FF000000"), PorterDuff.Mode.SRC_ATOP));
                    // The plain comment icon is swapped for a light or dark variant only when
                    // there are no comments; with comments, the numbered icon set in initToolViews
                    // is kept.
                    if (mArticle.getNbComments() == 0) {
                        mCommentViewIcon.setImageResource(R.drawable.icon_comments);
                    }
                } else if (offset == 0) {
                    showToolView(mArrowView, Color.WHITE);
                    showToolView(mBookmarkView, BookmarkManager.getInstance().isExist(mArticle) ? Color.TRANSPARENT : Color.WHITE);
                    showToolView(commentView, Color.TRANSPARENT);
                    showToolView(mShareView, Color.WHITE);

                    mArrowView.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFFFFFFF"), PorterDuff.Mode.SRC_ATOP));
                    if (mArticle.getNbComments() == 0) {
                        mCommentViewIcon.setImageResource(R.drawable.icon_comments_white);
                    }
                } else {
                    hideToolView(mArrowView);
                    hideToolView(mBookmarkView);
                    hideToolView(commentView);
                    hideToolView(mShareView);
                }
            }
        });
        mCardView = view.findViewById(R.id.item_card_info);
        mContentView = view.findViewById(R.id.article_linear_content);
        // mFirstPage is cleared before use, so setRead and fetchTaboola run at most once per
        // instance, even if the view is created again.
        if (mFirstPage) {
            mFirstPage = false;
            setRead();
            fetchTaboola();
        }
    }

    /**
     * Does nothing while a fullscreen video is playing, so rotating then does not rebuild the page
     * under the video.
     */
    public void onOrientationChanged() {
        if (mWebChromeClient == null || !mWebChromeClient.isVideoFullscreen()) {
            if (mMelsadexInRead != null) {
                // Any pending load of mMelsadexInRead is cancelled before the webview is displayed
                // again below.
                mMelsadexInRead.cancelLoad();
            }
            setCommentWidth();
            int paddingLeftRight = mActivity.getResources().getDimensionPixelOffset(R.dimen.detail_article_padding);
            // The cast assumes the card's parent is a RelativeLayout; margins and padding use the
            // same dimension so that card and body stay aligned.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
            lp.leftMargin = paddingLeftRight;
            lp.rightMargin = paddingLeftRight;
            mCardView.setLayoutParams(lp);
            mContentView.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
            displayWebview();
            displayRelativeLinks();
        }
    }

    /**
     * Acts only when the view is not currently shown, so repeated offset callbacks at a resting
     * position do not restart the fade. Color.TRANSPARENT means "keep the existing tint", and
     * tints are applied only to ImageViews.
     */
    private void showToolView(View v, int colorToApply) {
        if (mActivity != null && !v.isShown()) {
            // When mActivity is null the view stays hidden, because no animation can be loaded.
            v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
            v.setVisibility(View.VISIBLE);
            if (v instanceof ImageView && colorToApply != Color.TRANSPARENT) {
                ((ImageView) v).setColorFilter(new PorterDuffColorFilter(colorToApply, PorterDuff.Mode.SRC_ATOP));
            }
        }
    }


    /**
     * INVISIBLE rather than GONE keeps each icon's space in the toolbar, so the icons do not shift
     * while fading.
     */
    private void hideToolView(View v) {
        if (v.isShown()) {
            v.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the toolbar icons to their expanded-state look: white tints, and a white or numbered
     * comment icon depending on the comment count. Bookmarked articles keep their own bookmark
     * tint.
     */
    private void initToolViews() {
        mArrowView.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        if (!BookmarkManager.getInstance().isExist(mArticle)) {
            mBookmarkView.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        }
        if (mArticle.getNbComments() == 0) {
            mCommentViewIcon.setImageResource(R.drawable.icon_comments_white);
        } else {
            mCommentViewIcon.setImageResource(R.drawable.icon_comments_number);
        }
        mShareView.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public void onFragmentShown(boolean fromSwipe) {
        super.onFragmentShown(fromSwipe);
        // Runs each time the page becomes visible, so icons tinted black on a previously collapsed
        // page start white again.
        initToolViews();
    }


    @Override
    public void setHead(View v) {
        TextView section = (TextView) v.findViewById(R.id.item_section);
        // Section text uses a dedicated colour for Express Yourself articles and the app colour
        // otherwise.
        section.setTextColor(getResources().getColor(mArticle.isTypeExpressYourself() ? R.color.colorExpressYourself : R.color.colorApp));
        section.setText(mArticle.getTopicName());

        TextView title = (TextView) v.findViewById(R.id.item_title);
        title.setText(mArticle.mTitle);

        TextView advice = (TextView) v.findViewById(R.id.item_advice);
        // The advice line appears only when the article carries stock exchange data, and then
        // takes both its wording and its colour from that data.
        if (mArticle.getStockExchanges() == null) {
            advice.setVisibility(View.GONE);
        } else {
            advice.setVisibility(View.VISIBLE);
            advice.setText(mArticle.getStockExchanges().getAdviceWording(mActivity));
            advice.setTextColor(mArticle.getStockExchanges().getAdviceColor());
        }

        TextView author = (TextView) v.findViewById(R.id.item_author);
        // The author text is built with a newline argument, so this layout shows author details on
        // separate lines.
        author.setText(getAuthor("\n"));

        View fontSize = v.findViewById(R.id.item_fontsize);
        fontSize.setOnClickListener(onFontSizeClick);
    }


    @Override
    public void setCommentWidth() {
        // change width of the comments card
        View commentCard = mCommentsLayout.findViewById(R.id.comment_card);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commentCard.getLayoutParams();
        // In landscape the card takes Constant.SCREEN_HEIGHT as its width. In portrait it is the
        // screen width minus the article padding twice (<<1): a width of 800 with padding 32 gives
        // 736.
        if (Utils.isScreenLandscape(getActivity())) {
            lp.width = Constant.SCREEN_HEIGHT;
        } else {
            lp.width = Constant.SCREEN_WIDTH - (mActivity.getResources().getDimensionPixelOffset(R.dimen.detail_article_padding) << 1);
        }
        commentCard.setLayoutParams(lp);
    }

    @Override
    public void displayRelativeLinks() {
        // Without related links the whole block is hidden and the grid is left as it was.
        if (mArticle.getRelativeLinks() == null) {
            mRelativeLinksLayout.setVisibility(View.GONE);
        } else {
            TextView name = (TextView) mRelativeLinksLayout.findViewById(R.id.relativelinks_name);
            LinearLayout access = (LinearLayout) mRelativeLinksLayout.findViewById(R.id.relativelinks_access);
            name.setText(mArticle.getCollectionName());
            // Tapping either the collection name or the access row opens the same collection via
            // goToGroupement.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToGroupement();
                }
            });
            access.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToGroupement();
                }
            });

            ImageView chevron = (ImageView) access.findViewById(R.id.chevron);
            chevron.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorApp), PorterDuff.Mode.SRC_IN);

            mRelativeLinksLayout.setVisibility(View.VISIBLE);

            LinearLayout relativeLinksLinear = (LinearLayout) mRelativeLinksLayout.findViewById(R.id.article_relativelinks_layout);
            // Previous rows are removed first, because this method runs again on every orientation
            // change.
            relativeLinksLinear.removeAllViews();
            // At most three links are shown, three per row in landscape and two in portrait.
            // Rounding the line count up means 3 links in portrait give 3/2 = 1 plus one for the
            // remainder, so 2 rows of two and one; in landscape the same 3 links fill one row.
            int nbArticlePerLine = Utils.isScreenLandscape(getActivity()) ? 3 : 2;
            int nbRelativeDisplayed = Math.min(3, mArticle.getRelativeLinks().size());
            int nbLine = nbRelativeDisplayed / nbArticlePerLine;
            if (nbRelativeDisplayed % nbArticlePerLine != 0) {
                nbLine++;
            }
            int relativeTotalCount = 0;
            int relativeIndex = 0;
            for (int i = 0; i < nbLine; i++) {
                ViewGroup viewGroup = (ViewGroup) View.inflate(mActivity, R.layout.relative_line, null);
                for (int j = 0; j < nbArticlePerLine; j++) {
                    // The inner loop stops at the shown count, or when the row layout has fewer
                    // children than nbArticlePerLine. Unused children keep whatever visibility
                    // relative_line gives them.
                    if (relativeTotalCount < nbRelativeDisplayed && relativeIndex < mArticle.getRelativeLinks().size()) {
                        Article.RelatedLinks relativeLinks = mArticle.getRelativeLinks().get(relativeIndex);
                        relativeIndex++;
                        View v = viewGroup.getChildAt(j);
                        if (v != null) {
                            v.setVisibility(View.VISIBLE);
                            TextView title = (TextView) v.findViewById(R.id.item_title);
                            title.setText(relativeLinks.title);
                            // The read marker is shown only for links whose id ReadManager reports
                            // as already read.
                            boolean isRead = ReadManager.getInstance().isRead(relativeLinks.id);
                            View uneye = v.findViewById(R.id.item_read);
                            uneye.setVisibility(isRead ? View.VISIBLE : View.GONE);
                            // From Lollipop on, the tag and click go to the inner item_touch view;
                            // earlier versions attach them to the whole cell. Either way
                            // onRelativeLinksClick finds the link under R.id.key_article.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                View buttonRelatedLinks = v.findViewById(R.id.item_touch);
                                buttonRelatedLinks.setTag(R.id.key_article, relativeLinks);
                                buttonRelatedLinks.setOnClickListener(onRelativeLinksClick);
                            } else {
                                v.setTag(R.id.key_article, relativeLinks);
                                v.setOnClickListener(onRelativeLinksClick);
                            }
                            relativeTotalCount++;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }

                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each row gets a 14-unit bottom margin, converted to pixels for the current
                // density.
                lp.bottomMargin = UITools.getPixelDensity(mActivity, 14);
                relativeLinksLinear.addView(viewGroup, lp);
            }
        }
    }

    @Override
    public boolean displayLigatusContent() {
        boolean res = false;
        // Ads load only for non-premium articles, or for any article when the premium-offers flag
        // is off. The method returns true only if that holds, the activity is present and the
        // webview exists.
        if (mActivity != null && (!mArticle.isPremium() || (!App.getRemoteConfig().getBoolean("and_premium_offers")))) {
            // The placeholders in the HTML template are replaced with the tablet-specific div and
            // script ids from the app's values.
            String html = mHtmlLigatus
                    .replace("#idLigatus#", App.getInstance().getValue("ligatus_div_id_tablet"))
                    .replace("#idJsLigatus#", App.getInstance().getValue("ligatus_js_id_tablet"));

            if (mLigatusWebview != null) {
                mLigatusWebview.getSettings().setJavaScriptEnabled(true);
                mLigatusWebview.setBackgroundColor(Color.TRANSPARENT);
                // Loading with the app's URL as base resolves relative script paths in the
                // template against it.
                mLigatusWebview.loadDataWithBaseURL(App.getInstance().getValue("url_app"), html, "text/html", "UTF-8", "");
                mLigatusWebview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(mLigatusWebview, url);
                        if (mActivity != null) {
                            // The webview becomes visible only after its page finishes and only
                            // while a connection is present, so an offline load stays hidden.
                            if (Connectivity.isConnected(mActivity)) {
                                mLigatusWebview.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every link the ad page tries to open is handed to Utils.openLink and the
                        // webview never navigates itself; a null URL is simply ignored.
                        if (url != null) {
                            Utils.openLink(getActivity(), url);
                        }
                        return true;
                    }
                });
                res = true;
            }
        }
        return res;
    }
}
