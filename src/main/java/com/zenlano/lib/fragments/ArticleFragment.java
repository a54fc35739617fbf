/*
 * Builds the article screen. It holds a header with rubric, title, byline and dates, a collapsing
 * toolbar, and a bar of font, bookmark, comment and share buttons. Below come up to three related
 * links, a comments area, and recommendation and ad content that premium articles skip while
 * premium offers are on. newInstance packs the article and its flags into arguments, and
 * onCreateView inflates the layout and wires each part. onViewCreated then installs the toolbar
 * and its scroll animation, and on the first page it marks the article read and fetches the widget
 * content. Most state, such as mArticle, mActivity and the view fields, is inherited and filled
 * here.
 */
package com.zenlano.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.AppBarLayout.OnOffsetChangedListener;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.managers.ReadManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Connectivity;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.cyratra.android.TaboolaWidget;

import java.util.Locale;

public class ArticleFragment extends BaseArticleFragment {
	
	/** Tag */
	public static final String TAG = ArticleFragment.class.getSimpleName();
	
	/**
	 * Packs the article and three flags under fixed string keys. Any code reading these arguments
	 * must use the same keys.
	 */
	public static ArticleFragment newInstance(Article article, boolean firstPage, boolean push, boolean fromGroupement) {
		ArticleFragment fragment = new ArticleFragment();
		Bundle args = new Bundle();
		args.putParcelable("article", article);
		args.putBoolean("firstpage_displayed", firstPage);
		args.putBoolean("from_push", push);
		args.putBoolean("from_groupement", fromGroupement);
		fragment.setArguments(args);
		return fragment;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout
		rootView = inflater.inflate(R.layout.fragment_article, container, false);
		
		liveWebviewContainer = (LinearLayout) rootView.findViewById(R.id.live_webview_container);
		
		FrameLayout insertionPushInscription = (FrameLayout) rootView.findViewById(R.id.insertion_push_inscription);
		// Hidden by default. It is shown only when a push-inscription insertion exists and is
		// active, nothing is stored yet under its per-article key for that batch_tag, and the
		// general preference for that tag is not true.
		insertionPushInscription.setVisibility(View.GONE);
		SharedPreferences prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		if(BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mPushInscription != null) {
			if(!prefs.contains("push_inscription_article_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag)) {
				if(!prefs.getBoolean("push_inscription_" + BaseHomeActivity.mInsertion.mPushInscription.batch_tag, false)) {
					if(BaseHomeActivity.mInsertion.mPushInscription.active) {
						setPushInscriptionView(rootView, insertionPushInscription);
					}
				}
			}
		}
		
		// The widget is added unless remote config has premium offers on and the article is
		// premium. With no remote config it is always added; otherwise its whole container is
		// hidden.
		if(App.getRemoteConfig() == null || (!App.getRemoteConfig().getBoolean("and_premium_offers") || !mArticle.isPremium())) {
			// Taboola
			LinearLayout tView = (LinearLayout) rootView.findViewById(R.id.taboola_view);
			mTaboolaWidget = new TaboolaWidget(mActivity);
			mTaboolaWidget.setPublisher("TABOOLA_PUBLISHER_ID").setMode("thumbnails-h2")
				.setPageType("article").setPageUrl("news.example")
				.setPlacement("Android Below Article Thumbnails");
			tView.addView(mTaboolaWidget);
		} else {
			LinearLayout taboolaContainer = (LinearLayout) rootView.findViewById(R.id.taboola_container);
			taboolaContainer.setVisibility(View.GONE);
		}

		// Related links
		mRelativeLinksLayout = (LinearLayout) rootView.findViewById(R.id.article_relativelinks);

		setCommentsLayout(rootView);
		
		setFloatingButton(rootView);

		mLigatusWebview = (WebView) rootView.findViewById(R.id.ligatus_webview);

		setAppBarLayoutListener(rootView);

		// Bar
		mBarLayout = (LinearLayout) rootView.findViewById(R.id.bar_layout);
		// mBarLayout must be assigned before this call, because setLayoutBar looks up every button
		// inside it.
		setLayoutBar();

		return rootView;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		// Skips all toolbar setup when the activity is already finishing.
		if(!mActivity.isFinishing()) {
			// Toolbar
			Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
			// getSupportActionBar returns the new toolbar only after this call, so the order of
			// the next lines matters.
			mActivity.setSupportActionBar(toolbar);

			// Sets the Toolbar to act as the ActionBar for this Activity window.
			mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			mActivity.getSupportActionBar().setTitle("");

			CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
			collapsingToolbarLayout.setContentScrimColor(Color.WHITE);
			collapsingToolbarLayout.setCollapsedTitleTextColor(mActivity.getResources().getColor(R.color.colorTextDark));
			// A transparent expanded title hides the collapsing layout's own title. The custom
			// toolbar_title and logo fade in through the offset listener instead.
			collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

			final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
			if(BaseHomeActivity.mChannel != null) {
				toolbarTitle.setText(BaseHomeActivity.mChannel.toUpperCase(Locale.getDefault()));
			}

			final View logoView = toolbar.findViewById(R.id.toolbar_logo);
			// Starts invisible, and the offset listener raises its alpha as the bar collapses.
			logoView.setAlpha(0f);

			// arrow
			setArrow(toolbar);

			// Appbar
			AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
			appBarLayout.addOnOffsetChangedListener(new OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					// Returns early once the fragment has no activity, because the listener can
					// still fire after that.
					if(mActivity == null) {
						return;
					}

					// Alpha is 0 at half the scroll range and 1 when fully collapsed. With a range
					// of 400, max is 200: offset -300 gives (300-200)/200 = 0.5, offset -400 gives
					// 1, and any offset under 200 in size gives a negative value.
					int max = appBarLayout.getTotalScrollRange() >> 1;
					float normalizedVerticalOffset = ((float)(Math.abs(verticalOffset) - max) / (float)max);
					logoView.setAlpha(normalizedVerticalOffset);
					toolbarTitle.setAlpha(normalizedVerticalOffset);
					
					int offset = Math.abs(verticalOffset);
					// Fully collapsed over the white scrim, the arrow is tinted black; fully
					// expanded, it is tinted white. It fades in only if hidden, so repeated
					// offsets at either end don't restart the animation.
					if(offset == appBarLayout.getTotalScrollRange()) {
						mArrowView.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FF000000"), PorterDuff.Mode.SRC_ATOP));
						if(!mArrowView.isShown()) {
							mArrowView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
							mArrowView.setVisibility(View.VISIBLE);
						}
					} else if(offset == 0) {
						mArrowView.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFFFFFFF"), PorterDuff.Mode.SRC_ATOP));
						if(!mArrowView.isShown()) {
							mArrowView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
							mArrowView.setVisibility(View.VISIBLE);
						}
					} else {
						// Between the two ends the arrow fades out once and stays INVISIBLE, so it
						// keeps its space in the toolbar.
						if(mArrowView.isShown()) {
							mArrowView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
							mArrowView.setVisibility(View.INVISIBLE);
						}
					}
				}
			});

			// The flag is cleared before marking the article read and fetching widget content. A
			// second onViewCreated on the same instance therefore repeats neither step.
			if(mFirstPage) {
				mFirstPage = false;

				setRead();
				
				fetchTaboola();
			}
		}
	}
	
	@Override
	public void setCommentWidth() {
		// Nothing to do
	}
	
	/**
	 * Wires each bar button to a handler held by this fragment. It also keeps the bookmark and
	 * comment icon and text views so their state can be updated later.
	 */
	public void setLayoutBar() {
		View fontView = mBarLayout.findViewById(R.id.bar_font);
		fontView.setOnClickListener(onFontSizeClick);

		// Bookmark
		mBookmarkView = (ImageView) mBarLayout.findViewById(R.id.bar_bookmark);
		mBookmarkView.setOnClickListener(onBookmarkClick);

		// Comment Article/Liveblog
		View commentView = mBarLayout.findViewById(R.id.bar_comment);
		commentView.setOnClickListener(onCommentClick);
		mCommentViewIcon = (ImageView) mBarLayout.findViewById(R.id.bar_comment_icon);
		mCommentViewText = (TextView) mBarLayout.findViewById(R.id.bar_comment_text);

		// Share
		View shareView = mBarLayout.findViewById(R.id.bar_share);
		shareView.setOnClickListener(onShareClick);
	}
	
	@Override
	public void displayRelativeLinks() {
		if(mActivity != null) {
			// A null list hides the whole section. An empty list shows the header with no lines.
			if(mArticle.getRelativeLinks() == null) {
				mRelativeLinksLayout.setVisibility(View.GONE);
			} else {
				TextView relativeViewName= (TextView) mRelativeLinksLayout.findViewById(R.id.relativelinks_name);
				LinearLayout relativeViewAccess = (LinearLayout) mRelativeLinksLayout.findViewById(R.id.relativelinks_access);
				
				relativeViewName.setText(mArticle.getCollectionName());
				relativeViewName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The collection name and the access row both open the same place through
						// goToGroupement.
						goToGroupement();
					}
				});
				relativeViewAccess.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						goToGroupement();
					}
				});
				
				ImageView chevron = (ImageView) relativeViewAccess.findViewById(R.id.chevron);
				chevron.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorApp), PorterDuff.Mode.SRC_IN);
				
				mRelativeLinksLayout.setVisibility(View.VISIBLE);
				
				LinearLayout relativeLinksLinear = (LinearLayout) mRelativeLinksLayout.findViewById(R.id.article_relativelinks_layout);
				// Cleared first, so calling this again replaces the lines instead of adding more.
				relativeLinksLinear.removeAllViews();

				// At most 3 related links
				int nbLinks = Math.min(3, mArticle.getRelativeLinks().size());
				// For example, 5 links show the first 3, and 2 links show both.
				for(int i = 0 ; i < nbLinks ; i++) {
					Article.RelatedLinks relativeLink = mArticle.getRelativeLinks().get(i);
					ViewGroup relativeLine = (ViewGroup) View.inflate(mActivity, R.layout.relative_line, null);
					TextView textView = (TextView) relativeLine.findViewById(R.id.item_title);
					textView.setText(relativeLink.title);

					// lu ?
					boolean isRead = ReadManager.getInstance().isRead(relativeLink.id);
					View readView = relativeLine.findViewById(R.id.item_read);
					readView.setVisibility(isRead ? View.VISIBLE : View.GONE);

					// Click
					View touchView = relativeLine.findViewById(R.id.item_touch);
					// The link is stored on the view under key_article, so the shared
					// onRelativeLinksClick handler can tell which link was tapped.
					touchView.setTag(R.id.key_article, relativeLink);
					touchView.setOnClickListener(onRelativeLinksClick);

					LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.bottomMargin = UITools.getPixelDensity(mActivity, 14);
					relativeLinksLinear.addView(relativeLine, lp);
				}
			}
		}
	}
	
	@Override
	public boolean displayLigatusContent() {
		boolean ok = false;
		if(mActivity != null) {
			// Same premium rule as the widget: the content loads unless the article is premium and
			// premium offers are on. With no remote config it loads.
			if(!mArticle.isPremium() || App.getRemoteConfig() == null || !App.getRemoteConfig().getBoolean("and_premium_offers")) {
					// The #idLigatus# and #idJsLigatus# placeholders are filled from app config
					// values before loading.
					String html = mHtmlLigatus.replace("#idLigatus#", App.getInstance().getValue("ligatus_div_id"))
							.replace("#idJsLigatus#", App.getInstance().getValue("ligatus_js_id"));

					if(mLigatusWebview != null) {
						mLigatusWebview.getSettings().setJavaScriptEnabled(true);
						mLigatusWebview.setBackgroundColor(0);

						// Load html && style
						mLigatusWebview.loadDataWithBaseURL(App.getInstance().getValue("url_app"), html, "text/html", "UTF-8", "");
						mLigatusWebview.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view, String url) {
								// The view becomes visible only when a page finishes while the
								// fragment still has its activity and the device is connected.
								super.onPageFinished(mLigatusWebview, url);

								// If not connected can have a message error.
								if(mActivity != null && Connectivity.isConnected(mActivity)) {
									mLigatusWebview.setVisibility(View.VISIBLE);
								}
							}
							
							@Override
							public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
								if(url != null) {
									Utils.openLink(getActivity(), url);
								}
								// Always returns true, so the web view never navigates by itself.
								// A non-null link opens through Utils.openLink instead.
								return true;
							}
						});

						// True means loading has started. The result stays false when there is no
						// activity, the premium rule blocks loading, or the web view is missing.
						ok = true;
					}
			}
		}
		return ok;
	}
	
	@Override
	public void setHead(View rootView) {
		// The font is read from assets on every call and applied to the rubric and the title.
		Typeface myTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Proximanova-semibold.ttf");

		StringBuilder temp = new StringBuilder();
		TextView rubric = (TextView) rootView.findViewById(R.id.article_rubric);
		if(mArticle != null) {
			// Needs at least one topic, because the rubric shows the first topic's name. A null
			// mArticle leaves every header field unset.
			rubric.setText(mArticle.mTopics.get(0).name);
			rubric.setTypeface(myTypeFace);

			TextView title = (TextView) rootView.findViewById(R.id.article_title);
			title.setText(mArticle.mTitle);
			title.setTypeface(myTypeFace);

			TextView by = (TextView) rootView.findViewById(R.id.article_by);
			temp.setLength(0);
			temp.append("Par ");
			// With several authors the names are joined by commas, e.g. authors A and B give "Par
			// A, B". One author gives just that name. With no author the first source is used, so
			// at least one source must exist.
			if(mArticle.mAuthors.size() > 1) {
				boolean first = true;
				for(Article.Author author : mArticle.mAuthors) {
					if(!first) {
						temp.append(", ");
					}
					temp.append(author.name);
					first = false;
				}
			} else if(mArticle.mAuthors.size() == 1) {
				temp.append(mArticle.mAuthors.get(0).name);
			} else {
				temp.append(mArticle.mSources.get(0).name);
			}
			by.setText(temp.toString());

			TextView at = (TextView) rootView.findViewById(R.id.article_published_on);
			temp.setLength(0);
			temp.append("Publié le ");
			temp.append(mArticle.getPublishedDate());
			// The update date is appended unless getUpdateDate returns an empty string.
			if(!"".equals(mArticle.getUpdateDate())) {
				temp.append(", mise à jour le ");
				temp.append(mArticle.getUpdateDate());
			}
			at.setText(temp.toString());

			TextView chapo = (TextView) rootView.findViewById(R.id.article_chapo);
		    temp.setLength(0);
		    // Blog-type articles show an empty lead.
		    temp.append(mArticle.isTypeBlog() ? "" : mArticle.mLead);
			chapo.setText(temp.toString());
		}
	}
}
