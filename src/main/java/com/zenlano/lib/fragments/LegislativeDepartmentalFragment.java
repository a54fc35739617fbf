/*
 * Shows departmental legislative results for one round, reading the results as JSON from the
 * fragment arguments in onCreate and rendering them in onCreateView through bindView. In round 1
 * it builds one block per zone, each listing the candidates at or above 12.5% of valid votes with
 * party colour, an animated bar and a link that opens that zone's own results. In round 2 it
 * merges the elected candidates of all zones into one block, grouped by party and ordered by seat
 * count. Three maps keyed by party name carry the totals: addElectedCandidate fills them and
 * setCandidateList turns them into display rows.
 */
package com.zenlano.lib.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.ElectionActivity;
import com.zenlano.lib.objects.ElectionLocalization;
import com.zenlano.lib.objects.LegislativeDepartmentalResults;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout fields such as mRootview, mTitle and mActivity, plus sortCandidate and getText, are
 * inherited from BaseElectionFragment.
 */
public class LegislativeDepartmentalFragment extends BaseElectionFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    public static final String TAG = LegislativeDepartmentalFragment.class.getSimpleName();
    public static final String ARG_ELECTION = "election";
    public static final String ARG_POSITION = "position";
    public static final String ARG_TITLE = "title";
    public static final String ARG_INSEE_CODE = "insee_code";

    /**
     * Set from ARG_TITLE and shown as the page heading. It is also the origin zone name passed on
     * when a zone is opened.
     */
    public String title = "";
    /**
     * Insee code of the area this page covers; used as the origin zone code in the round 1 click
     * handler.
     */
    public String mInseeCode = "";

    /** Ballot specific round */
    public int mRound;
    /** All results related to this selected country */
    public LegislativeDepartmentalResults mElectionCountry;

    /**
     * Use this method to instantiate the current fragment
     *
     * @param election Current election object
     * @param position Pager position
     * @return the new fragment
     */
    public static LegislativeDepartmentalFragment newInstance(String election, int position, String title, String insee_code) {
        // Packs every value into the argument bundle so that onCreate can rebuild the fragment's
        // state from it. It also dismisses the shared ElectionActivity.progress as soon as the
        // fragment is created.
        LegislativeDepartmentalFragment fragment = new LegislativeDepartmentalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ELECTION, election);
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_INSEE_CODE, insee_code);
        fragment.setArguments(args);

        ElectionActivity.progress.dismiss();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Gson gson = new Gson();
            // The pager position is zero-based and rounds are one-based, so position 0 gives round
            // 1 and position 1 gives round 2.
            mRound = getArguments().getInt(ARG_POSITION, 0) + 1;
            // The results arrive as a JSON string and are parsed again on each creation.
            // onCreateView and bindView check mElectionCountry for null before using it.
            mElectionCountry = gson.fromJson(getArguments().getString(ARG_ELECTION), LegislativeDepartmentalResults.class);
            // newInstance never stores this key, so a fragment built through newInstance gets
            // false here.
            mFirstPage = getArguments().getBoolean("firstpage_displayed", false);
            title = getArguments().getString(ARG_TITLE);
            mInseeCode = getArguments().getString(ARG_INSEE_CODE);
        }
    }

    /**
     * REQUIRED to override to inflate the correct layout
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState bundle
     * @return {@link android.view.View} : the legislative fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootview = (LinearLayout) inflater.inflate(R.layout.fragment_legislative_departmental, container, false);
        mTitle = (TextView) mRootview.findViewById(R.id.legislative_departmental_title);
        // The title is shown only when the results include this round. For example, with
        // getRoundNb() equal to 1, the round 2 page keeps the title's layout visibility.
        if(mElectionCountry != null && mRound <= mElectionCountry.getRoundNb()) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
        // The argument is ignored; bindView reads mElectionCountry and mRound straight from the
        // fields.
        bindView(null);
        return mRootview;
    }

    /**
     * Method to bind the data to the current view
     *
     * @param mBallot {@link Object} : null
     */
    @Override
    protected void bindView(Object mBallot) {
        // Nothing is rendered without zones. The layout params below are shared by every row added
        // in round 1.
        if (mElectionCountry != null && mElectionCountry.zones.size() > 0) {
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The bottom margin of each zone and candidate row comes from UITools.getPixelDensity
            // with 20. The round 2 rows use 5 instead.
            rowParams.setMargins(0, 0, 0, UITools.getPixelDensity(mActivity, 20));

            // Only rounds 1 and 2 produce content; any other mRound leaves the container as
            // inflated.
            if (mRound == 1) {
                LinearLayout circonscriptionContainer = (LinearLayout) mRootview.findViewById(R.id.legislative_departmental_candidat_container);
                // Clearing first means a second bindView call replaces the rows instead of adding
                // duplicates.
                circonscriptionContainer.removeAllViews();

                // One field per circonscription
                int i = 0;
                for (final LegislativeDepartmentalResults.LegislativeDepartmentalZoneInfos zoneInfos : mElectionCountry.zones) {

                    // Left and right area //
                    View viewCirconscription = mActivity.getLayoutInflater().inflate(R.layout.insertion_legislative_departmental_layout, null);
                    viewCirconscription.setLayoutParams(rowParams);

                    StringBuilder temp = new StringBuilder();

                    // Left area (cities list) //
                    final TextView circonscriptionCities = (TextView) viewCirconscription.findViewById(R.id.circonscriptionCities);
                    // The zone name is followed by the inherited getText output for the zone's
                    // insee code. Only the first name.length() characters get the name style, so
                    // for a name of 4 characters, characters 0 to 3 are styled.
                    final SpannableString tempSpan = new SpannableString(zoneInfos.zone.name + ": " + getText(zoneInfos.inseeCode,mElectionCountry));
                    tempSpan.setSpan(new TextAppearanceSpan(getActivity(),R.style.circonscriptionName), 0,zoneInfos.zone.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i++;
                    circonscriptionCities.setText(tempSpan);

                    // Right area (candidate list)
                    LinearLayout candidatContainer = (LinearLayout) viewCirconscription.findViewById(R.id.legislative_departmental_candidate_result_container);
                    candidatContainer.removeAllViews();
                    // Only the zone's first election is read. getRoundBallot may return null, and
                    // each use below checks for that.
                    LegislativeDepartmentalResults.LegislativeDepartmentalBallot ballot = zoneInfos.elections.get(0).getRoundBallot(mRound);

                    TextView textView = (TextView) viewCirconscription.findViewById(R.id.goToCirconscription);
                    textView.setVisibility(View.VISIBLE);

                    // Open the results of this circonscription, coming from the current zone
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ElectionLocalization.Zone zoneTo = new ElectionLocalization.Zone();
                            zoneTo.inseeCode = zoneInfos.inseeCode;
                            zoneTo.type = zoneInfos.type;
                            zoneTo.name = zoneInfos.zone.name;
                            ElectionLocalization.Zone zoneFrom = new ElectionLocalization.Zone();
                            zoneFrom.inseeCode = mInseeCode;
                            zoneFrom.type = 30;
                            zoneFrom.name = title;
                            // Here, set the name of the circonscription
                            ((ElectionActivity)getActivity()).callResults(zoneTo,tempSpan.toString(),zoneFrom);
                        }
                    });


                    // Right area (candidate list) //
                    if(ballot != null) sortCandidate(ballot);
                    // The candidates were just sorted by the inherited sortCandidate. A zone with
                    // no ballot for this round is left out, frame included, because the addView
                    // below sits inside this branch.
                    if(ballot != null) {
                        for (LegislativeDepartmentalResults.LegislativeDepartmentalCandidat departmentalCandidat : ballot.result.candidatures) {

                            // Only candidates with a valid-vote ratio of at least 12.5 get a row:
                            // 12.5 is shown, 12.49 is not.
                            if(departmentalCandidat.result.votesByValidRatio.floatValue() >= 12.5) {
                                View viewCandidat = mActivity.getLayoutInflater().inflate(R.layout.insertion_candidat_legislative_departmental_layout, null);
                                viewCandidat.setLayoutParams(rowParams);

                                // Elected icon
                                ImageView check = (ImageView) viewCandidat.findViewById(R.id.departmental_party_check);
                                try {
                                    // The hex string from Utils.getColorHexa is parsed here.
                                    // Color.parseColor throws IllegalArgumentException on an
                                    // unknown format, so black is used then. The text colour and
                                    // the bar below follow the same rule.
                                    check.setColorFilter(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, departmentalCandidat.party.color)));
                                } catch (IllegalArgumentException ex) {
                                    check.setColorFilter(Color.parseColor("#000000"));
                                }
                                // The check icon only becomes visible for elected candidates; for
                                // the others it keeps its visibility from the layout.
                                if (departmentalCandidat.isElected) check.setVisibility(View.VISIBLE);

                                // Percent score
                                TextView percent = (TextView) viewCandidat.findViewById(R.id.departmental_party_percent);
                                // The ratio is printed as the Number's own string followed by "%",
                                // with no rounding.
                                percent.setText(departmentalCandidat.result.votesByValidRatio + "%");
                                try {
                                    percent.setTextColor(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, departmentalCandidat.party.color)));
                                } catch (IllegalArgumentException ex) {
                                    percent.setTextColor(Color.parseColor("#000000"));
                                }

                                // Name
                                TextView name = (TextView) viewCandidat.findViewById(R.id.departmental_party_name);
                                temp.setLength(0);
                                // The trailing comma sits between the full name and the party
                                // label in the next view.
                                temp.append(departmentalCandidat.firstName).append(" ").append(departmentalCandidat.lastName).append(",");
                                name.setText(temp.toString());

                                // Party name
                                TextView party = (TextView) viewCandidat.findViewById(R.id.departmental_party_chair);
                                temp.setLength(0);
                                // Uses the party acronym unless it is null or empty, in which case
                                // the full party name is shown.
                                temp.append(departmentalCandidat != null && departmentalCandidat.party.acronym != null && !"".equals(departmentalCandidat.party.acronym) ? departmentalCandidat.party.acronym : departmentalCandidat.party.name);
                                party.setText(temp.toString());

                                // Progress bar
                                ProgressBar progress = (ProgressBar) viewCandidat.findViewById(R.id.departmental_party_progress);
                                // A maximum of 10000 keeps two decimals of the percentage: 42.37%
                                // becomes 4237 out of 10000.
                                progress.setMax(10000);
                                progress.setProgress((int) (departmentalCandidat.result.votesByValidRatio.floatValue() * 100.0F));

                                // The bar is already at its final value, and the animation replays
                                // it from 0 to that same value in 700 ms at constant speed.
                                ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progress, "progress", 0, (int) (departmentalCandidat.result.votesByValidRatio.floatValue() * 100.0F));
                                progressAnimator.setDuration(700);
                                progressAnimator.setInterpolator(new LinearInterpolator());
                                progressAnimator.start();

                                // The cast needs the bar's progress drawable to be a
                                // LayerDrawable. Only the layer with id android.R.id.progress is
                                // tinted, so the track keeps its colour.
                                LayerDrawable layerDrawable = (LayerDrawable) progress.getProgressDrawable();
                                Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                                try {
                                    progressDrawable.setColorFilter(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, departmentalCandidat.party.color)), PorterDuff.Mode.SRC_IN);
                                } catch (IllegalArgumentException ex) {
                                    // When the colour cannot be parsed, the progress layer is
                                    // multiplied by black instead of being replaced with the party
                                    // colour.
                                    progressDrawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
                                }

                                candidatContainer.addView(viewCandidat);
                            }
                        }
                        // Add this circonscription frame
                        circonscriptionContainer.addView(viewCirconscription);
                    }
                }
            }
            else if (mRound == 2) {
                // The maps are keyed by party.getPartyName(). parties holds the comma-joined
                // elected names, colors holds the first colour seen for that party, and numbers
                // holds the seat count.
                List<LegislativeDepartmentalResults.LegislativeDepartmentalResultForDisplay> results = new ArrayList<>();
                HashMap<String,String> parties = new HashMap<>();
                HashMap<String,String> colors = new HashMap<>();
                HashMap<String,Integer> numbers = new HashMap<>();

                StringBuilder temp = new StringBuilder();
                for (LegislativeDepartmentalResults.LegislativeDepartmentalZoneInfos zoneInfos : mElectionCountry.zones) {
                    LegislativeDepartmentalResults.LegislativeDepartmentalBallot ballot = zoneInfos.elections.get(0).getRoundBallot(mRound);
                    // A zone with no second-round ballot adds the elected candidates of its
                    // first-round ballot instead, so every zone with any ballot can add seats.
                    LegislativeDepartmentalResults.LegislativeDepartmentalBallot firstRoundBallot = zoneInfos.elections.get(0).getRoundBallot(1);
                    // addElectedCandidate expects an empty buffer and empties it again after each
                    // elected candidate.
                    temp.setLength(0);
                    if(ballot != null) {
                        for (LegislativeDepartmentalResults.LegislativeDepartmentalCandidat departmentalCandidat : ballot.result.candidatures) {
                            addElectedCandidate(parties, colors, numbers, temp, departmentalCandidat);
                        }
                    }
                    else if(firstRoundBallot != null) {
                        for (LegislativeDepartmentalResults.LegislativeDepartmentalCandidat departmentalCandidat : firstRoundBallot.result.candidatures) {
                            addElectedCandidate(parties, colors, numbers, temp, departmentalCandidat);
                        }
                    }

                }

                LinearLayout circonscriptionContainer = (LinearLayout) mRootview.findViewById(R.id.legislative_departmental_candidat_container);
                circonscriptionContainer.removeAllViews();
                LinearLayout.LayoutParams electedRowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Round 2 rows fill the width and use a smaller bottom margin than the round 1
                // rows.
                electedRowParams.setMargins(0, 0, 0, UITools.getPixelDensity(mActivity, 5));

                // Left and right area //
                View viewCirconscription = mActivity.getLayoutInflater().inflate(R.layout.insertion_legislative_departmental_layout, null);
                final TextView circonscriptionCities = (TextView) viewCirconscription.findViewById(R.id.circonscriptionCities);
                // The count is the number of zones, including any zone that added no elected
                // candidate.
                circonscriptionCities.setText(String.format(getString(R.string.event_results_legislative_circonscriptions_number),""+mElectionCountry.zones.size()));

                LinearLayout candidatContainer = (LinearLayout) viewCirconscription.findViewById(R.id.legislative_departmental_candidate_result_container);
                candidatContainer.removeAllViews();

                // Fills results with one entry per party, ordered by seat count from highest to
                // lowest.
                setCandidateList(results, parties, colors, numbers);

                for(LegislativeDepartmentalResults.LegislativeDepartmentalResultForDisplay result : results) {
                    View viewCandidat = mActivity.getLayoutInflater().inflate(R.layout.insertion_candidat_legislative_departmental_2_layout, null);
                    viewCandidat.setLayoutParams(electedRowParams);

                    ImageView silouhette = (ImageView) viewCandidat.findViewById(R.id.elected_silouhette);
                    Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_test);
                    // mutate() gives this drawable its own state, so the party tint does not reach
                    // other users of the same resource.
                    drawable = drawable.mutate();
                    int partyColor;
                    try {
                        partyColor = Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, result.color));
                    } catch (IllegalArgumentException ex) {
                        partyColor = Color.parseColor("#000000");
                    }
                    drawable.setColorFilter(partyColor, PorterDuff.Mode.SRC_IN);
                    silouhette.setImageDrawable(drawable);

                    TextView electedX = (TextView) viewCandidat.findViewById(R.id.elected_x);
                    electedX.setTextColor(partyColor);

                    TextView electedNumber = (TextView) viewCandidat.findViewById(R.id.elected_number);
                    electedNumber.setTextColor(partyColor);
                    electedNumber.setText(""+result.electedNumbers);

                    TextView electedNames = (TextView) viewCandidat.findViewById(R.id.elected_names);
                    final SpannableString tempSpan = new SpannableString(result.party + ": "+result.electedNames);
                    // Only the party-name prefix is coloured; the names after ": " keep the
                    // default text colour.
                    tempSpan.setSpan(new ForegroundColorSpan(partyColor), 0,result.party.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    electedNames.setText(tempSpan);

                    candidatContainer.addView(viewCandidat);
                }

                View view = viewCirconscription.findViewById(R.id.departmental_separator);
                // Round 2 builds a single block, so its separator is hidden.
                view.setVisibility(View.GONE);

                circonscriptionContainer.addView(viewCirconscription);
            }
        }
    }

    /**
     * Each entry takes the party key, its colour from colors, its joined names from parties and
     * its count from numbers. All three maps are written for the same keys in addElectedCandidate,
     * so the lookups find a value. Collections.sort is stable, but ties follow HashMap iteration
     * order, which is not fixed.
     */
    private void setCandidateList(List<LegislativeDepartmentalResults.LegislativeDepartmentalResultForDisplay> results, HashMap<String, String> parties, HashMap<String,String> colors, HashMap<String, Integer> numbers) {
        for (Map.Entry<String, String> partiesEntry : parties.entrySet()) {
            results.add(new LegislativeDepartmentalResults.LegislativeDepartmentalResultForDisplay(partiesEntry.getKey(),colors.get(partiesEntry.getKey()),partiesEntry.getValue(),numbers.get(partiesEntry.getKey())));
        }
        Collections.sort(results, new Comparator<LegislativeDepartmentalResults.LegislativeDepartmentalResultForDisplay>() {
            @Override
            public int compare(LegislativeDepartmentalResults.LegislativeDepartmentalResultForDisplay o1, LegislativeDepartmentalResults.LegislativeDepartmentalResultForDisplay o2) {
                // Comparing o2 with o1 sorts in descending order: a party with 5 seats comes
                // before one with 3.
                return o2.electedNumbers.compareTo(o1.electedNumbers);
            }
        });
    }

    /**
     * Candidates who are not elected are skipped. For an elected candidate, any names already
     * stored for the party are placed first, followed by ", ", and the count goes up by one. A new
     * party starts at 1 with its colour, or black if the colour is null. Trace: "A B" for party P
     * stores "A B" and 1; then "C D" stores "A B, C D" and 2.
     */
    private void addElectedCandidate(HashMap<String, String> parties, HashMap<String, String> colors, HashMap<String, Integer> numbers, StringBuilder temp, LegislativeDepartmentalResults.LegislativeDepartmentalCandidat departmentalCandidat) {
        if(departmentalCandidat.isElected) {
            // A party is known once parties has an entry for it. numbers gets its entry in the
            // same call, so the unboxing below does not meet null.
            if(parties.get(departmentalCandidat.party.getPartyName()) != null) {
                temp.append(parties.get(departmentalCandidat.party.getPartyName())).append(", ");
                parties.remove(departmentalCandidat.party.getPartyName());
                int electedCount = numbers.get(departmentalCandidat.party.getPartyName());
                electedCount++;
                numbers.remove(departmentalCandidat.party.getPartyName());
                numbers.put(departmentalCandidat.party.getPartyName(),electedCount);
            }
            else {
                numbers.put(departmentalCandidat.party.getPartyName(),1);
                // Only the first elected candidate of a party sets its colour; later ones keep it.
                colors.put(departmentalCandidat.party.getPartyName(),departmentalCandidat.party.color != null ? departmentalCandidat.party.color : "#000000");
            }
            temp.append(departmentalCandidat.firstName).append(" ").append(departmentalCandidat.lastName);
            parties.put(departmentalCandidat.party.getPartyName(),temp.toString());
            // Clearing the buffer here lets the caller reuse it for the next candidate without
            // resetting it.
            temp.setLength(0);
        }
    }
}
