/*
 * Shows one city's legislative results for a single round. newInstance packs the election JSON,
 * the page position, the city title and the INSEE code into the arguments. onCreate parses them
 * back with Gson into a LegislativeDepartmentalResults and a round number, and onCreateView
 * inflates the layout and calls bindView. bindView picks one zone of the city, either the only
 * zone or the one chosen in a spinner whose index is shared through
 * ElectionActivity.selectedPosition, then fills turnout statistics and one row per candidate, or
 * shows a message when the round has no ballot. The spinner listener writes the user's choice back
 * to the activity and calls bindView again, which rebuilds the view for the new zone.
 */
package com.zenlano.lib.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.ElectionActivity;
import com.zenlano.lib.objects.ElectionLocalization;
import com.zenlano.lib.objects.LegislativeDepartmentalResults;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class LegislativeCityFragment extends BaseElectionFragment {

    public static final String TAG = LegislativeCityFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_ELECTION = "election";
    public static final String ARG_POSITION = "position";
    public static final String ARG_TITLE = "title";
    public static final String ARG_INSEE_CODE = "insee_code";
    /**
     * Parsed from the ARG_ELECTION JSON in onCreate; it stays null when the fragment has no
     * arguments, and then bindView draws nothing.
     */
    public LegislativeDepartmentalResults mElectionCountry;
    /**
     * Round number counted from 1: page position 0 gives round 1 and position 1 gives round 2.
     */
    public int mRound;
    /**
     * Zone currently shown. bindView sets it on the first bind and the spinner listener sets it
     * when the user picks another entry; later binds keep it and only re-sync the spinner.
     */
    public LegislativeDepartmentalResults.LegislativeDepartmentalZoneInfos selectedZone;
    public String title = "";
    /**
     * INSEE code of this city, used only as the origin zone when the user opens the
     * circonscription results.
     */
    public String mInseeCode = "";

    public LegislativeCityFragment() {
        /*Empty*/
    }

    /**
     * The election argument must be JSON that Gson can map to LegislativeDepartmentalResults. The
     * method also dismisses the activity's static progress dialog, so building the fragment ends
     * the loading indicator shown there.
     */
    public static LegislativeCityFragment newInstance(String election, int position, String title, String inseeCode) {

        LegislativeCityFragment fragment = new LegislativeCityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ELECTION, election);
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_INSEE_CODE, inseeCode);

        fragment.setArguments(args);
        ElectionActivity.progress.dismiss();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Gson gson = new Gson();
            // The stored position is 0-based, and one is added to get the round passed to
            // getRoundBallot.
            mRound = getArguments().getInt(ARG_POSITION,0) + 1;
            mElectionCountry = gson.fromJson(getArguments().getString(ARG_ELECTION), LegislativeDepartmentalResults.class);
            // newInstance never sets this key, so the value is false unless another caller puts it
            // in the arguments.
            mFirstPage = getArguments().getBoolean("firstpage_displayed", false);
            title = getArguments().getString(ARG_TITLE);
            mInseeCode = getArguments().getString(ARG_INSEE_CODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_legislative_city, container, false);
        mRootview = (LinearLayout) view.findViewById(R.id.legislative_city_fragment_container);
        mTitle = (TextView) mRootview.findViewById(R.id.legislative_city_title);

        // The title is shown only when this round exists for the election; for example, round 2 of
        // a one-round result leaves the title as the layout set it.
        if(mElectionCountry != null && mRound <= mElectionCountry.getRoundNb()) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }

        // bindView ignores its argument; all the data it uses comes from the fields set in
        // onCreate.
        bindView(null);

        return mRootview;
    }

    @Override
    protected void bindView(Object mBallot) {
        // Nothing is bound when parsing gave no results or the city has no zones.
        if(mElectionCountry != null && mElectionCountry.zones.size() > 0){
            LinearLayout.LayoutParams candidateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            candidateParams.setMargins(0, 0, 0, UITools.getPixelDensity(mActivity, 20));

            // Circonscription
            LegislativeDepartmentalResults.LegislativeDepartmentalBallot ballotSelected = null;
            // Both ballots stay null until a zone is chosen. ballotSelected drives the results
            // view, and ballotFirstRound is used only for the message shown when the current round
            // has no ballot.
            LegislativeDepartmentalResults.LegislativeDepartmentalBallot ballotFirstRound = null;
            // Labels are added in the same order as the zones, so spinner index i maps directly to
            // zones.get(i).
            List<String> zoneNames = new ArrayList<String>();
            for (LegislativeDepartmentalResults.LegislativeDepartmentalZoneInfos zone : mElectionCountry.zones) {
                zoneNames.add(zone.zone.name);
            }

            //Set localized warning & circonscription list
            TextView warningText = (TextView) mRootview.findViewById(R.id.head_text);
            Spinner spinner = (Spinner) mRootview.findViewById(R.id.circonscriptions_spinner);

            // With more than one zone, a warning is shown and the user picks a circonscription in
            // the spinner; with a single zone, the spinner is hidden and that zone is used.
            if(zoneNames.size() > 1) {
                // The format arguments are the city title, the zone count as text, then the title
                // twice more, in that order.
                warningText.setText(String.format(getString(R.string.event_results_legislative_city_warning_many_circonscription), title, "" + zoneNames.size(), title, title));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity,
                        android.R.layout.simple_spinner_item, zoneNames);

                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);

                // One object acts as both the touch listener and the selection listener, so the
                // flag set on touch is seen by the next selection callback.
                SpinnerInteractionListener listener = new SpinnerInteractionListener();
                spinner.setOnTouchListener(listener);
                spinner.setOnItemSelectedListener(listener);

                if (mElectionCountry.zones.size() > 0) {
                    // On the first bind, the position stored on the activity is used if there is
                    // one (-1 means none), otherwise the first zone. On later binds selectedZone
                    // is kept and the spinner is only moved back to the stored position.
                    if(selectedZone == null) {
                        if(((ElectionActivity)getActivity()).selectedPosition != -1){
                            // Setting the selection can fire onItemSelected without a touch before
                            // it, and the listener then treats it as a selection made by code.
                            spinner.setSelection(((ElectionActivity)getActivity()).selectedPosition, true);
                            selectedZone = mElectionCountry.zones.get(((ElectionActivity)getActivity()).selectedPosition);
                        }else {
                            selectedZone = mElectionCountry.zones.get(0);
                            spinner.setSelection(0, true);
                        }
                    }
                    else {
                        spinner.setSelection(((ElectionActivity)getActivity()).selectedPosition, true);
                    }
                    // Only the first election of the zone is read. A null ballot for this round is
                    // handled by the else branch further down.
                    ballotSelected = selectedZone.elections.get(0).getRoundBallot(mRound);
                    ballotFirstRound = selectedZone.elections.get(0).getRoundBallot(1);
                }
            }
            else{
                spinner.setVisibility(View.GONE);
                // Logs the zones and the chosen zone when the city has a single circonscription.
                Log.i(TAG, "mElectionCountry.zones" + mElectionCountry.zones.toString());
                selectedZone = mElectionCountry.zones.get(0);
                Log.i(TAG, "selectedZone - " + selectedZone.toString());
                ballotSelected = selectedZone.elections.get(0).getRoundBallot(mRound);
                ballotFirstRound = selectedZone.elections.get(0).getRoundBallot(1);
            }

            //Set Candidates
            LinearLayout candidatsContainer = (LinearLayout) mRootview.findViewById(R.id.legislative_city_candidat_container);
            // The container is cleared first because bindView runs again on every spinner change
            // and would otherwise add a second zone view.
            candidatsContainer.removeAllViews();
            // A new zone view is inflated on each bind and added to the container at the end, in
            // both the results branch and the no-results branch.
            View circonscriptionView = mActivity.getLayoutInflater().inflate(R.layout.insertion_legislative_city_layout, null);

            if(ballotSelected != null) {
                // The stats block appears only when a positive registered count is known. Each row
                // below it appears only when both its ratio and its count are present.
                if(ballotSelected.result.registeredNumber != null && ballotSelected.result.registeredNumber > 0){
                    mRootview.findViewById(R.id.legislative_city__stats_container).setVisibility(View.VISIBLE);
                    if (ballotSelected.result.registeredNumber != null) {
                        mRootview.findViewById(R.id.legislative_city__nb_inscrit_libelle).setVisibility(View.VISIBLE);
                        setTextView(R.id.legislative_city__nb_inscrit_value, UITools.addSeparatorsToNumber(ballotSelected.result.registeredNumber), mRootview);
                    }

                    if (ballotSelected.result.votedByRegisteredRatio != null && ballotSelected.result.votedNumber != null) {
                        mRootview.findViewById(R.id.legislative_city__tx_inscrit_libelle).setVisibility(View.VISIBLE);
                        setTextView(R.id.legislative_city__tx_inscrit_value, ballotSelected.result.votedByRegisteredRatio + "%", mRootview);
                        setTextView(R.id.legislative_city__nb_inscrit, String.format(getString(R.string.event_nb_inscrit), UITools.addSeparatorsToNumber(ballotSelected.result.votedNumber)), mRootview);
                    }

                    if (ballotSelected.result.abstainedByRegisteredRatio != null && ballotSelected.result.abstainedNumber != null) {
                        mRootview.findViewById(R.id.legislative_city__tx_abstention_libelle).setVisibility(View.VISIBLE);
                        setTextView(R.id.legislative_city__tx_abstention_value, ballotSelected.result.abstainedByRegisteredRatio + "%", mRootview);
                        setTextView(R.id.legislative_city__nb_abstention, String.format(getString(R.string.event_nb_inscrit), UITools.addSeparatorsToNumber(ballotSelected.result.abstainedNumber)), mRootview);
                    }

                    if (ballotSelected.result.validByVotedRatio != null && ballotSelected.result.validNumber != null) {
                        mRootview.findViewById(R.id.legislative_city__vote_libelle).setVisibility(View.VISIBLE);
                        setTextView(R.id.legislative_city__vote_value, ballotSelected.result.validByVotedRatio + "%", mRootview);
                        setTextView(R.id.legislative_city__nb_vote, String.format(getString(R.string.event_nb_vote), UITools.addSeparatorsToNumber(ballotSelected.result.validNumber)), mRootview);
                    }

                    // Blank and null figures are compared against -1, which marks them as missing,
                    // instead of being checked for null.
                    if (ballotSelected.result.blankByVotedRatio != -1 && ballotSelected.result.blankNumber != -1) {
                        mRootview.findViewById(R.id.legislative_city__blanc_libelle).setVisibility(View.VISIBLE);
                        setTextView(R.id.legislative_city__blanc_value, ballotSelected.result.blankByVotedRatio + "%",  mRootview);
                        setTextView(R.id.legislative_city__nb_blanc, String.format(getString(R.string.event_nb_vote), UITools.addSeparatorsToNumber(ballotSelected.result.blankNumber)), mRootview);
                    }

                    if (ballotSelected.result.nullByVotedRatio != -1 && ballotSelected.result.nullNumber != -1) {
                        mRootview.findViewById(R.id.legislative_city__null_libelle).setVisibility(View.VISIBLE);
                        setTextView(R.id.legislative_city__null_value, ballotSelected.result.nullByVotedRatio + "%", mRootview);
                        setTextView(R.id.legislative_city__nb_null, String.format(getString(R.string.event_nb_vote), UITools.addSeparatorsToNumber(ballotSelected.result.nullNumber)), mRootview);
                    }
                }else{
                    mRootview.findViewById(R.id.legislative_city__stats_container).setVisibility(View.GONE);
                }

                // One builder is reused across candidate rows and reset with setLength(0) before
                // each text.
                final StringBuilder temp = new StringBuilder();

                //Set Cities
                TextView circonscriptionCities = (TextView) circonscriptionView.findViewById(R.id.circonscriptionCities_city);

                // The label is the zone name, a colon, then getText for the zone's INSEE code.
                // Only the name part gets the circonscriptionName style; for a 14-character name,
                // characters 0 to 13 are styled.
                final SpannableString tempSpan = new SpannableString(selectedZone.zone.name + ": " + getText(selectedZone.inseeCode, mElectionCountry));
                tempSpan.setSpan(new TextAppearanceSpan(getActivity(), R.style.circonscriptionName), 0, selectedZone.zone.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                circonscriptionCities.setText(tempSpan);

                TextView textView = (TextView) circonscriptionView.findViewById(R.id.goToCirconscriptionFromCity);
                textView.setVisibility(View.VISIBLE);
                // Tapping the link opens the selected circonscription's results and passes this
                // city as the origin zone.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ElectionLocalization.Zone zoneTo = new ElectionLocalization.Zone();
                        zoneTo.inseeCode = selectedZone.inseeCode;
                        zoneTo.type = selectedZone.type;
                        zoneTo.name = selectedZone.zone.name;

                        ElectionLocalization.Zone zoneFrom = new ElectionLocalization.Zone();
                        zoneFrom.inseeCode = mInseeCode;
                        // The origin zone gets the fixed type 50 and the city title as its name.
                        zoneFrom.type = 50;
                        zoneFrom.name = title;

                        ((ElectionActivity) getActivity()).callResults(zoneTo, tempSpan.toString(), zoneFrom);
                    }
                });

                LinearLayout candidatResultContainer = (LinearLayout) circonscriptionView.findViewById(R.id.legislative_city_candidate_result_container);
                candidatResultContainer.removeAllViews();

                if (ballotSelected != null) {
                    // sortCandidate is applied to the ballot before any row is built, so the rows
                    // follow the list order it leaves.
                    sortCandidate(ballotSelected);
                }

                //candidats
                for (LegislativeDepartmentalResults.LegislativeDepartmentalCandidat cityCandidat : ballotSelected.result.candidatures) {

                    View candidatView = mActivity.getLayoutInflater().inflate(R.layout.insertion_candidat_legislative_city_layout, null);
                    candidatView.setLayoutParams(candidateParams);

                    ImageView check = (ImageView) candidatView.findViewById(R.id.city_party_check);
                    try {
                        // The party colour comes from Utils.getColorHexa with the election's
                        // colour config. Color.parseColor throws IllegalArgumentException on a
                        // value it cannot parse, and the code then falls back to black.
                        check.setColorFilter(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, cityCandidat.party.color)));
                    }catch (IllegalArgumentException e){
                        check.setColorFilter(Color.parseColor("#000000"));
                    }

                    // The check icon is tinted for every candidate but shown only for elected
                    // ones.
                    if(cityCandidat.isElected) {
                        check.setVisibility(View.VISIBLE);
                    }

                    TextView percentTV = (TextView) candidatView.findViewById(R.id.city_party_percent);
                    percentTV.setText(cityCandidat.result.votesByValidRatio+ "%");

                    try {
                        percentTV.setTextColor(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color,cityCandidat.party.color)));
                    }catch (IllegalArgumentException e){
                        percentTV.setTextColor(Color.parseColor("#000000"));
                    }

                    TextView partyTV = (TextView) candidatView.findViewById(R.id.city_party_name);
                    temp.setLength(0);
                    temp.append(cityCandidat.firstName);
                    temp.append(" ");
                    temp.append(cityCandidat.lastName);
                    temp.append(",");
                    partyTV.setText(temp.toString());

                    TextView chairTV = (TextView) candidatView.findViewById(R.id.city_party_chair);
                    chairTV.setVisibility(View.VISIBLE);
                    temp.setLength(0);
                    // Shows the party acronym, or the full party name when the acronym is null or
                    // empty.
                    temp.append(cityCandidat.party.acronym == null || "".equals(cityCandidat.party.acronym) ? cityCandidat.party.name : cityCandidat.party.acronym);
                    chairTV.setText(temp.toString());

                    ProgressBar progress = (ProgressBar) candidatView.findViewById(R.id.city_party_progress);
                    // A maximum of 10000 keeps two decimals of the percentage: a ratio of 42.37
                    // becomes progress 4237, which fills 42.37% of the bar.
                    progress.setMax(100 * 100);
                    progress.setProgress((int) (cityCandidat.result.votesByValidRatio * 100));

                    // Animates from 0 to the same value over 700 ms, so the bar grows at a steady
                    // rate to its final length.
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progress, "progress", 0, (int) (cityCandidat.result.votesByValidRatio * 100));
                    progressAnimator.setDuration(700);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.start();

                    LayerDrawable layerDrawable = (LayerDrawable) progress.getProgressDrawable();
                    // Only the progress layer is tinted, and the drawable's other layers keep
                    // their colours.
                    Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);

                    try {
                        progressDrawable.setColorFilter(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, cityCandidat.party.color)), PorterDuff.Mode.SRC_IN);
                    }catch (IllegalArgumentException e){
                        // The black fallback with MULTIPLY turns the layer's coloured pixels black
                        // and keeps its transparency.
                        progressDrawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
                    }

                    candidatResultContainer.addView(candidatView);
                }
            }else{
                // When the round has no ballot, the stats are hidden and the city line shows a
                // bold message instead.
                mRootview.findViewById(R.id.legislative_city__stats_container).setVisibility(View.GONE);

                TextView errorMessage = (TextView) circonscriptionView.findViewById(R.id.circonscriptionCities_city);
                errorMessage.setTypeface(null, Typeface.BOLD);

                String temp = "";
                // If any first-round candidate was elected, the message says the seat was won in
                // the first round; otherwise the generic no-results text is used.
                if(ballotFirstRound != null){
                    for(LegislativeDepartmentalResults.LegislativeDepartmentalCandidat candidat: ballotFirstRound.result.candidatures){
                        if(candidat.isElected){
                            temp = getString(R.string.event_results_legislative_city_elected_first_round);
                            break;
                        }
                    }
                }

                if("".equals(temp))
                    temp = getString(R.string.event_results_legislative_city_no_results);

                errorMessage.setText(temp);
            }
            candidatsContainer.addView(circonscriptionView);
        }
    }

    /**
     * Separates the user's picks from selections made by code: a touch arms userSelect, and only a
     * selection made while it is armed changes the zone.
     */
    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            // Returning false lets the spinner still handle the touch and open its dropdown.
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            if (userSelect) {
                // Picking the zone already shown only clears the flag. A different zone is stored
                // on the fragment and on the activity, and then the whole view is rebuilt.
                if(!selectedZone.equals(mElectionCountry.zones.get(pos))) {
                    selectedZone = mElectionCountry.zones.get(pos);
                    ((ElectionActivity)getActivity()).selectedPosition = pos;
                    bindView(null);
                }
                userSelect = false;
            }else{
                // A selection with no touch before it, such as the one made when the adapter is
                // set, is replaced by the activity's stored position when one exists, which keeps
                // the spinner on the saved zone.
                if(((ElectionActivity)getActivity()).selectedPosition > -1)
                    parent.setSelection(((ElectionActivity)getActivity()).selectedPosition);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

}
