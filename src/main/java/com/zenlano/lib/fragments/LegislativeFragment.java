/*
 * Shows one round of a legislative election, either nationally or for a single circonscription, as
 * turnout statistics plus one row per candidate or party. newInstance packs the results, the page
 * position and, for a circonscription, the zone the user came from into the arguments. onCreate
 * turns the position into a round number and picks that round's ballot and the first ballot of the
 * list. onCreateView then passes the picked ballot to bindView, which fills the statistics and
 * rebuilds the candidate rows. In circonscription mode, rows show candidate names and a back
 * button returns to the originating zone.
 */
package com.zenlano.lib.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlano.lib.R;
import com.zenlano.lib.activities.ElectionActivity;
import com.zenlano.lib.objects.ElectionLocalization;
import com.zenlano.lib.objects.LegislativeNationalResults;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.util.Collections;

public class LegislativeFragment extends BaseElectionFragment {

    /**
     * Tag built from the class's simple name, for logging and fragment lookup.
     */
    public static final String TAG = LegislativeFragment.class.getSimpleName();

    public static final String ARG_ELECTION = "election";
    public static final String ARG_POSITION = "position";
    public static final String ARG_CIRCONSCRIPTION = "circonscription";
    public static final String ARG_CIRCONSCRIPTION_DETAILS = "circonscription_details";
    public static final String ARG_ZONE_FROM_TYPE = "zone_from_type";
    public static final String ARG_ZONE_FROM_TITLE = "zone_from_title";
    public static final String ARG_ZONE_FROM_INSEE_CODE = "zone_from_insee_code";

    /**
     * the election object
     */
    public LegislativeNationalResults mElectionCountry;

    /**
     * the ballot object for the country
     */
    public LegislativeNationalResults.LegislativeNationalBallot mBallotCountry;

    /**
     * the round of the page
     */
    private int mRound;


    /**
     * the ballot object for the first round
     */
    private LegislativeNationalResults.LegislativeNationalBallot mBallotFirstRound;

    /**
     * the circonscription details (city name, position, name of the circonscription)
     */
    public String mCirconscriptionDetails;

    /**
     * the zone where the user is currently checking the results from
     */
    public ElectionLocalization.Zone mZoneFrom;

    /**
     * true if the user is currently checking the results for a circonscription
     */
    public boolean mIsCirconscription;

    /**
     * Zone and detail arguments are stored only when isCirconscription is true, so zoneFrom may be
     * null otherwise. The activity's shared static progress dialog is dismissed here, as soon as
     * the page object exists and before it is displayed.
     */
    public static LegislativeFragment newInstance(LegislativeNationalResults electionBallot, int position, boolean isCirconscription, String circonscriptionDetails, ElectionLocalization.Zone zoneFrom) {
        LegislativeFragment fragment = new LegislativeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ELECTION, electionBallot);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_CIRCONSCRIPTION, isCirconscription);
        if(isCirconscription) {
            args.putString(ARG_CIRCONSCRIPTION_DETAILS, circonscriptionDetails);
            args.putString(ARG_ZONE_FROM_INSEE_CODE, zoneFrom.inseeCode);
            args.putInt(ARG_ZONE_FROM_TYPE, zoneFrom.type);
            args.putString(ARG_ZONE_FROM_TITLE, zoneFrom.name);
        }
        fragment.setArguments(args);

        ElectionActivity.progress.dismiss();

        return fragment;
    }

    public LegislativeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int position = getArguments().getInt(ARG_POSITION, 0);
            // The page position is zero-based and the round is one-based: position 0 gives round
            // 1, position 1 gives round 2.
            mRound = getArguments().getInt(ARG_POSITION, 0) + 1;
            mElectionCountry = getArguments().getParcelable(ARG_ELECTION);
            mIsCirconscription = getArguments().getBoolean(ARG_CIRCONSCRIPTION);
            mCirconscriptionDetails = getArguments().getString(ARG_CIRCONSCRIPTION_DETAILS);
            mZoneFrom = new ElectionLocalization.Zone();
            mZoneFrom.inseeCode = getArguments().getString(ARG_ZONE_FROM_INSEE_CODE);
            mZoneFrom.type = getArguments().getInt(ARG_ZONE_FROM_TYPE);
            mZoneFrom.name = getArguments().getString(ARG_ZONE_FROM_TITLE);

            // The ballot is chosen only when the position is a valid round index. The loop does
            // not stop at the first match, so if two ballots share the round number the last one
            // wins and stays in mBallotCountry.
            if (mElectionCountry != null && position < mElectionCountry.getRoundNb()) {
                for (LegislativeNationalResults.LegislativeNationalBallot ballot : mElectionCountry.elections.get(0).ballots) {
                    if (ballot.round == position + 1) {
                        mBallotCountry = ballot;
                    }
                }

                // The first entry of the ballot list is kept apart because the round 2 seat totals
                // in bindView add that ballot's seats to each party's.
                if(mElectionCountry.elections.get(0).ballots != null) {
                    mBallotFirstRound = mElectionCountry.elections.get(0).ballots.get(0);
                }
            }

            // newInstance does not store this key, so for pages built through it the value is
            // false.
            mFirstPage = getArguments().getBoolean("firstpage_displayed", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootview = (LinearLayout) inflater.inflate(R.layout.fragment_legislative, container, false).findViewById(R.id.legislative_fragment_container);

        mStatsContainer = (RelativeLayout) mRootview.findViewById(R.id.legislative_stats_container);

        mTitle = (TextView) mRootview.findViewById(R.id.legislative_title);
        // Statistics and title are made visible only for positions within the round count; for a
        // circonscription the title becomes the originating zone's name.
        if (getArguments() != null && getArguments().getInt(ARG_POSITION, 0) < mElectionCountry.getRoundNb()) {
            mStatsContainer.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
            if (mIsCirconscription) {
                mTitle.setText(mZoneFrom.name);
            }
        }
        // mBallotCountry stays null when no ballot matched the round, and bindView then leaves the
        // layout as inflated.
        bindView(mBallotCountry);
        return mRootview;
    }

    @Override
    protected void bindView(Object object) {
        if (object != null) {
            LegislativeNationalResults.LegislativeNationalBallot mBallot = (LegislativeNationalResults.LegislativeNationalBallot) object;
            // datas
            if (mBallot.result.registeredNumber != null && mBallot.result.registeredNumber > 0) {
                if (mBallot.result.registeredNumber != null) {
                    mRootview.findViewById(R.id.legislative_nb_inscrit_libelle).setVisibility(View.VISIBLE);
                    setTextView(R.id.legislative_nb_inscrit_value, UITools.addSeparatorsToNumber(mBallot.result.registeredNumber), mRootview);
                }

                if (mBallot.result.votedByRegisteredRatio != null && mBallot.result.votedNumber != null) {
                    mRootview.findViewById(R.id.legislative_tx_inscrit_libelle).setVisibility(View.VISIBLE);
                    setTextView(R.id.legislative_tx_inscrit_value, mBallot.result.votedByRegisteredRatio + "%", mRootview);
                    setTextView(R.id.legislative_nb_inscrit, String.format(getString(R.string.event_nb_inscrit), UITools.addSeparatorsToNumber(mBallot.result.votedNumber)), mRootview);
                }

                if (mBallot.result.abstainedByRegisteredRatio != null && mBallot.result.abstainedNumber != null) {
                    mRootview.findViewById(R.id.legislative_tx_abstention_libelle).setVisibility(View.VISIBLE);
                    setTextView(R.id.legislative_tx_abstention_value, mBallot.result.abstainedByRegisteredRatio + "%", mRootview);
                    setTextView(R.id.legislative_nb_abstention, String.format(getString(R.string.event_nb_inscrit), UITools.addSeparatorsToNumber(mBallot.result.abstainedNumber)), mRootview);
                }

                if (mBallot.result.validByVotedRatio != null && mBallot.result.validNumber != null) {
                    mRootview.findViewById(R.id.legislative_vote_libelle).setVisibility(View.VISIBLE);
                    setTextView(R.id.legislative_vote_value, mBallot.result.validByVotedRatio + "%", mRootview);
                    setTextView(R.id.legislative_nb_vote, String.format(getString(R.string.event_nb_vote), UITools.addSeparatorsToNumber(mBallot.result.validNumber)), mRootview);
                }

                // Blank and null figures use -1 as their "missing" marker instead of null, unlike
                // the fields checked above.
                if (mBallot.result.blankByVotedRatio != -1 && mBallot.result.blankNumber != -1) {
                    mRootview.findViewById(R.id.legislative_blanc_libelle).setVisibility(View.VISIBLE);
                    setTextView(R.id.legislative_blanc_value, mBallot.result.blankByVotedRatio + "%", mRootview);
                    setTextView(R.id.legislative_nb_blanc, String.format(getString(R.string.event_nb_vote), UITools.addSeparatorsToNumber(mBallot.result.blankNumber)), mRootview);
                }

                if (mBallot.result.nullByVotedRatio != -1 && mBallot.result.nullNumber != -1) {
                    mRootview.findViewById(R.id.legislative_null_libelle).setVisibility(View.VISIBLE);
                    setTextView(R.id.legislative_null_value, mBallot.result.nullByVotedRatio + "%", mRootview);
                    setTextView(R.id.legislative_nb_null, String.format(getString(R.string.event_nb_vote), UITools.addSeparatorsToNumber(mBallot.result.nullNumber)), mRootview);
                }

            } else {
                mRootview.findViewById(R.id.legislative_stats_container).setVisibility(View.GONE);
            }

            // UPDATE RESULTS
            Collections.sort(mBallot.result.candidatures);

            if (mIsCirconscription) {
                TextView circonscriptionCities = (TextView) mRootview.findViewById(R.id.circonscriptionLocation);
                circonscriptionCities.setVisibility(View.VISIBLE);
                SpannableString tempSpan = new SpannableString(mCirconscriptionDetails);
                // Styles only the leading characters of the detail text, as many as the election
                // zone's name has; e.g. a name of 5 characters styles characters 0 to 4.
                tempSpan.setSpan(new TextAppearanceSpan(getActivity(), R.style.circonscriptionName), 0, mElectionCountry.zone.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                circonscriptionCities.setText(tempSpan);

                Button button = (Button) mRootview.findViewById(R.id.backButton);
                // A zone type of 30 selects the department label; any other type selects the city
                // label.
                button.setText(mZoneFrom.type == 30 ?
                        getString(R.string.event_legislative_department_back_button) :
                        getString(R.string.event_legislative_city_back_button));
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh Zone copied from mZoneFrom is handed to the activity, which
                        // reloads results for that zone with both other arguments null.
                        ElectionLocalization.Zone zoneTo = new ElectionLocalization.Zone();
                        zoneTo.inseeCode = mZoneFrom.inseeCode;
                        zoneTo.type = mZoneFrom.type;
                        zoneTo.name = mZoneFrom.name;

                        ((ElectionActivity) getActivity()).callResults(zoneTo, null, null);
                    }
                });
            }

            LinearLayout candidatContainer = (LinearLayout) mRootview.findViewById(R.id.legislative_candidat_container);
            // Clears earlier rows so a second bindView does not duplicate candidates.
            candidatContainer.removeAllViews();

            for (LegislativeNationalResults.LegislativeNationalCandidat candidat : mBallot.result.candidatures) {
                View viewCandidat = mActivity.getLayoutInflater().inflate(R.layout.insertion_legislative_national_layout, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, UITools.getPixelDensity(mActivity, 20));

                viewCandidat.setLayoutParams(params);

                // Fill the candidat datas

                // CHECK FOR DEPUTES WINNER
                ImageView check = (ImageView) viewCandidat.findViewById(R.id.party_check);
                try {
                    // The colour string comes from Utils.getColorHexa with the election's config
                    // colour and the party colour. Color.parseColor throws
                    // IllegalArgumentException on a string it cannot read, so black is used
                    // instead.
                    check.setColorFilter(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, candidat.party.color)));
                } catch (IllegalArgumentException e) {
                    check.setColorFilter(Color.parseColor("#000000"));
                }
                // The check mark is shown only for elected candidates; it is still tinted above so
                // it has the party colour when visible.
                if (candidat.isElected) {
                    check.setVisibility(View.VISIBLE);
                } else {
                    check.setVisibility(View.GONE);
                }

                // AMOUNT OF VOTES
                TextView percent = (TextView) viewCandidat.findViewById(R.id.party_percent);
                // Same colour lookup and black fallback as the check mark.
                percent.setText(candidat.result.votesByValidRatio + "%");
                try {
                    percent.setTextColor(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, candidat.party.color)));
                } catch (IllegalArgumentException e) {
                    percent.setTextColor(Color.parseColor("#000000"));
                }

                if (mIsCirconscription) {
                    TextView name = (TextView) viewCandidat.findViewById(R.id.party_name);
                    StringBuilder temp = new StringBuilder();

                    // Circonscription rows name the person, followed by a comma, and put the party
                    // acronym, or the party name when the acronym is null or empty, in the second
                    // text view.
                    temp.append(candidat.firstName + " " + candidat.lastName);

                    temp.append(",");
                    name.setText(temp.toString());

                    TextView party = (TextView) viewCandidat.findViewById(R.id.party_chair);
                    party.setText(candidat.party.acronym != null && !"".equals(candidat.party.acronym) ? candidat.party.acronym : candidat.party.name);
                } else {

                    // Political party
                    TextView name = (TextView) viewCandidat.findViewById(R.id.party_name);
                    StringBuilder temp = new StringBuilder();

                    // National rows name the party instead. The trailing comma is added only in
                    // round 2 with at least one seat, when the seat count follows in the second
                    // text view.
                    temp.append(candidat.party.acronym != null && !"".equals(candidat.party.acronym) ? candidat.party.acronym : candidat.party.name);
                    temp.append((candidat.nbSeat != null && candidat.nbSeat > 0 && mRound == 2) ? "," : "");
                    name.setText(temp.toString());

                    TextView party = (TextView) viewCandidat.findViewById(R.id.party_chair);
                    Long finalNbSeat = candidat.nbSeat;

                    // NUMBER OF CHAIRS
                    if(candidat.nbSeat != null && mRound == 2) {
                        for(LegislativeNationalResults.LegislativeNationalCandidat firstRoundCandidat : mBallotFirstRound.result.candidatures) {
                            if(firstRoundCandidat.slug.equals(candidat.slug) && firstRoundCandidat.nbSeat != null && firstRoundCandidat.nbSeat > 0) {
                                finalNbSeat += firstRoundCandidat.nbSeat;
                            }
                        }

                        if (finalNbSeat > 1) {
                            party.setText(String.format(getString(R.string.even_result_legislative_chair_number), finalNbSeat.toString()));
                        } else {
                            party.setText(String.format(getString(R.string.even_result_legislative_chair_number_singular), finalNbSeat.toString()));
                        }
                    }
                }

                // PROGRESS BAR
                ProgressBar progress = (ProgressBar) viewCandidat.findViewById(R.id.party_progress);
                // Progress runs on a 0 to 10000 scale so two decimals of the percentage survive
                // the int cast: 42.37 % becomes 4237, and 42.375 % is truncated to 4237.
                progress.setMax(10000);
                progress.setProgress((int) (candidat.result.votesByValidRatio * 100));
                // The bar is animated linearly from 0 up to the same value over 700 ms.
                ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progress, "progress", 0, (int) (candidat.result.votesByValidRatio * 100));
                progressAnimator.setDuration(700);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.start();

                // mutate() gives this bar its own drawable state, so tinting it does not change
                // the shared drawable used by the other rows' bars.
                LayerDrawable layerDrawable = (LayerDrawable) progress.getProgressDrawable().mutate();
                Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress).mutate();

                try {
                    // The progress layer is tinted with the party colour in SRC_IN mode; if the
                    // colour cannot be parsed, black is applied with MULTIPLY instead.
                    progressDrawable.setColorFilter(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, candidat.party.color)), PorterDuff.Mode.SRC_IN);
                } catch (IllegalArgumentException e) {
                    progressDrawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);

                }

                // add the candidat view within the container
                candidatContainer.addView(viewCandidat);
            }
        }
    }
}
