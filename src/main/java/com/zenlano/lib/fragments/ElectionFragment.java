/*
 * Shows the vote counts and candidate results of one round of an election, read from an
 * ElectionResults passed in through the fragment arguments. newInstance stores the election and a
 * zero-based round position. onCreate picks the matching ballot, onCreateView inflates the layout,
 * and bindView fills the statistics rows and builds one inflated view per candidate. When no
 * ballot matches, bindView writes zero placeholders instead.
 */
package com.zenlano.lib.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenlano.lib.R;
import com.zenlano.lib.objects.ElectionResults;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.util.Collections;

/**
 * A fragment to display an Election object
 * An Election object contains the results of an election for a list of ballots
 */

public class ElectionFragment extends BaseElectionFragment
{
	/**
	 * Tag name derived from the class, so it follows renames.
	 */
	public static final String			TAG				= ElectionFragment.class.getSimpleName();

	/** The ballot of the round displayed by this fragment */
	public ElectionResults.ElectionBallot mBallotCountry;

	/**
	 * Whole election taken from the arguments; bindView also reads its config for the candidate
	 * image URL template and the colours.
	 */
	public ElectionResults				mElectionCountry;

	/**
	 * Creates a fragment for the given election and round position
	 *
	 * @return ElectionFragment The fragment
	 *
	 */
	public static ElectionFragment newInstance(ElectionResults election, int position)
	{
		// The fragment is rebuilt from these arguments, so the election must be Parcelable. The
		// caller passes a zero-based position, which onCreate maps to a one-based round number.
		ElectionFragment fragment = new ElectionFragment();
		Bundle args = new Bundle();
		args.putParcelable("election", election);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			// A missing position reads as 0, which selects round 1.
			int position = getArguments().getInt("position", 0);
			// The code assumes the election is present whenever arguments exist; it calls
			// getRoundNb on it right away.
			mElectionCountry = getArguments().getParcelable("election");

			//Get particular round
			if (position < mElectionCountry.getRoundNb())
			{
				// Only the first election's ballots are searched. Each ballot whose round equals
				// position + 1 replaces the previous match, so with duplicates the last one wins;
				// for example, position 1 selects the ballot with round 2.
				for (ElectionResults.ElectionBallot ballot : mElectionCountry.elections.get(0).ballots)
				{
					if (ballot.round == position + 1)
						mBallotCountry = ballot;
				}
			}

			// newInstance never writes this key, so fragments built through it read false here.
			mFirstPage = getArguments().getBoolean("firstpage_displayed", false);
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		/* Handle lay-out initialization */
		mRootview = (LinearLayout) inflater.inflate(R.layout.fragment_election, container, false);

		// Get the container where the stats are placed
		mStatsContainer = (RelativeLayout) mRootview.findViewById(R.id.election_stats_container);
		// mRootview, mStatsContainer and mTitle are inherited fields that bindView and the base
		// class rely on, so they must be set before bindView runs.
		mTitle = (TextView) mRootview.findViewById(R.id.election_title);

		// Stats and title are made visible only for a position within the round count; otherwise
		// they keep whatever visibility the layout declares.
		if (getArguments() != null && getArguments().getInt("position", 0) < mElectionCountry.getRoundNb())
		{
			mStatsContainer.setVisibility(View.VISIBLE);
			mTitle.setVisibility(View.VISIBLE);
		}

		// mBallotCountry is null when no round matched, which sends bindView to its placeholder
		// branch.
		bindView(mBallotCountry);

		return mRootview;
	}

	/**
	 * Takes an Object so the base class can call it generically, but a non-null argument must be
	 * an ElectionBallot or the cast throws ClassCastException.
	 */
	@Override protected void bindView(Object e)
	{
		if (e != null)
		{
			ElectionResults.ElectionBallot mBallot = (ElectionResults.ElectionBallot) e;

			// Each statistics block below is filled, and its label shown, only when its values
			// exist. The first four blocks test for null, while the blank and null-vote blocks
			// treat -1 as absent.
			if (mBallot.result.registeredNumber != null)
			{
				mRootview.findViewById(R.id.election_nb_inscrit_libelle).setVisibility(View.VISIBLE);
				setTextView(R.id.election_nb_inscrit_value, UITools.addSeparatorsToNumber(mBallot.result.registeredNumber), mRootview);
			}

			if (mBallot.result.votedByRegisteredRatio != null && mBallot.result.votedNumber != null)
			{
				mRootview.findViewById(R.id.election_tx_inscrit_libelle).setVisibility(View.VISIBLE);
				setTextView(R.id.election_tx_inscrit_value, mBallot.result.votedByRegisteredRatio + "%", mRootview);
				setTextView(R.id.election_nb_inscrit, String.format(getString(R.string.event_nb_inscrit), UITools.addSeparatorsToNumber(mBallot.result.votedNumber)), mRootview);
			}

			if (mBallot.result.abstainedByRegisteredRatio != null && mBallot.result.abstainedNumber != null)
			{
				mRootview.findViewById(R.id.election_tx_abstention_libelle).setVisibility(View.VISIBLE);
				setTextView(R.id.election_tx_abstention_value, mBallot.result.abstainedByRegisteredRatio + "%", mRootview);
				setTextView(R.id.election_nb_abstention, String.format(getString(R.string.event_nb_inscrit), UITools.addSeparatorsToNumber(mBallot.result.abstainedNumber)), mRootview);
			}

			if (mBallot.result.validByVotedRatio != null && mBallot.result.validNumber != null)
			{
				mRootview.findViewById(R.id.election_vote_libelle).setVisibility(View.VISIBLE);
				setTextView(R.id.election_vote_value, mBallot.result.validByVotedRatio + "%", mRootview);
				setTextView(R.id.election_nb_vote, String.format(getString(R.string.event_nb_vote), UITools.addSeparatorsToNumber(mBallot.result.validNumber)), mRootview);
			}

			if (mBallot.result.blankByVotedRatio != -1 && mBallot.result.blankNumber != -1)
			{
				mRootview.findViewById(R.id.election_blanc_libelle).setVisibility(View.VISIBLE);
				setTextView(R.id.election_blanc_value, mBallot.result.blankByVotedRatio + "%", mRootview);
				setTextView(R.id.election_nb_blanc, String.format(getString(R.string.event_nb_vote), UITools.addSeparatorsToNumber(mBallot.result.blankNumber)), mRootview);
			}

			if (mBallot.result.nullByVotedRatio != -1 && mBallot.result.nullNumber != -1)
			{
				mRootview.findViewById(R.id.election_null_libelle).setVisibility(View.VISIBLE);
				setTextView(R.id.election_null_value, mBallot.result.nullByVotedRatio + "%", mRootview);
				setTextView(R.id.election_nb_null, String.format(getString(R.string.event_nb_vote), UITools.addSeparatorsToNumber(mBallot.result.nullNumber)), mRootview);
			}

			//Sort the candidates list
			Collections.sort(mBallot.result.candidatures);

			LinearLayout candidatContainer = (LinearLayout) mRootview.findViewById(R.id.election_candidat_container);
			// Clearing first keeps a repeated bindView from stacking duplicate candidate rows.
			candidatContainer.removeAllViews();
			for (ElectionResults.ElectionCandidat candidat : mBallot.result.candidatures)
			{
				// Inflated without a parent, so the layout params must be set by hand below before
				// the view is added.
				View viewCandidat = mActivity.getLayoutInflater().inflate(R.layout.insertion_candidat_election, null);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, UITools.getPixelDensity(mActivity, 20));
				viewCandidat.setLayoutParams(params);

				// The config image template holds a {slug} placeholder that is replaced with the
				// candidate's slug to form the photo URL.
				String urlImage = mElectionCountry.config.image.candidate.replace("{slug}", candidat.slug);

				ImageView image = (ImageView) viewCandidat.findViewById(R.id.candidat_img);
				// Falls back to the default_user drawable when the photo fails to load.
				RequestOptions requestOptions = new RequestOptions().centerCrop().error(R.drawable.default_user);

				Glide.with(mActivity).load(urlImage).apply(requestOptions).transition(new DrawableTransitionOptions().crossFade()).into(image);

				ImageView check = (ImageView) viewCandidat.findViewById(R.id.candidat_check);
				try
				{
					// Color.parseColor throws IllegalArgumentException for an unparsable string,
					// so the party colour combined by Utils.getColorHexa falls back to black. The
					// same pattern repeats for the percentage text and the progress bar.
					check.setColorFilter(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, candidat.party.color)));
				}
				catch (IllegalArgumentException ex)
				{
					check.setColorFilter(Color.parseColor("#000000"));
				}
				// The check mark is shown only for elected candidates and removed from layout
				// otherwise.
				if (candidat.isElected)
					check.setVisibility(View.VISIBLE);
				else
					check.setVisibility(View.GONE);

				TextView percent = (TextView) viewCandidat.findViewById(R.id.candidat_percent);
				percent.setText(candidat.result.votesByValidRatio + "%");
				try
				{
					percent.setTextColor(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, candidat.party.color)));
				}
				catch (IllegalArgumentException ex)
				{
					percent.setTextColor(Color.parseColor("#000000"));
				}

				TextView name = (TextView) viewCandidat.findViewById(R.id.candidat_name);
				name.setText(String.format(getString(R.string.event_candidat_name), candidat.firstName + " " + candidat.lastName));

				TextView party = (TextView) viewCandidat.findViewById(R.id.candidat_party);
				party.setText(candidat.party.acronym);

				ProgressBar progress = (ProgressBar) viewCandidat.findViewById(R.id.candidat_progress);
				// A maximum of 10000 keeps two decimals of the percentage. For example, 48.57
				// becomes 4857; the int cast truncates any further digits.
				progress.setMax(10000);
				progress.setProgress((int) (candidat.result.votesByValidRatio * 100));
				LayerDrawable layerDrawable = (LayerDrawable) progress.getProgressDrawable();
				// Only the progress layer is tinted, so the track layer keeps its own colour.
				Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
				try
				{
					progressDrawable.setColorFilter(Color.parseColor(Utils.getColorHexa(mElectionCountry.config.color, candidat.party.color)), PorterDuff.Mode.SRC_IN);
				}
				catch (IllegalArgumentException ex)
				{
					progressDrawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
				}

				candidatContainer.addView(viewCandidat);
			}
		}
		else
		{
			((TextView) mRootview.findViewById(R.id.election_nb_inscrit_value)).setText("0");
			((TextView) mRootview.findViewById(R.id.election_tx_inscrit_value)).setText("0,00%");
			((TextView) mRootview.findViewById(R.id.election_nb_inscrit)).setText(String.format(getString(R.string.event_nb_inscrit), "0"));
			((TextView) mRootview.findViewById(R.id.election_tx_abstention_value)).setText("0,00%");
			((TextView) mRootview.findViewById(R.id.election_nb_abstention)).setText(String.format(getString(R.string.event_nb_inscrit), "0"));
			((TextView) mRootview.findViewById(R.id.election_vote_value)).setText("0,00%");
			((TextView) mRootview.findViewById(R.id.election_nb_vote)).setText(String.format(getString(R.string.event_nb_vote), "0"));
			((TextView) mRootview.findViewById(R.id.election_blanc_value)).setText("0,00%");
			((TextView) mRootview.findViewById(R.id.election_nb_blanc)).setText(String.format(getString(R.string.event_nb_vote), "0"));
			
			// The placeholder branch leaves no candidate rows on screen.
			LinearLayout candidatContainer = (LinearLayout) mRootview.findViewById(R.id.election_candidat_container);
			candidatContainer.removeAllViews();
		}

	}

}
