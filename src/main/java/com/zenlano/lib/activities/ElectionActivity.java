/*
 * Shows election results for the whole country and for places the user searches, with one pager
 * tab per voting round. The static displayEventActivity fetches the country results, falling back
 * to the Volley cache on failure, and starts ParseElectionZones to fill the static mLocalization;
 * it then opens this activity with the results in its extras. Typing three or more characters
 * filters mLocalization through LocalizationAdapter, and picking a zone calls callResults.
 * callResults picks an endpoint from zone.type, then either pushes ballots into the presidential
 * fragments with doSearch or makes the legislative adapter rebuild its fragments. mActualZone,
 * mZoneFrom, currentPosition and the static progress dialog are shared by all these steps, and
 * callResults must set the zones before the adapter's getItem reads them.
 */
package com.zenlano.lib.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.fragments.BaseElectionFragment;
import com.zenlano.lib.fragments.ElectionFragment;
import com.zenlano.lib.fragments.LegislativeCityFragment;
import com.zenlano.lib.fragments.LegislativeDepartmentalFragment;
import com.zenlano.lib.fragments.LegislativeFragment;
import com.zenlano.lib.objects.ElectionLocalization;
import com.zenlano.lib.objects.ElectionLocalization.Zone;
import com.zenlano.lib.objects.ElectionResults;
import com.zenlano.lib.objects.LegislativeDepartmentalResults;
import com.zenlano.lib.objects.LegislativeNationalResults;
import com.zenlano.lib.tools.ChromeCustomTabs;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;
import com.zenlano.lib.views.ClearableAutoCompleteTextView;
import com.zenlano.lib.views.ClearableAutoCompleteTextView.OnClearListener;
import com.zenlano.lib.views.WrappedViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ElectionActivity extends BaseActivity
{
	/**
	 * Number of pager pages, one per round. A result set with fewer rounds than this gets swiping
	 * turned off, and its second tab shows a snackbar instead of switching.
	 */
	public static final int MAX_TAB = 2;
	public static final String TAG = ElectionActivity.class.getSimpleName();
	/**
	 * These two keys are both the intent extra names and the values compared with
	 * mElectionParam.type. The legislative extra carries a raw JSON string; the presidential extra
	 * carries a parcelable ElectionResults.
	 */
	public static final String ARG_RESULTS_LEGISLATIVE = "legislatives";
	public static final String ARG_RESULTS_PRESIDENTIAL = "presidential";
	/**
	 * Main-thread handler used to show and dismiss the progress dialog from any thread. Posted
	 * runnables run in the order they were posted.
	 */
	public static final Handler UIHandler = new Handler(Looper.getMainLooper());
	/**
	 * Zone lists written by ParseElectionZones on a background thread and read by the suggestion
	 * filter. Until that task finishes this is null, and every filter pass then yields an empty
	 * list.
	 */
	public static ElectionLocalization mLocalization;
	/**
	 * One dialog shared by the static launcher and by callResults. Each getProgressDialog call
	 * replaces it, so later dismiss calls act on the most recent dialog.
	 */
	public static ProgressDialog progress;
	/**
	 * Name of the field that holds the payload in every JSON reply parsed in this class.
	 */
	public static final String RESPONSE = "response";
	/**
	 * Reset to -1 when the search box is cleared or holds fewer than three characters.
	 */
	public int selectedPosition = -1;
	private ListView mSuggestionLv;
	private ImageView mBgSearch;
	private RelativeLayout mResultsContainer;
	private RelativeLayout mNationalsResultsContainer;
	private LinearLayout mPagerTabsContainer;
	private LinearLayout mSearchContainer;
	/**
	 * Lets the first scroll event on the nationals container pass without closing the keyboard.
	 * After that event, scrolling with a short query closes it.
	 */
	private boolean mFirstScroll = true;
	/**
	 * Set by callResults and handed to the circonscription fragments that the legislative adapter
	 * builds.
	 */
	private String mCirconscriptionDetails;
	private ViewGroup header;
	private Activity mActivity;
	private WrappedViewPager mPager;
	private FragmentStatePagerAdapter mPagerAdapter;
	private PagerSlidingTabStrip mPagerTabs;
	private ClearableAutoCompleteTextView mSearchTextview;
	private boolean mIsLegislative;
	/**
	 * The ten fragment fields hold whatever the adapters' getItem last created. They stay null
	 * until then and are used to forward searches and orientation changes.
	 */
	private ElectionFragment mFragmentFirstRound;
	private ElectionFragment mFragmentSecondRound;
	private LegislativeFragment mLegislativeCirconscriptionSecondRound;
	private LegislativeFragment mLegislativeCirconscriptionFirstRound;
	private LegislativeDepartmentalFragment mLegislativeDepartmentalSecondRound;
	private LegislativeDepartmentalFragment mLegislativeDepartmentalFirstRound;
	private LegislativeFragment mLegislativeSecondRound;
	private LegislativeFragment mLegislativeFirstRound;
	private LegislativeCityFragment mLegislativeCityFirstRound;
	private LegislativeCityFragment mLegislativeCitySecondRound;
	/**
	 * Raw "response" JSON from the last department or town query. The department and city
	 * fragments receive this string rather than a parsed object.
	 */
	private String mLegislativeDepartmentalResults;
	/**
	 * Index of the selected tab. sendTagXiti uses it to name the round, and setPagerStripTextColor
	 * uses it to draw that tab in black.
	 */
	private int currentPosition = 0;
	/**
	 * Zone whose results are on screen. Its type decides which fragment class
	 * LegislativeResultPagerAdapter.getItem creates.
	 */
	private ElectionLocalization.Zone mActualZone;
	/**
	 * Zone shown before mActualZone. For zone types 60 and 65, its slug prefixes the tag that is
	 * sent.
	 */
	private ElectionLocalization.Zone mZoneFrom;
	/**
	 * Country legislative results, taken from the launch extras. They are replaced when a zone
	 * whose type matches no specific case is reloaded.
	 */
	private LegislativeNationalResults mLegislativeNationalResults;
	/**
	 * Results of the last circonscription query (type 60 or 65). The circonscription fragments are
	 * built from these.
	 */
	private LegislativeNationalResults mLegislativeCirconscriptionResults;
	/**
	 * Presidential results from the launch extras. Fragments receive them when created, and later
	 * receive zone results through doSearch.
	 */
	private ElectionResults mElectionResults;

	/**
	 * Display eventActivity.
	 *
	 * @param context the context
	 */
	public static void displayEventActivity(final Activity context)
	{

		// If there is no error message.
		if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mElectionParam != null
				&& Utils.isBlank(BaseHomeActivity.mInsertion.mElectionParam.error_msg))
		{
			// If all
			// information are
			// here, call api
			// of results.
			if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mElectionParam != null
					&& BaseHomeActivity.mInsertion.mElectionParam.hasCountryResults()
					&& BaseHomeActivity.mInsertion.mElectionParam.hasAreas())
			{
				// Zone parsing runs in the background alongside the results request. Its output
				// lands in mLocalization and is not awaited here.
				new ParseElectionZones().execute(context);
				// The dialog is configured and shown through UIHandler, so it may become visible
				// only after this method returns.
				progress = getProgressDialog(context);
				final String urlResults = BaseHomeActivity.mInsertion.mElectionParam.apis.results.country;
				// The country URL is known to exist because hasCountryResults was checked just
				// above.
				Parser.getJsonObjectFromServer(urlResults, true, new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						// The activity starts only while the app is in the foreground and the
						// calling activity is alive. Otherwise the reply is dropped, though the
						// dialog is still dismissed when possible.
						if (!ActivityLifecycle.get().isBackground() && !Utils.isActivityDestroyed(context))
						{
							final Intent electionIntent = new Intent(context, ElectionActivity.class);
							Bundle args = new Bundle();
							Gson gson = new Gson();
							// Legislative data is passed on as the raw "response" string and
							// parsed in onCreate. Presidential data is parsed here into a
							// parcelable ElectionResults.
							if (BaseHomeActivity.mInsertion.mElectionParam.type.equals(ARG_RESULTS_LEGISLATIVE))
							{
								args.putString(ARG_RESULTS_LEGISLATIVE, response.optString(RESPONSE));
							}
							else
							{
								ElectionResults electionResults = gson.fromJson(response.optString(RESPONSE), ElectionResults.class);
								args.putParcelable(ARG_RESULTS_PRESIDENTIAL, electionResults);
							}
							electionIntent.putExtras(args);
							context.startActivity(electionIntent);
						}
						if (!Utils.isActivityDestroyed(context))
						{
							progress.dismiss();
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						try
						{
							if (!ActivityLifecycle.get().isBackground() && !Utils.isActivityDestroyed(context))
							{
								// On a network error, the last cached body for the same URL is
								// parsed exactly like a live reply. If nothing is cached, reading
								// entry.data throws, and the catch below shows the error snackbar.
								Cache.Entry entry = Parser.getCache(urlResults);
								JSONObject json = new JSONObject(new String(entry.data));
								final Intent electionIntent = new Intent(context, ElectionActivity.class);
								Bundle args = new Bundle();
								Gson gson = new Gson();
								if (BaseHomeActivity.mInsertion.mElectionParam.type.equals(ARG_RESULTS_LEGISLATIVE))
								{
									args.putString(ARG_RESULTS_LEGISLATIVE, json.optString(RESPONSE));
								}
								else
								{
									ElectionResults electionResults = gson.fromJson(json.optString(RESPONSE), ElectionResults.class);
									args.putParcelable(ARG_RESULTS_PRESIDENTIAL, electionResults);
								}
								electionIntent.putExtras(args);
								context.startActivity(electionIntent);
							}
						}
						catch (Exception e)
						{
							// No cache available at the moment, display error.
							Parser.displayError(error);
							Snackbar.make(context.findViewById(android.R.id.content), R.string.event_not_loaded, Snackbar.LENGTH_LONG).show();
						}
						finally
						{
							// The finally block dismisses the dialog on every path through the
							// error handler, including the background and destroyed cases.
							progress.dismiss();
						}
					}
				});
			}
			else
			{
				// Without country results or area data, no request is made and only a snackbar is
				// shown.
				Snackbar.make(context.findViewById(android.R.id.content), R.string.event_not_loaded, Snackbar.LENGTH_LONG).show();
			}
		}
		else
		// Error, display error message.
		{
			// Error branch, reached when no election parameters are loaded or error_msg is not
			// blank. It shows error_msg, with an update action that opens the Play Store when
			// has_error_action is set.
			if (context != null)
			{
				// A snackbar needs a view to attach to. When nothing has focus, the same message
				// is shown in a dialog instead.
				if (context.getCurrentFocus() != null)
				{
					Snackbar snackbar = Snackbar.make(context.getCurrentFocus(), BaseHomeActivity.mInsertion.mElectionParam.error_msg,
							Snackbar.LENGTH_LONG);
					snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorApp));
					if (BaseHomeActivity.mInsertion.mElectionParam.has_error_action)
					{
						snackbar.setAction(R.string.event_error_maj, new OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								Utils.launchPlayStore(context);
							}
						});
					}

					((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
					// The action view is looked up by id and may be absent. Its padding is cleared
					// only when it is found.
					TextView actionSnack = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
					if (actionSnack != null)
					{
						actionSnack.setPadding(0, 0, 0, 0);
					}
					snackbar.show();
				}
				else
				{
					// The dialog always has one neutral button: either the update action or a
					// plain OK that only closes it.
					final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
					View dialogView = context.getLayoutInflater().inflate(R.layout.alert_dialog, null);
					builder.setView(dialogView);
					if (BaseHomeActivity.mInsertion.mElectionParam.has_error_action)
					{
						builder.setNeutralButton(R.string.event_error_maj, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialogInterface, int which)
							{
								Utils.launchPlayStore(context);
							}
						});
					}
					else
					{
						builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialogInterface, int which)
							{
								// do nothing
							}
						});
					}

					final AlertDialog dialog = builder.create();
					TextView msgView = (TextView) dialogView.findViewById(R.id.dialog_msg);
					msgView.setText(BaseHomeActivity.mInsertion.mElectionParam.error_msg);
					msgView.setGravity(Gravity.CENTER_HORIZONTAL);

					// No dialog is shown for an activity that is already finishing.
					if (!context.isFinishing())
					{
						dialog.show();

						// Stretch the neutral button to full width.
						Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
						// The button is read after show() because AlertDialog creates its buttons
						// when shown. Its layout params are widened so the single button spans the
						// full width.
						LinearLayout.LayoutParams neutralButtonLL = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
						neutralButtonLL.width = ViewGroup.LayoutParams.MATCH_PARENT;
						neutralButton.setLayoutParams(neutralButtonLL);
					}
				}
			}
		}
	}

	@NonNull
	private static ProgressDialog getProgressDialog(final Activity context)
	{
		// Built here but configured and shown on the main thread, so callers on any thread can use
		// it. A dismiss that is later posted through UIHandler still runs after this show.
		progress = new ProgressDialog(context, R.style.AppCompatDialogStyle);
		UIHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				progress.setMessage(context.getString(R.string.loading));
				progress.setCancelable(true);
				progress.setIndeterminate(true);
				// Below API 21 the dialog window background is made transparent.
				if (android.os.Build.VERSION.SDK_INT < 21)
				{
					progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
				progress.show();
			}
		});
		return progress;
	}

	/**
	 * Clean string to comparison.
	 *
	 * @param original the original string
	 * @return the string
	 */
	public static String cleanZone(String original)
	{
		String s;
		// Only lowercase accented letters are mapped, so callers lowercase the text first. Spaces,
		// hyphens and apostrophes are removed. Example: "saint-étienne" becomes "saintetienne",
		// and then "stetienne" in the step below.
		s = original.replace("à", "a").replace("â", "a").replace("æ", "ae").replace("ç", "c").replace("è", "e").replace("é", "e").replace("ê", "e")
				.replace("ë", "e").replace("î", "i").replace("ï", "i").replace("ô", "o").replace("œ", "oe").replace("ù", "u").replace("û", "u")
				.replace("ü", "u").replace(" ", "").replace("-", "").replace("'", "");

		// String.replace changes every occurrence of "saint", not just the leading one.
		if (s.startsWith("saint"))
		{
			s = s.replace("saint", "st");
		}

		if (s.startsWith("sainte"))
		{
			s = s.replace("sainte", "ste");
		}
		return s;
	}

	/**
	 * Builds the screen from the launch extras and static election parameters: title and header
	 * image, search box, suggestion list, and the round pager. The adapter is installed last. The
	 * screen shows either the pager, the suggestion list, or an "unavailable" container, and the
	 * listeners below switch between these three states.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = this;
		if (!isFinishing())
		{
			// Lock the screen orientation.
			Utils.lockScreen(this);
			// Runs only when the activity is not already finishing. The screen orientation is
			// locked first.
			setContentView(R.layout.activity_election);

			// Without an election title, the default event title is used. Otherwise the title is
			// upper-cased and shown with two leading spaces.
			if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mElectionParam == null
					|| Utils.isBlank(BaseHomeActivity.mInsertion.mElectionParam.title))
			{
				setToolBar(R.string.event);
			}
			else if (BaseHomeActivity.mInsertion != null)
			{
				setToolBar("  " + BaseHomeActivity.mInsertion.mElectionParam.title.toUpperCase());
			}
			if (BaseHomeActivity.mInsertion != null && BaseHomeActivity.mInsertion.mElectionParam != null
					&& BaseHomeActivity.mInsertion.mElectionParam.type != null)
			{
				mIsLegislative = BaseHomeActivity.mInsertion.mElectionParam.type.equals(ARG_RESULTS_LEGISLATIVE);
			}

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.setLogo(R.drawable.logo_square);

			mSearchContainer = (LinearLayout) findViewById(R.id.election_search_header);
			Gson gson = new Gson();

			// Gson returns null for a null string, so a presidential launch leaves
			// mLegislativeNationalResults null. A legislative launch leaves mElectionResults null.
			mLegislativeNationalResults = gson.fromJson(getIntent().getStringExtra(ARG_RESULTS_LEGISLATIVE), LegislativeNationalResults.class);
			mElectionResults = getIntent().getParcelableExtra(ARG_RESULTS_PRESIDENTIAL);

			if (Constant.IS_TABLET)
			{
				LinearLayout linearContainer = (LinearLayout) findViewById(R.id.election_title_container);
				linearContainer.setGravity(Gravity.CENTER);
			}

			((TextView) findViewById(R.id.election_title_result)).setText(BaseHomeActivity.mInsertion.mElectionParam.title);

			mBgSearch = (ImageView) findViewById(R.id.election_bg);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
			mBgSearch.setLayoutParams(params);
			// The background image is capped at the pixel height that getPixelDensity gives for
			// 168.
			mBgSearch.setMaxHeight(UITools.getPixelDensity(this, 168));
			
			RequestOptions requestOptions = new RequestOptions()
			        .fitCenter();
			Glide.with(this)
					.load(Parser.backendUrl(BaseHomeActivity.mInsertion.mElectionParam.getUrlImage(this)))
					.apply(requestOptions)
					.transition(new DrawableTransitionOptions().crossFade())
					.into(mBgSearch);

			mSearchTextview = (ClearableAutoCompleteTextView) findViewById(R.id.election_search_edit);
			mPager = (WrappedViewPager) findViewById(R.id.election_pager);
			mPagerTabs = (PagerSlidingTabStrip) findViewById(R.id.election_pager_header);
			mSuggestionLv = (ListView) findViewById(R.id.election_suggestion_lv);
			mNationalsResultsContainer = (RelativeLayout) findViewById(R.id.election_results_nationals_container);
			mResultsContainer = (RelativeLayout) findViewById(R.id.election_results_container);
			TextView mResultUnavailableCollecteNationalstv = (TextView) findViewById(R.id.election_collecte_nationals_page);
			TextView mResultUnavailableCollectestv = (TextView) findViewById(R.id.election_collecte_page);

			// Legislative elections replace the search hint and the "unavailable" texts with their
			// own strings.
			if (mIsLegislative)
			{
				mSearchTextview.setHint(getString(R.string.event_search_hint_legislative));
				TextView unavailableNationalsView = ((TextView) findViewById(R.id.election_results_unavailable_nationals_tv));
				unavailableNationalsView.setText(getString(R.string.event_results_unavailable_nationals_legislative));
				TextView unavailableView = ((TextView) findViewById(R.id.election_results_unavailable_tv));
				unavailableView.setText(getString(R.string.event_results_unavailable_legislative));
				mResultUnavailableCollecteNationalstv.setText(getString(R.string.event_results_unavailable_nationals_2_legislative));
				mResultUnavailableCollectestv.setText(getString(R.string.event_results_unavailable_2_legislative));
			}

			// Both "collecte" links open the results-unavailable page, and a different link is
			// used for legislative elections.
			setCustomSpan(mResultUnavailableCollecteNationalstv);
			setCustomSpan(mResultUnavailableCollectestv);

			LayoutInflater inflater = getLayoutInflater();
			// The header is added as non-selectable. ListView then wraps the adapter in a
			// HeaderViewListAdapter, which is why filters below are reached through
			// getWrappedAdapter.
			header = (ViewGroup) inflater.inflate(R.layout.election_suggestion_header, mSuggestionLv, false);
			mSuggestionLv.addHeaderView(header, null, false);

			if (mIsLegislative)
			{
				// With no results or zero rounds, the pager and tabs are hidden and the nationals
				// "unavailable" container is shown. Otherwise the first election's ballots are
				// sorted before the fragments read them.
				if (mLegislativeNationalResults == null || mLegislativeNationalResults.getRoundNb() == 0)
				{
					mPager.setVisibility(View.GONE);
					mPagerTabs.setVisibility(View.GONE);
					mNationalsResultsContainer.setVisibility(View.VISIBLE);
				}
				else
				{
					Collections.sort(mLegislativeNationalResults.elections.get(0).ballots);
					mPager.setVisibility(View.VISIBLE);
					mPagerTabs.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (mElectionResults == null || mElectionResults.getRoundNb() == 0)
				{
					mPager.setVisibility(View.GONE);
					mPagerTabs.setVisibility(View.GONE);
					mNationalsResultsContainer.setVisibility(View.VISIBLE);
				}
				else
				{
					Collections.sort(mElectionResults.elections.get(0).ballots);
					mPager.setVisibility(View.VISIBLE);
					mPagerTabs.setVisibility(View.VISIBLE);
				}
			}

			mSuggestionLv.setDividerHeight(0);
			mSuggestionLv.setVisibility(View.GONE);
			header.setVisibility(View.GONE);

			try
			{
				// The adapter constructor declares IOException. If it is thrown, the list has no
				// adapter and the error is only logged.
				mSuggestionLv.setAdapter(new LocalizationAdapter(this));
			}
			catch (IOException e)
			{
				Log.e(TAG, "Error set suggestion adapter", e);
			}

			mSuggestionLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					UITools.closeKeyboard(ElectionActivity.this, mSearchTextview);
					// getItemAtPosition goes through the header-aware adapter, so the header row
					// does not shift which zone is read.
					Zone zone = (Zone) mSuggestionLv.getItemAtPosition(position);
					mSearchTextview.setText(zone.name);

					final String temp = BaseHomeActivity.mInsertion.mElectionParam.title.toLowerCase().replace(" ", "_");
					Xiti.getInstance(ElectionActivity.this).sendActionChapters("elections", temp, "recherche", zone.slug);

					mSuggestionLv.setVisibility(View.GONE);
					header.setVisibility(View.GONE);

					mPager.setVisibility(View.VISIBLE);
					mPagerTabs.setVisibility(View.VISIBLE);

					// A clone is passed because later steps change the zone: nationalResults
					// rewrites its slug and resetVewToNationalLegislative changes its type. The
					// entry in mLocalization stays as loaded.
					callResults((Zone) zone.clone(), null, null);
				}
			});

			mSearchTextview.setOnClearListener(new OnClearListener()
			{
				@Override
				public void onClear()
				{
					// Clearing resets the list filter and switches the view back to country
					// results.
					selectedPosition = -1;
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

					mSearchTextview.hideClearButton();
					mSearchTextview.setText("");

					((Filterable) ((HeaderViewListAdapter) mSuggestionLv.getAdapter()).getWrappedAdapter()).getFilter().filter("");

					// Presidential fragments return to the country figures through cancelSearch.
					if (mFragmentFirstRound != null)
					{
						mFragmentFirstRound.cancelSearch(mFragmentFirstRound.mTitle, mFragmentFirstRound.mBallotCountry);
					}

					if (mFragmentSecondRound != null)
					{
						mFragmentSecondRound.cancelSearch(mFragmentSecondRound.mTitle, mFragmentSecondRound.mBallotCountry);
					}
					else if (mLegislativeSecondRound != null || mLegislativeFirstRound != null)
					{
						// For legislative elections the zone type becomes 10, so the adapter
						// rebuilds the country fragments. References to zone-specific fragments
						// are then dropped.
						resetVewToNationalLegislative();
						mLegislativeDepartmentalFirstRound = null;
						mLegislativeDepartmentalSecondRound = null;
						mLegislativeCityFirstRound = null;
						mLegislativeCitySecondRound = null;
						mLegislativeCityFirstRound = null;
						mLegislativeCitySecondRound = null;
					}

					// Same tab rule as in setPagerAdapter. Example: a round count of 1 is below 2,
					// so swiping is off, page 0 is shown and tab 1 answers with a snackbar. A
					// count of 2 enables swiping, selects page 1 and makes tab 1 switch pages.
					if (mElectionResults != null && mElectionResults.getRoundNb() < MAX_TAB
							|| mLegislativeNationalResults != null && mLegislativeNationalResults.getRoundNb() < MAX_TAB)
					{
						mPager.setSwipeable(false);
						mPager.setCurrentItem(0);

						if (mPagerTabsContainer.getChildCount() > 1)
						{
							mPager.setCurrentItem(0);
							mPagerTabsContainer.getChildAt(1).setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									Snackbar.make(mPager, R.string.event_round_disable, Snackbar.LENGTH_LONG).show();
								}
							});
						}
					}
					else
					{
						mPager.setSwipeable(true);
						if (mPagerTabsContainer.getChildCount() > 1)
						{
							mPager.setCurrentItem(1);
							mPagerTabsContainer.getChildAt(1).setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									mPager.setCurrentItem(1);
								}
							});
						}
					}

					// With zero rounds, everything except the nationals "unavailable" container is
					// hidden. The presidential fragments also hide their stats and title.
					if (    mElectionResults != null && mElectionResults.getRoundNb() == 0 ||
							mLegislativeNationalResults != null && mLegislativeNationalResults.getRoundNb() == 0)
					{
						mSuggestionLv.setVisibility(View.GONE);
						header.setVisibility(View.GONE);
						mPager.setVisibility(View.GONE);
						mPagerTabs.setVisibility(View.INVISIBLE);
						mNationalsResultsContainer.setVisibility(View.VISIBLE);
						mResultsContainer.setVisibility(ViewGroup.GONE);
						if (mFragmentFirstRound != null)
						{
							mFragmentFirstRound.mStatsContainer.setVisibility(ViewGroup.GONE);
							mFragmentFirstRound.mTitle.setVisibility(ViewGroup.GONE);
							mFragmentFirstRound.hideOrShowNullAndBlank(false, mFragmentFirstRound.mStatsContainer);
						}
						if (mFragmentSecondRound != null)
						{
							mFragmentSecondRound.mStatsContainer.setVisibility(ViewGroup.GONE);
							mFragmentSecondRound.mTitle.setVisibility(ViewGroup.GONE);
							mFragmentSecondRound.hideOrShowNullAndBlank(false, mFragmentSecondRound.mStatsContainer);
						}
					}
					else
					{
						mResultsContainer.setVisibility(View.GONE);
					}
				}
			});

			mSearchTextview.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{
					// Filtering starts at three characters (length above 2). The window switches
					// to resize mode so the list is not covered by the keyboard, and every result
					// view is hidden.
					if (charSequence.length() > 2)
					{
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						mSuggestionLv.setVisibility(View.VISIBLE);
						header.setVisibility(View.VISIBLE);
						((Filterable) ((HeaderViewListAdapter) mSuggestionLv.getAdapter()).getWrappedAdapter()).getFilter().filter(charSequence);
						mPager.setVisibility(View.GONE);
						mPagerTabs.setVisibility(View.INVISIBLE);
						mNationalsResultsContainer.setVisibility(View.GONE);
						mResultsContainer.setVisibility(ViewGroup.GONE);
					}
					else
					{
						// Below three characters the suggestions are cleared and the pager comes
						// back, unless the results have zero rounds.
						selectedPosition = -1;
						mSuggestionLv.setVisibility(View.GONE);
						header.setVisibility(View.GONE);
						((Filterable) ((HeaderViewListAdapter) mSuggestionLv.getAdapter()).getWrappedAdapter()).getFilter().filter("");

						if (    mElectionResults != null && mElectionResults.getRoundNb() == 0  ||
								mLegislativeNationalResults != null && mLegislativeNationalResults.getRoundNb() == 0)
						{
							mPager.setVisibility(View.GONE);
							mPagerTabs.setVisibility(View.INVISIBLE);
						}
						else
						{
							mPager.setVisibility(View.VISIBLE);
							mPagerTabs.setVisibility(View.VISIBLE);
							mNationalsResultsContainer.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void afterTextChanged(Editable editable)
				{

				}
			});

			mSearchTextview.hideClearButton();
			// A second watcher only shows the clear button when there is text and hides it when
			// the box is empty.
			mSearchTextview.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
				{

					if (mSearchTextview.getText() != null && mSearchTextview.getText().length() != 0)
					{
						mSearchTextview.showClearButton();
					}
					else
					{
						mSearchTextview.hideClearButton();
					}
				}

				@Override
				public void afterTextChanged(Editable editable)
				{

				}
			});

			mSearchTextview.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// The search key only closes the keyboard. Returning true consumes it, and any
					// other action falls through to the default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						UITools.closeKeyboard(ElectionActivity.this, mSearchTextview);
						return true;
					}
					return false;
				}

			});

			// The legislative or presidential adapter is chosen by the election type read above.
			setPagerAdapter(mIsLegislative ? new LegislativeResultPagerAdapter(getFragmentManager()) : new ElectionResultPagerAdapter(getFragmentManager()));

			mNationalsResultsContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
			{

				@Override
				public void onScrollChanged()
				{
					// Scrolling while the query is shorter than three characters drops focus and
					// closes the keyboard. The first scroll event only clears mFirstScroll.
					if (mSearchTextview.getText().length() < 3 && !mFirstScroll)
					{
						mSearchTextview.clearFocus();
						UITools.closeKeyboard(ElectionActivity.this, mSearchTextview);
					}
					else
					{
						mFirstScroll = false;
					}
				}
			});

			mResultsContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
			{

				@Override
				public void onScrollChanged()
				{
					// This listener never clears mFirstScroll, so it acts only after the nationals
					// container has seen its first scroll.
					if (mSearchTextview.getText().length() < 3 && !mFirstScroll)
					{
						mSearchTextview.clearFocus();
						UITools.closeKeyboard(ElectionActivity.this, mSearchTextview);
					}
				}
			});
		}
	}

	/**
	 * Type 10 matches none of the specific branches in LegislativeResultPagerAdapter.getItem, so
	 * the rebuild falls through to the country fragments. getItemPosition returns POSITION_NONE,
	 * which makes notifyDataSetChanged recreate them.
	 */
	private void resetVewToNationalLegislative()
	{
		if (mActualZone != null)
		{
			mActualZone.type = 10;
		}
		mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Installs the adapter and opens the tab given by getLastBallotNb, binds the tab strip, styles
	 * the tab titles and sends the first tag. Example: getLastBallotNb returning 1 opens the
	 * second tab. When neither result set is loaded, page 0 is used.
	 */
	private void setPagerAdapter(FragmentStatePagerAdapter pagerAdapter)
	{
		mPagerAdapter = pagerAdapter;
		mPager.setAdapter(mPagerAdapter);
		currentPosition = mIsLegislative ? (mLegislativeNationalResults != null ? mLegislativeNationalResults.getLastBallotNb() : 0)
				: (mElectionResults != null ? mElectionResults.getLastBallotNb() : 0);
		mPager.setCurrentItem(currentPosition);
		sendTagXiti(null);

		// Bind the tabs to the ViewPager.
		mPagerTabs = (PagerSlidingTabStrip) findViewById(R.id.election_pager_header);
		mPagerTabs.setViewPager(mPager);
		mPagerTabs.setTextSize(UITools.getPixelDensity(this, 17));
		mPagerTabs.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Proximanova-bold.ttf"), Typeface.NORMAL);
		// The strip's first child is the layout that holds one TextView per tab.
		// setPagerStripTextColor and the tab-1 click handlers all depend on it.
		mPagerTabsContainer = (LinearLayout) mPagerTabs.getChildAt(0);
		setPagerStripTextColor(true);

		// Fewer rounds than MAX_TAB turns swiping off and makes tab 1 answer with a snackbar
		// instead of switching.
		if (mElectionResults != null && mElectionResults.getRoundNb() < MAX_TAB
				|| mLegislativeNationalResults != null && mLegislativeNationalResults.getRoundNb() < MAX_TAB)
		{
			mPager.setSwipeable(false);

			if (mPagerTabsContainer.getChildCount() > 1)
			{
				mPagerTabsContainer.getChildAt(1).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Snackbar.make(mPager, R.string.event_round_disable, Snackbar.LENGTH_LONG).show();
					}
				});
			}
		}

		mPagerTabs.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				currentPosition = position;
				// Circonscription zones are tagged as "fromSlug_zoneSlug". Other zones use their
				// own slug, and with no zone the tag names only the round.
				if (mActualZone != null && (mActualZone.type == 60 || mActualZone.type == 65))
				{
					sendTagXiti(mZoneFrom.slug + "_" + mActualZone.slug);
				}
				else if (mActualZone != null)
				{
					sendTagXiti(mActualZone.slug);
				}
				else
				{
					sendTagXiti(null);
				}
				// Only the colours are updated here. Titles are written once, in setPagerAdapter.
				setPagerStripTextColor(false);
				// Makes the adapter recompute its pages. With the legislative adapter this
				// recreates both fragments.
				mPagerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		mPagerAdapter.notifyDataSetChanged();
	}

	private void setCustomSpan(TextView textView)
	{
		// The paint flags are combined with OR so the existing flags stay in place.
		textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		textView.setTextColor(getResources().getColor(R.color.colorApp));
		textView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChromeCustomTabs.launchStandardTab(mActivity, getResources().getString(
						mIsLegislative ? R.string.event_results_unavailable_links_legislative : R.string.event_results_unavailable_links));
			}
		});
	}

	/**
	 * Builds the tag name and sends it. Example: search "paris" on tab 1 gives chapter null and
	 * name "paris;2eme_tour;resultats-T", where T is the title lowercased, with spaces turned into
	 * hyphens and passed through stripAccents. With no search the chapter is "resultats" and the
	 * name starts at "1er_tour" or "2eme_tour".
	 */
	private void sendTagXiti(String search)
	{
		String name = "";
		String chapter = "resultats";

		if (!Utils.isBlank(search))
		{
			chapter = null;
			name = search + ";";
		}

		name = name.concat((currentPosition == 0 ? "1er_tour" : "2eme_tour") + ";");
		String temp = BaseHomeActivity.mInsertion.mElectionParam.title.toLowerCase().replace(" ", "-");
		temp = Utils.stripAccents(temp);
		name = name.concat("resultats-" + temp);

		Xiti.getInstance(this).sendScreenChapters(chapter, null, null, null, name, BaseHomeActivity.mSlug, "elections", temp);
	}

	/**
	 * Gives every tab the bold font and marks the selected tab. When setTitle is true, it also
	 * writes the label "N" plus the superscript suffix "er", "nd" or "ème", followed by " TOUR".
	 */
	private void setPagerStripTextColor(boolean setTitle)
	{
		int tour;
		for (int i = 0; i < mPagerTabsContainer.getChildCount(); i++)
		{
			TextView tv = (TextView) mPagerTabsContainer.getChildAt(i);
			tv.setTypeface(TypefaceUtils.load(getAssets(), "fonts/Proximanova-bold.ttf"));

			if (!mIsLegislative)
			{
				// The round number comes from the ballot only when i + 1 is below the round count;
				// otherwise it is i + 1. Example: with 2 rounds, tab 0 reads ballots.get(0).round
				// and tab 1 is labelled 2.
				if (mElectionResults != null && i + 1 < mElectionResults.getRoundNb())
				{
					tour = mElectionResults.elections.get(0).ballots.get(i).round;
				}
				else
				{
					tour = i + 1;
				}
			}
			else
			{
				if (mLegislativeNationalResults != null && i + 1 < mLegislativeNationalResults.getRoundNb())
				{
					tour = mLegislativeNationalResults.elections.get(0).ballots.get(i).round;
				}
				else
				{
					tour = i + 1;
				}
			}

			if (setTitle)
			{
				if (tour == 1)
				{
					tv.setText(Html.fromHtml(tour + "<sup><small>" + "er" + "</small></sup>" + " TOUR"));
				}
				else if (tour == 2)
				{
					tv.setText(Html.fromHtml(tour + "<sup><small>" + "nd" + "</small></sup>" + " TOUR"));
				}
				else
				{
					tv.setText(Html.fromHtml(tour + "<sup><small>" + "ème" + "</small></sup>" + " TOUR"));
				}
			}

			// Compared with currentPosition, so this must be updated before the call.
			if (i == currentPosition)
			{
				tv.setTextColor(ContextCompat.getColor(this, android.R.color.black));
			}
			else
			{
				tv.setTextColor(ContextCompat.getColor(this, R.color.colorGreyDark));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The screen metrics are re-read before the layout sizes are reapplied.
		App.getInstance().initScreen(this);
		changeOrientation();
	}

	/**
	 * Reapplies the margins, paddings and image size from resources for the new configuration and
	 * reloads the header image, then notifies the fragments.
	 */
	private void changeOrientation()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBgSearch.setLayoutParams(params);
		mBgSearch.setMaxHeight(UITools.getPixelDensity(this, 168));

		RelativeLayout.LayoutParams paramsContainer = (RelativeLayout.LayoutParams) mPagerTabs.getLayoutParams();
		paramsContainer.leftMargin = getResources().getDimensionPixelOffset(R.dimen.election_margin_tabs);
		paramsContainer.rightMargin = getResources().getDimensionPixelOffset(R.dimen.election_margin_tabs);
		mPagerTabs.setLayoutParams(paramsContainer);

		mSearchContainer.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.election_padding_search_top), 0, 0);

		LinearLayout.LayoutParams paramsLinear = (LinearLayout.LayoutParams) mSearchTextview.getLayoutParams();
		paramsLinear.leftMargin = getResources().getDimensionPixelOffset(R.dimen.election_padding_search_lr);
		paramsLinear.rightMargin = getResources().getDimensionPixelOffset(R.dimen.election_padding_search_lr);
		mSearchTextview.setLayoutParams(paramsLinear);

		RequestOptions requestOptions = new RequestOptions()
		        .fitCenter();
		Glide.with(this)
				.load(Parser.backendUrl(BaseHomeActivity.mInsertion.mElectionParam.getUrlImage(this)))
				.apply(requestOptions)
				.transition(new DrawableTransitionOptions().crossFade())
				.into(mBgSearch);
		mSuggestionLv.setPadding(getResources().getDimensionPixelOffset(R.dimen.election_margin_horizontal), 0,
				getResources().getDimensionPixelOffset(R.dimen.election_margin_horizontal), 0);

		// Call fragments.
		if (mFragmentFirstRound != null)
		{
			mFragmentFirstRound.onOrientationChanged();
		}
		else if (mLegislativeCirconscriptionFirstRound != null)
		{
			mLegislativeCirconscriptionFirstRound.onOrientationChanged();
		}
		else if (mLegislativeCityFirstRound != null)
		{
			mLegislativeCityFirstRound.onOrientationChanged();
		}
		else if (mLegislativeDepartmentalFirstRound != null)
		{
			mLegislativeDepartmentalFirstRound.onOrientationChanged();
		}
		else if (mLegislativeFirstRound != null)
		{
			mLegislativeFirstRound.onOrientationChanged();
		}

		if (mFragmentSecondRound != null)
		{
			mFragmentSecondRound.onOrientationChanged();
		}
		else if (mLegislativeCirconscriptionSecondRound != null)
		{
			mLegislativeCirconscriptionSecondRound.onOrientationChanged();
		}
		else if (mLegislativeCitySecondRound != null)
		{
			mLegislativeCitySecondRound.onOrientationChanged();
		}
		else if (mLegislativeDepartmentalSecondRound != null)
		{
			mLegislativeDepartmentalSecondRound.onOrientationChanged();
		}
		else if (mLegislativeSecondRound != null)
		{
			mLegislativeSecondRound.onOrientationChanged();
		}
	}

	/**
	 * Call results of api for the given zone and refresh the results view.
	 *
	 * @param zone the zone to load results for
	 * @param circonscriptionDetails the circonscription details
	 * @param zoneFrom the zone the user comes from
	 */
	public void callResults(final Zone zone, String circonscriptionDetails, Zone zoneFrom)
	{
		// update where i come.
		if (zoneFrom != null)
		{
			// With an explicit origin, that zone becomes mZoneFrom, but its slug is overwritten
			// with the slug of the zone shown so far. This changes the object passed in.
			mZoneFrom = zoneFrom;
			if (mActualZone != null)
			{
				mZoneFrom.slug = mActualZone.slug;
			}
			mActualZone = zone;
		}
		else if (mActualZone != null)
		{
			// Without an origin, the zone shown so far becomes the origin.
			mZoneFrom = mActualZone;
			mActualZone = zone;
		}
		else
		{
			// On the first search, origin and current zone are the same object.
			mActualZone = mZoneFrom = zone;
		}

		// The dialog is shown before any check, including the case where no URL can be chosen.
		progress = getProgressDialog(mActivity);
		mCirconscriptionDetails = circonscriptionDetails;
		String urlResults = null;

		// The endpoint is chosen by zone.type: 20 region, 30 department, 40/45/50 town, 60/65
		// circonscription, and any other value the country. Every endpoint except the country one
		// gets zone.inseeCode appended. Example: type 30 gives the department URL followed by
		// inseeCode.
		if (zone != null && BaseHomeActivity.mInsertion.mElectionParam != null && BaseHomeActivity.mInsertion.mElectionParam.hasResults())
		{
			switch (zone.type)
			{
				case 20:
					urlResults = BaseHomeActivity.mInsertion.mElectionParam.apis.results.region.concat(zone.inseeCode);
					break;
				case 30:
					urlResults = BaseHomeActivity.mInsertion.mElectionParam.apis.results.department.concat(zone.inseeCode);
					break;
				case 40:
				case 45:
				case 50:
					urlResults = BaseHomeActivity.mInsertion.mElectionParam.apis.results.town.concat(zone.inseeCode);
					break;
				case 60:
				case 65:
					urlResults = BaseHomeActivity.mInsertion.mElectionParam.apis.results.circonscription.concat(zone.inseeCode);
					break;
				default:
					urlResults = BaseHomeActivity.mInsertion.mElectionParam.apis.results.country;
					break;
			}
		}

		if (urlResults != null)
		{
			Parser.getJsonObjectFromServer(urlResults, false, new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					// Results that arrive while the app is in the background are dropped. The
					// dialog is still dismissed unless the activity is destroyed.
					if (!ActivityLifecycle.get().isBackground() && !Utils.isActivityDestroyed(ElectionActivity.this))
					{
						Gson gson = new Gson();
						if (!mIsLegislative)
						{
							setPresidentialResults(zone, gson.fromJson(response.optString(RESPONSE), ElectionResults.class));
							progress.dismiss();
						}
						else if (zone != null && BaseHomeActivity.mInsertion.mElectionParam != null && BaseHomeActivity.mInsertion.mElectionParam.hasResults())
						{
							// Legislative dispatch. Type 20 does nothing here, 30 to 50 go through
							// departmentalResults, 60/65 through nationalResults, and any other
							// type replaces the country results.
							switch (zone.type)
							{
								case 20:
									break;
								case 30:
								case 40:
								case 45:
								case 50:
									departmentalResults(response, gson);
									break;
								case 60:
								case 65:
									nationalResults(response, gson);
									break;
								default:
									// National fragments read mLegislativeNationalResults in
									// getItem, so it is replaced before the adapter is notified.
									mLegislativeNationalResults = gson.fromJson(response.optString(RESPONSE), LegislativeNationalResults.class);
									setLegislativeNationalResults(zone, mLegislativeNationalResults.getRoundNb());
									break;
							}
						}
					}
					else if (!Utils.isActivityDestroyed(ElectionActivity.this))
					{
						progress.dismiss();
					}
				}

				// The stored copy feeds the circonscription fragments. Setting zone.slug from the
				// reply changes the same object held in mActualZone, so the tag sent afterwards
				// uses the slug from the reply.
				private void nationalResults(JSONObject response, Gson gson)
				{
					mLegislativeCirconscriptionResults = gson.fromJson(response.optString(RESPONSE), LegislativeNationalResults.class);
					// Parse again to read the slug.
					LegislativeNationalResults circonscriptionResults = gson.fromJson(response.optString(RESPONSE), LegislativeNationalResults.class);
					if (circonscriptionResults.elections != null && !circonscriptionResults.elections.isEmpty())
					{
						zone.slug = circonscriptionResults.slug;
						setLegislativeNationalResults(zone, mLegislativeCirconscriptionResults.getRoundNb());
					}
					else
					{
						setNoResultsView();
					}
				}

				// The raw string is kept for the department and city fragments. A typed copy is
				// parsed only to check zones and to count rounds.
				private void departmentalResults(JSONObject response, Gson gson)
				{
					mLegislativeDepartmentalResults = response.optString(RESPONSE);
					final LegislativeDepartmentalResults results = gson.fromJson(response.optString(RESPONSE), LegislativeDepartmentalResults.class);
					// A missing or empty zones list shows the no-results container instead of
					// rebuilding the pager.
					if (results.zones != null && !results.zones.isEmpty())
					{
						setLegislativeNationalResults(zone, gson.fromJson(response.optString(RESPONSE), LegislativeDepartmentalResults.class).getRoundNb());
					}
					else
					{
						setNoResultsView();
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// A network failure only shows a snackbar, and the previous results stay on
					// screen.
					Snackbar.make(mPager, R.string.event_error, Snackbar.LENGTH_LONG).show();
					progress.dismiss();
				}
			});
		}
		else
		{
			// No URL means there was no zone or the election has no results endpoint.
			Snackbar.make(mPager, R.string.event_error, Snackbar.LENGTH_LONG).show();

			// The dismiss is posted to the same main-thread queue as the show from
			// getProgressDialog, so it runs after the dialog has been shown.
			UIHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					progress.dismiss();
				}
			});
		}
	}

	/**
	 * Swaps the pager for the results "unavailable" container and closes the dialog.
	 */
	private void setNoResultsView()
	{
		mPager.setVisibility(View.GONE);
		mPagerTabs.setVisibility(View.GONE);
		mResultsContainer.setVisibility(View.VISIBLE);
		progress.dismiss();
	}

	/**
	 * Used for department, town and circonscription results as well as country results. The
	 * adapter is notified first so getItem builds fragments for the new mActualZone, and only then
	 * is the tab chosen.
	 */
	private void setLegislativeNationalResults(Zone zone, int roundNb)
	{
		mPagerAdapter.notifyDataSetChanged();
		progress.dismiss();

		if (roundNb < MAX_TAB)
		{
			mPager.setSwipeable(false);

			if (mPagerTabsContainer.getChildCount() > 1)
			{
				try
				{
					mPager.setCurrentItem(0);
					// currentPosition is set here so the tag sent below names the round of the
					// page chosen here.
					currentPosition = 0;
				}
				catch (Exception e)
				{
					Log.e(TAG, "Error settings pager", e);
				}

				mPagerTabsContainer.getChildAt(1).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Snackbar.make(mPager, R.string.event_round_disable, Snackbar.LENGTH_LONG).show();
					}
				});
			}
		}
		else
		{
			mPager.setSwipeable(true);
			if (mPagerTabsContainer.getChildCount() > 1)
			{
				mPagerTabsContainer.getChildAt(1).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						mPager.setCurrentItem(1);
					}
				});

				mPager.setCurrentItem(1);
				currentPosition = 1;
			}
		}

		// Circonscription zones are tagged with the origin slug joined to the zone slug.
		if (zone.type == 60 || zone.type == 65) {
			sendTagXiti(mZoneFrom.slug + "_" + zone.slug);
		} else {
			sendTagXiti(zone.slug);
		}

		// Zero rounds hides the list, the pager and the tabs.
		if (roundNb == 0)
		{
			mSuggestionLv.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
			mPagerTabs.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Presidential results update the existing fragments through doSearch instead of rebuilding
	 * them. currentPosition is not changed here, so the tag names the tab that was last selected.
	 */
	private void setPresidentialResults(Zone zone, ElectionResults electionResults)
	{
		// Switches back to the presidential adapter if another adapter is installed.
		if (!(mPagerAdapter instanceof ElectionResultPagerAdapter))
		{
			setPagerAdapter(new ElectionResultPagerAdapter(getFragmentManager()));
		}

		if (electionResults.getRoundNb() < MAX_TAB)
		{
			mPager.setSwipeable(false);

			if (mPagerTabsContainer.getChildCount() > 1)
			{
				try
				{
					mPager.setCurrentItem(0);
				}
				catch (Exception e)
				{
					Log.e(TAG, "Error settings pager", e);
				}

				mPagerTabsContainer.getChildAt(1).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Snackbar.make(mPager, R.string.event_round_disable, Snackbar.LENGTH_LONG).show();
					}
				});
			}
		}
		else
		{
			mPager.setSwipeable(true);
			if (mPagerTabsContainer.getChildCount() > 1)
			{
				mPagerTabsContainer.getChildAt(1).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						mPager.setCurrentItem(1);
					}
				});

				mPager.setCurrentItem(1);
			}
		}

		sendTagXiti(zone.slug);

		if (electionResults.getRoundNb() == 0)
		{
			mSuggestionLv.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			mPager.setVisibility(View.GONE);
			mPagerTabs.setVisibility(View.INVISIBLE);
		}
		else
		{
			// After sorting, ballot 0 goes to the first-round fragment and ballot 1, when it
			// exists, to the second-round fragment. Each fragment's stats and title are made
			// visible again.
			Collections.sort(electionResults.elections.get(0).ballots);

			if (mFragmentFirstRound != null)
			{
				mFragmentFirstRound.doSearch(zone.name, electionResults.elections.get(0).ballots.get(0), mFragmentFirstRound.mTitle);
				mFragmentFirstRound.mStatsContainer.setVisibility(ViewGroup.VISIBLE);
				mFragmentFirstRound.mTitle.setVisibility(ViewGroup.VISIBLE);
			}

			if (mFragmentSecondRound != null && electionResults.elections.get(0).ballots.size() > 1)
			{
				mFragmentSecondRound.doSearch(zone.name, electionResults.elections.get(0).ballots.get(1), mFragmentSecondRound.mTitle);
				mFragmentSecondRound.mStatsContainer.setVisibility(ViewGroup.VISIBLE);
				mFragmentSecondRound.mTitle.setVisibility(ViewGroup.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// The keyboard is closed before leaving, as it is for the toolbar home button below.
		UITools.closeKeyboard(this, mSearchTextview);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				UITools.closeKeyboard(this, mSearchTextview);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Two-page adapter for legislative elections. Each page is rebuilt from the current zone's
	 * data every time the adapter is notified.
	 */
	public class LegislativeResultPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Holds the position being measured while setPrimaryItem runs, and -1 otherwise.
		 */
		private int mCurrentPostion = -1;

		public LegislativeResultPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public int getCount()
		{
			return MAX_TAB;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes every notifyDataSetChanged drop and recreate both pages. This is
			// how a new zone's data reaches the pager.
			return POSITION_NONE;
		}

		/**
		 * The fragment class is chosen by mActualZone.type: 30 department, 40/45/50 city, 60/65
		 * circonscription, and anything else, including a null zone or type 10, the country. The
		 * new fragment is also stored in its field, where changeOrientation and the clear listener
		 * use it.
		 */
		@Override
		public Fragment getItem(int position)
		{
			BaseElectionFragment fragment;

			if (mActualZone != null && mActualZone.type == 30)
			{
				if (position == 0)
				{
					mLegislativeDepartmentalFirstRound = LegislativeDepartmentalFragment.newInstance(mLegislativeDepartmentalResults, position, mActualZone.name,
							mActualZone.inseeCode);
					fragment = mLegislativeDepartmentalFirstRound;
				}
				else
				{
					mLegislativeDepartmentalSecondRound = LegislativeDepartmentalFragment.newInstance(mLegislativeDepartmentalResults, position, mActualZone.name,
							mActualZone.inseeCode);
					fragment = mLegislativeDepartmentalSecondRound;
				}
			}
			else if (mActualZone != null && (mActualZone.type == 50 || mActualZone.type == 40 || mActualZone.type == 45))
			{
				if (position == 0)
				{
					mLegislativeCityFirstRound = LegislativeCityFragment.newInstance(mLegislativeDepartmentalResults, position, mActualZone.name, mActualZone.inseeCode);
					fragment = mLegislativeCityFirstRound;
				}
				else
				{
					mLegislativeCitySecondRound = LegislativeCityFragment.newInstance(mLegislativeDepartmentalResults, position, mActualZone.name, mActualZone.inseeCode);
					fragment = mLegislativeCitySecondRound;
				}
			}
			else if ((mActualZone != null && mActualZone.type == 60) || (mActualZone != null && mActualZone.type == 65))
			{
				if (position == 0)
				{
					mLegislativeCirconscriptionFirstRound = LegislativeFragment.newInstance(mLegislativeCirconscriptionResults, position, true, mCirconscriptionDetails, mZoneFrom);
					fragment = mLegislativeCirconscriptionFirstRound;
				}
				else
				{
					mLegislativeCirconscriptionSecondRound = LegislativeFragment.newInstance(mLegislativeCirconscriptionResults, position, true, mCirconscriptionDetails, mZoneFrom);
					fragment = mLegislativeCirconscriptionSecondRound;
				}
			}
			else
			{
				if (position == 0)
				{
					mLegislativeFirstRound = LegislativeFragment.newInstance(mLegislativeNationalResults, position, false, null, null);
					fragment = mLegislativeFirstRound;
				}
				else
				{
					mLegislativeSecondRound = LegislativeFragment.newInstance(mLegislativeNationalResults, position, false, null, null);
					fragment = mLegislativeSecondRound;
				}
			}

			return fragment;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			// After the base call, the primary fragment's view is passed to measureCurrentView
			// once that view exists, so the pager can measure itself from the visible page.
			super.setPrimaryItem(container, position, object);

			if (position != mCurrentPostion)
			{
				Fragment fragment = (Fragment) object;
				WrappedViewPager pager = (WrappedViewPager) container;
				if (fragment != null && fragment.getView() != null)
				{
					mCurrentPostion = position;
					pager.measureCurrentView(fragment.getView());
					mCurrentPostion = -1;
				}
			}
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Example: position 0 gives "1" with a superscript "er" followed by " TOUR", and
			// position 1 gives "2" with "nd".
			int tour = position + 1;

			if (tour == 1)
			{
				return Html.fromHtml(tour + "<sup><small>" + "er" + "</small></sup>" + " TOUR");
			}
			else if (tour == 2)
			{
				return Html.fromHtml(tour + "<sup><small>" + "nd" + "</small></sup>" + " TOUR");
			}
			else
			{
				return Html.fromHtml(tour + "<sup><small>" + "ème" + "</small></sup>" + " TOUR");
			}
		}
	}

	/**
	 * Two-page adapter for the presidential election. Its fragments are built from
	 * mElectionResults.
	 */
	public class ElectionResultPagerAdapter extends FragmentStatePagerAdapter
	{
		public ElectionResultPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public int getCount()
		{
			// getItemPosition is not overridden, so the default POSITION_UNCHANGED keeps these
			// fragments when the adapter is notified. Zone data reaches them through doSearch and
			// cancelSearch instead.
			return MAX_TAB;
		}

		@Override
		public Fragment getItem(int position)
		{
			ElectionFragment fragment;
			if (position == 0)
			{
				mFragmentFirstRound = ElectionFragment.newInstance(mElectionResults, position);
				fragment = mFragmentFirstRound;
			}
			else
			{
				mFragmentSecondRound = ElectionFragment.newInstance(mElectionResults, position);
				fragment = mFragmentSecondRound;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			int tour = position + 1;

			if (tour == 1)
			{
				return Html.fromHtml(tour + "<sup><small>" + "er" + "</small></sup>" + " TOUR");
			}
			else if (tour == 2)
			{
				return Html.fromHtml(tour + "<sup><small>" + "nd" + "</small></sup>" + " TOUR");
			}
			else
				return Html.fromHtml(tour + "<sup><small>" + "ème" + "</small></sup>" + " TOUR");
		}
	}

	/**
	 * Adapter for localization.
	 */
	public static class LocalizationAdapter extends ArrayAdapter<Zone>
	{
		protected final static String TAG = "LocalizationAdapter";
		/**
		 * One cap for the combined list: regions, then departments, then towns are added until 30
		 * zones are collected.
		 */
		private int MAX_COUNT = 30;

		// Zones matching the current search constraint.
		private List<Zone> suggestions = new ArrayList<>();

		private Activity activity;

		/**
		 * The constructor for LocalizationAdapter.
		 * @param context The context
		 * @throws java.io.IOException
		 */
		public LocalizationAdapter(Activity context) throws IOException
		{
			// getCount and getItem below read suggestions, not the ArrayAdapter's own list.
			super(context, R.layout.election_suggestion_item);
			this.activity = context;
		}

		@Override
		public int getCount()
		{
			return suggestions.size();
		}

		@Override
		public Zone getItem(int index)
		{
			return suggestions.get(index);
		}

		@Override
		public Filter getFilter()
		{
			// A new Filter is created on every call. Callers reach this method through
			// getWrappedAdapter.
			Filter myFilter = new Filter()
			{
				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					Log.d(TAG, "Constraints is " + constraint);

					Filter.FilterResults filterResults = new Filter.FilterResults();

					// The constraint is lowercased and cleaned the same way as the zone names.
					// Example: "Saint Ét" becomes "saintet" and then "stet", which is a prefix of
					// "stetienne".
					final String constraintCleaned = cleanZone(constraint.toString().toLowerCase());

					// Update search.
					if ("".equals(constraint))
					// Clear the suggestion
					{
						suggestions.clear();
					}
					else if (constraintCleaned != null)
					// Suggestion corresponding to the constraint.
					{
						// The shared list is rebuilt on the UI thread through runOnUiThread, and
						// the filter results are filled in there.
						activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Clear the suggestion.
								suggestions.clear();

								if (mLocalization != null)
								{
									// List of region.
									// With legislatives, we removed regions, because results are not available.
									if (mLocalization.regions != null && !BaseHomeActivity.mInsertion.mElectionParam.type.equals(ARG_RESULTS_LEGISLATIVE))
									{
										for (Zone zone : mLocalization.regions)
										{
											String zoneCleaned = cleanZone(zone.name.toLowerCase());
											// A zone matches when its cleaned name starts with the
											// cleaned constraint.
											if (zoneCleaned.startsWith(constraintCleaned))
											{
												if (suggestions.size() < MAX_COUNT)
												{
													suggestions.add(zone);
												}
												else
												{
													// Once 30 zones are collected, the next match ends
													// this loop. Each later loop also stops at its first
													// match, so the list never grows past 30.
													break;
												}
											}
										}
									}

									// List of department.
									if (mLocalization.departments != null)
									{
										for (Zone zone : mLocalization.departments)
										{
											String zoneCleaned = cleanZone(zone.name.toLowerCase());

											if (zoneCleaned.startsWith(constraintCleaned))
											{
												if (suggestions.size() < MAX_COUNT)
												{
													suggestions.add(zone);
												}
												else
												{
													break;
												}
											}
										}
									}

									// List of town.
									if (mLocalization.towns != null)
									{
										for (Zone zone : mLocalization.towns)
										{
											String zoneCleaned = cleanZone(zone.name.toLowerCase());

											// Towns also match when containsPostalCode accepts the
											// cleaned constraint.
											if (zoneCleaned.startsWith(constraintCleaned) || zone.containsPostalCode(constraintCleaned))
											{
												if (suggestions.size() < MAX_COUNT)
												{
													suggestions.add(zone);
												}
												else
												{
													break;
												}
											}
										}
									}
								}

								filterResults.values = suggestions;
								filterResults.count = suggestions.size();
							}
						});
					}

					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence contraint, final FilterResults results)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// A non-empty result refreshes the list. An empty or missing result
							// invalidates it.
							if (results != null && results.count > 0)
							{
								notifyDataSetChanged();
							}
							else
							{
								notifyDataSetInvalidated();
							}
						}
					});
				}

			};

			return myFilter;
		}
	}

	/**
	 * AsyncTask to load election zones from assets or from external storage.
	 */
	private static class ParseElectionZones extends AsyncTask<Context, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Context... params)
		{
			String json = "";
			int permission = ActivityCompat.checkSelfPermission(params[0], Manifest.permission.READ_EXTERNAL_STORAGE);
			SharedPreferences prefs = params[0].getSharedPreferences("app_prefs", Activity.MODE_PRIVATE);
			String fileName = prefs.getString("name_zones", "");
			File output = new File(Environment.getExternalStorageDirectory() + "/" + params[0].getString(R.string.app_name), fileName);
			Gson g = new Gson();

			// When "version_zones" is absent or equals 1, the bundled file under election_zones is
			// parsed directly.
			if (prefs.getInt("version_zones", 1) == 1)
			{
				json = Utils.loadJSONFromAsset(params[0], "election_zones/" + BaseHomeActivity.mInsertion.mElectionParam.apis.areas.filename);
				mLocalization = g.fromJson(json, ElectionLocalization.class);
			}
			else
			{
				// External storage is used only when read permission is granted, no
				// "temp_version_zones" key is stored, and the file named by "name_zones" exists in
				// the folder named after app_name.
				if (permission == PackageManager.PERMISSION_GRANTED && !prefs.contains("temp_version_zones") && output.exists())
				{
					json = Utils.loadJSONFromExternalStorage("/" + params[0].getString(R.string.app_name), BaseHomeActivity.mInsertion.mElectionParam.apis.areas.filename);
					try
					{
						JSONObject jsonObject = new JSONObject(json);
						// The external file wraps its zones in the "response" field, while the
						// asset holds them at top level. If parsing fails, the asset is used
						// instead.
						mLocalization = g.fromJson(jsonObject.optString(RESPONSE), ElectionLocalization.class);
					}
					catch (Exception e)
					{
						Log.e(TAG, "Erreur parse fichier zone", e);
						json = Utils.loadJSONFromAsset(params[0], "election_zones/" + BaseHomeActivity.mInsertion.mElectionParam.apis.areas.filename);
						mLocalization = g.fromJson(json, ElectionLocalization.class);
					}
				}
				else
				{
					json = Utils.loadJSONFromAsset(params[0], "election_zones/" + BaseHomeActivity.mInsertion.mElectionParam.apis.areas.filename);
					mLocalization = g.fromJson(json, ElectionLocalization.class);
				}
			}

			// The returned string is not used by onPostExecute.
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result)
		{
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{
		}
	}
}
