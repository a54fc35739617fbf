/*
 * Base for election result screens: subclasses supply bindView, and the search helpers relabel the
 * title and then rebind either the ballot a search found or the whole election. It also looks up
 * entries of a LegislativeDepartmentalResults text list by insee code, sorts a ballot's candidates
 * from highest to lowest valid-vote ratio, shows or hides every stats child view, and reapplies
 * the root padding when orientation changes. onOrientationChanged reads mRootview and mActivity;
 * if either is still null, the NullPointerException is only logged.
 */
package com.zenlano.lib.fragments;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlano.lib.R;
import com.zenlano.lib.objects.LegislativeDepartmentalResults;
import com.zenlano.lib.tools.UITools;

import java.util.Collections;
import java.util.Comparator;

public abstract class BaseElectionFragment extends BaseFragment {

    public LinearLayout mRootview;
    public TextView mTitle;
    public RelativeLayout mStatsContainer;

    public static final String ARG_ELECTION = "election";
    public static final String ARG_POSITION = "position";

    protected abstract void bindView(Object ballot);

    // Shows or hides every child of the stats container
    public void hideOrShowNullAndBlank(boolean show, RelativeLayout statsContainer) {
        // Defaults to GONE so hidden children take no layout space; only direct children of the
        // container are changed.
        int visibility = View.GONE;
        if (show) {
            visibility = View.VISIBLE;
        }

        for (int i = 0; i < statsContainer.getChildCount(); i++) {
            View childView = statsContainer.getChildAt(i);
            childView.setVisibility(visibility);
        }
    }

    /**
     * The id must resolve under rootView to a TextView; a missing id gives null and setText
     * throws. The view is forced visible whatever its previous state.
     */
    protected void setTextView(int ressourceId, String text, LinearLayout rootView) {
        TextView txValue = (TextView) rootView.findViewById(ressourceId);
        txValue.setText(text);
        txValue.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the searched label in the city colour, then rebinds the view with the ballot the search
     * returned; cancelSearch reverses both steps.
     */
    public void doSearch(String libelle, Object ballot, TextView title) {
        title.setText(libelle);
        title.setTextColor(ContextCompat.getColor(getActivity(), R.color
                .colorElectionCity));
        bindView(ballot);
    }

    /**
     * Restores the default result title in black and rebinds with the full election object.
     */
    public void cancelSearch(TextView title, Object election) {
        title.setText(R.string.event_result);
        title.setTextColor(ContextCompat.getColor(getActivity(), android.R
                .color.black));
        bindView(election);
    }

    @Override
    public void onFragmentShown(boolean isFirstTime) {

    }

    @Override
    public void onFragmentHide() {
    }

    /**
     * Horizontal padding comes from the margin resource, and vertical padding is 15 density-scaled
     * units on both top and bottom.
     */
    public void onOrientationChanged() {
        try {
            mRootview.setPadding(
                    mActivity.getResources().getDimensionPixelOffset(R.dimen.election_margin_horizontal),
                    UITools.getPixelDensity(mActivity, 15),
                    mActivity.getResources().getDimensionPixelOffset(R.dimen.election_margin_horizontal),
                    UITools.getPixelDensity(mActivity, 15)
            );
        }catch (NullPointerException exception){
            Log.e(TAG, "onOrientationChanged: ",exception );
        }
    }

    /**
     * Linear search that returns the text of the first entry whose insee code matches, or an empty
     * string when none matches; for example, entries with codes A and B queried with B give B's
     * text.
     */
    public String getText(String inseeCode, LegislativeDepartmentalResults election){
        String text = "";
        for (LegislativeDepartmentalResults.LegislativeDepartmentalText legText : election.texts) {
            if (legText.inseeCode.equals(inseeCode)){
                text = legText.text;
                break;
            }
        }
        return text;
    }
    /**
     * Same first-match search as getText, but it returns the parent insee code, or an empty string
     * when nothing matches.
     */
    public String getParentInseeCode(String inseeCode, LegislativeDepartmentalResults election){
        String inseeCodeParent = "";
        for (LegislativeDepartmentalResults.LegislativeDepartmentalText legText : election.texts) {
            if (legText.inseeCode.equals(inseeCode)){
                inseeCodeParent = legText.inseeCodeParent;
                break;
            }
        }
        return inseeCodeParent;
    }

    /**
     * Sorts in place in descending order because the comparator compares rhs to lhs; for example,
     * ratios 12, 48, 30 end as 48, 30, 12. A null ballot is ignored.
     */
    public void sortCandidate(LegislativeDepartmentalResults.LegislativeDepartmentalBallot ballot){
        if (ballot != null){
            Collections.sort(ballot.result.candidatures, new Comparator<LegislativeDepartmentalResults.LegislativeDepartmentalCandidat>() {
                @Override
                public int compare(LegislativeDepartmentalResults.LegislativeDepartmentalCandidat lhs, LegislativeDepartmentalResults.LegislativeDepartmentalCandidat rhs) {
                    return rhs.result.votesByValidRatio.compareTo(lhs.result.votesByValidRatio);
                }
            });
        }
    }
}
