/*
 * Builds a tablet screen for a grouping of articles. It sets up a collapsing toolbar over a
 * landscape lead image loaded with Glide, and shows the grouping title and a lead text that
 * expands and collapses on tap. An app bar offset listener fades the toolbar logo and title in
 * during the second half of the collapse. The same listener shows the back arrow black when the
 * bar is fully collapsed, white when fully expanded, and hides it in between. On orientation
 * change it re-applies paddings and margins and rebuilds the adapter with the articles already
 * shown, and on resume it sends a screen hit through Xiti. It relies on the inherited fields
 * mActivity, mGroupement, mArrowView and mRecycleAdapter.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TabletGroupementFragment extends BaseGroupementFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = TabletGroupementFragment.class.getSimpleName();


    private TextView chapoView = null;
    private ImageView expandCollapseTitleArrow = null;

    private View mCardView;
    private View mRelativeViewTitle;


    /**
     * Use this factory method to create a new instance of the fragment using the provided parameters.
     *
     * @return A new instance of fragment TabletGroupementFragment.
     */
    public static TabletGroupementFragment newInstance(Article article, boolean bPush, boolean displayFirstPage) {
        // Arguments go in a Bundle so the framework can restore them if it recreates the fragment;
        // the keys must match whatever reads them back.
        TabletGroupementFragment fragment = new TabletGroupementFragment();
        Bundle args = new Bundle();
        args.putParcelable("article", article);
        args.putBoolean("from_push", bPush);
        args.putBoolean("firstpage_displayed", displayFirstPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // When the activity is already finishing, no view setup or listener registration is done
        // at all.
        if (!mActivity.isFinishing()) {

            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            toolbar.setLogo(R.drawable.logo_square);
            ((AppCompatActivity) mActivity).setSupportActionBar(toolbar);
            ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) mActivity).getSupportActionBar().setTitle("");


            final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
            collapsingToolbar.setContentScrimColor(Color.WHITE);
            collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(getActivity(), R.color.colorTextDark));
            // The expanded title is transparent and the support action bar title is empty, so the
            // visible title text comes from the separate toolbar_title view.
            collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);

            RequestOptions requestOptions = new RequestOptions().error(R.drawable.img_default);

            // Prepare the leader picture (landscape)...
            ImageView pictureView = (ImageView) view.findViewById(R.id.item_picture);
            // The requested image size is the screen width by the app bar height; when loading
            // fails, img_default is shown instead, and a successful load cross-fades in.
            Glide.with(mActivity)
                    .load(mGroupement.getLeadImageUrl("paysage", Constant.SCREEN_WIDTH, mActivity.getResources().getDimensionPixelOffset(R.dimen.app_bar_height)))
                    .apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(pictureView);

            // Prepare the toolbar...
            final View logoView = Utils.getToolbarLogoIcon(toolbar);
            // The logo starts fully transparent; only the offset listener below raises its alpha
            // as the bar collapses.
            logoView.setAlpha(0f);
            logoView.setPadding(0, 0, UITools.getPixelDensity(mActivity, 10), 0);

            setArrow(toolbar);

            mCardView = view.findViewById(R.id.item_card_info);

            mRelativeViewTitle = view.findViewById(R.id.item_infos);
            // Prepare the tab title..
            TextView legendView = (TextView) view.findViewById(R.id.item_legend);
            legendView.setText(mGroupement.mTitle);


            // Prepare the tab chapo...
            chapoView = (TextView) view.findViewById(R.id.item_title);
            chapoView.setText(mGroupement.mLead);
            // The value 3 must stay equal to the value compared in onExpandCollapseTitleClick,
            // which decides the toggle direction from getMaxLines() == 3.
            chapoView.setMaxLines(3);
            expandCollapseTitleArrow = (ImageView) view.findViewById(R.id.item_title_arrow);
            chapoView.setOnClickListener(onExpandCollapseTitleClick);
            expandCollapseTitleArrow.setOnClickListener(onExpandCollapseTitleClick);

            // Prepare the toolbar title...
            final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            // The toolbar title is the grouping title uppercased with the device's default locale.
            toolbarTitle.setText(mGroupement.mTitle.toUpperCase(Locale.getDefault()));


            final AppBarLayout appBar = (AppBarLayout) view.findViewById(R.id.app_bar);
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (mActivity != null) {
                        // maxScroll is half the total range, so alpha rises from 0 at
                        // half-collapse to 1 at full collapse. Example: range 400 gives maxScroll
                        // 200; offset -200 gives 0, -300 gives 0.5, -400 gives 1, and offsets
                        // under 200 give a negative value.
                        int maxScroll = appBarLayout.getTotalScrollRange() >> 1;
                        float percentage = (float) (Math.abs(verticalOffset) - maxScroll) / (float) maxScroll;

                        logoView.setAlpha(percentage);
                        toolbarTitle.setAlpha(percentage);

                        // Animate the arrow.
                        int mCurrentAppBarOffset = Math.abs(verticalOffset);
                        //Collapsed
                        if (mCurrentAppBarOffset == appBarLayout.getTotalScrollRange()) {
                            // Fully collapsed over the white scrim: the arrow is tinted black and
                            // faded in only if it is not already visible.
                            mArrowView.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FF000000"), PorterDuff.Mode.SRC_ATOP));
                            if (!mArrowView.isShown()) {
                                mArrowView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
                                mArrowView.setVisibility(View.VISIBLE);
                            }
                        } else if (mCurrentAppBarOffset == 0) {
                            // Fully expanded over the picture: the arrow is tinted white instead.
                            mArrowView.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFFFFFFF"), PorterDuff.Mode.SRC_ATOP));
                            if (!mArrowView.isShown()) {
                                mArrowView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
                                mArrowView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // At any partial offset the arrow fades out; the isShown checks keep
                            // each fade from restarting on every offset callback.
                            if (mArrowView.isShown()) {
                                mArrowView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
                                mArrowView.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                }
            });

        }

    }

    /**
     * Toggles the lead text between 3 lines with a down arrow and unlimited lines with an up
     * arrow; the text and its arrow share this listener.
     */
    public View.OnClickListener onExpandCollapseTitleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chapoView.getMaxLines() == 3) {
                chapoView.setMaxLines(Integer.MAX_VALUE);
                expandCollapseTitleArrow.setImageResource(R.drawable.arrow_up);
            } else {
                chapoView.setMaxLines(3);
                expandCollapseTitleArrow.setImageResource(R.drawable.arrow_down);
            }
        }
    };
    
    @Override
    public void onOrientationChanged() {
        // Dimensions are read at call time, so the values for the current configuration are
        // applied to the title padding and the card margins.
        int paddingHorizontalTitle = mActivity.getResources().getDimensionPixelOffset(R.dimen.groupement_title_margin);
        int paddingVerticalTitle = UITools.getPixelDensity(mActivity, 20);
        mRelativeViewTitle.setPadding(paddingHorizontalTitle, paddingVerticalTitle, paddingHorizontalTitle, 0);
        
        final int marginPadding = mActivity.getResources().getDimensionPixelOffset(R.dimen.title_groupement_padding);
        RelativeLayout.LayoutParams cardLayoutParams = (RelativeLayout.LayoutParams) mCardView.getLayoutParams();
        cardLayoutParams.leftMargin = marginPadding;
        cardLayoutParams.rightMargin = marginPadding;
        mCardView.setLayoutParams(cardLayoutParams);

        // Reset adapter
        List<Article> previousList = null;
        if (mRecycleAdapter != null) {
            previousList = new ArrayList<Article>();
            previousList.addAll(mRecycleAdapter.mList);
        }
        setAdapter();
        displayArticles(previousList, mGroupement);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Tracking is sent only when the grouping has a type with a non-blank slug, which is
        // passed as the screen's category.
        if (mGroupement != null
                && mGroupement.mType != null
            && !Utils.isBlank(mGroupement.mType.slug)) {
                Xiti.getInstance(mActivity).sendScreenArticle(mGroupement, mGroupement.mType.slug, false);
        }
    }
}
