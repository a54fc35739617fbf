/*
 * Sets up the collapsing header of a groupement article screen: it loads the lead image, sets the
 * title, toolbar logo and arrow, then reacts to app-bar scrolling. newInstance packs the article
 * and two flags into the arguments, which BaseGroupementFragment reads. onViewCreated wires the
 * toolbar into the activity and registers an offset listener. The listener fades the logo and
 * toolbar title in during the second half of the collapse, and tints or hides the arrow view
 * depending on whether the bar is fully collapsed, fully expanded or in between.
 */
package com.zenlano.lib.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.util.Locale;

/**
 * This Fragment displays a Groupement object.
 */

public class GroupementFragment extends BaseGroupementFragment implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Tag name derived from the class, so it follows renames.
	 */
	public static final String TAG = GroupementFragment.class.getSimpleName();

	/**
	 * Stores the article plus the from_push and firstpage_displayed flags; the base fragment reads
	 * them back after recreation.
	 */
	public static GroupementFragment newInstance(Article groupement, boolean fromPush, boolean isFirstpage)
	{
		GroupementFragment fragment = new GroupementFragment();
		Bundle args = new Bundle();
		args.putParcelable("article", groupement);
		args.putBoolean("from_push", fromPush);
		args.putBoolean("firstpage_displayed", isFirstpage);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onViewCreated(final View rootView, Bundle savedInstanceState)
	{
		// Skips all setup while the activity is finishing, since the view-casting and Glide calls
		// below need a live activity.
		if (mActivity.isFinishing()) return;

		// HANDLE TOOLBAR
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setLogo(R.drawable.logo_square);

		((AppCompatActivity) mActivity).setSupportActionBar(toolbar);
		((AppCompatActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) mActivity).getSupportActionBar().setTitle("");

		CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
		collapsingToolbarLayout.setContentScrimColor(Color.WHITE);
		collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(getActivity(), R.color.colorTextDark));
		// The transparent expanded title and white scrim show the image while expanded and a plain
		// white bar once collapsed.
		collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

		RequestOptions requestOptions = new RequestOptions().error(R.drawable.img_default);
		// HANDLE BACKGROUND IMAGE
		ImageView groupement_picture = (ImageView) rootView.findViewById(R.id.item_picture);
		// Requests a landscape lead image sized to the screen width and the app bar height;
		// img_default is shown if it fails.
		Glide.with(mActivity)
				.load(mGroupement.getLeadImageUrl("paysage", Constant.SCREEN_WIDTH, mActivity.getResources().getDimensionPixelOffset(R.dimen.app_bar_height)))
				.apply(requestOptions)
				.transition(new DrawableTransitionOptions().crossFade())
				.into(groupement_picture);

		// SETUP TOOLBAR LOGO AND TITLE
		final View logoView = Utils.getToolbarLogoIcon(toolbar);
		// The logo starts invisible; the offset listener raises its alpha as the bar collapses.
		logoView.setAlpha(0);
		logoView.setPadding(0, 0, UITools.getPixelDensity(mActivity, 10), 0);

		setArrow(toolbar);

		// SETUP TITLE
		TextView title = (TextView) rootView.findViewById(R.id.item_legend);
		title.setText(mGroupement.mTitle);

		final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		// Upper-cased with the device's default locale.
		toolbarTitle.setText(mGroupement.mTitle.toUpperCase(Locale.getDefault()));

		AppBarLayout appbar = (AppBarLayout) rootView.findViewById(R.id.app_bar);
		appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
		{
			@Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
			{
				if (mActivity != null)
				{
					// Half of the total scroll range is where the fade starts. The resulting alpha
					// is (|offset| - half) / half, which stays below zero through the first half
					// and reaches 1 at full collapse. For example, a range of 400 and an offset of
					// -300 give (300 - 200) / 200 = 0.5.
					int absMax = appBarLayout.getTotalScrollRange() >> 1;
					int toolbarVal = Math.abs(verticalOffset) - absMax;
					float alpha = (float) toolbarVal / absMax;
					logoView.setAlpha(alpha);
					toolbarTitle.setAlpha(alpha);

					final int offset = Math.abs(verticalOffset);
					// At full collapse the arrow is tinted black to stand out on the white scrim.
					if (offset == appBarLayout.getTotalScrollRange())
					{
						mArrowView.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FF000000"), PorterDuff.Mode.SRC_ATOP));

						if (!mArrowView.isShown())
						{
							mArrowView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
							mArrowView.setVisibility(View.VISIBLE);
						}
					}
					else if (offset == 0)
					{
						// When fully expanded, the arrow is tinted white to show over the image.
						mArrowView.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFFFFFFF"), PorterDuff.Mode.SRC_ATOP));

						// The fade-in runs only when the arrow is hidden, so repeated offset
						// callbacks at the same edge don't restart the animation.
						if (!mArrowView.isShown())
						{
							mArrowView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
							mArrowView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// In any intermediate position the arrow fades out and becomes INVISIBLE,
						// which keeps its layout space.
						if (mArrowView.isShown())
						{
							mArrowView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
							mArrowView.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});
	}
}
