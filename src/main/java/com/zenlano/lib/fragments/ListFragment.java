/*
 * Shows the article list of one menu entry in a RecyclerView with pull-to-refresh. Each time the
 * page is shown, it waits 500 ms and then requests the entry's JSON URL and gives the parsed
 * articles to a tablet or phone adapter. A failed request falls back to the cached response for
 * the same URL, and an empty state when neither can be read. While the list scrolls, the fragment
 * may also schedule the shared toaster and dismisses connection snackbars. The handler, the URL
 * and the adapter are shared between the view setup, the load path and the hide and orientation
 * callbacks.
 */
package com.zenlano.lib.fragments;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Cache;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.BaseHomeActivity;
import com.zenlano.lib.activities.HomeActivity;
import com.zenlano.lib.adapters.SmartphoneListAdapter;
import com.zenlano.lib.adapters.TabletListAdapter;
import com.zenlano.lib.managers.PreCachingLayoutManager;
import com.zenlano.lib.managers.ToasterManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.objects.Insertion;
import com.zenlano.lib.objects.MenuEntry;
import com.zenlano.lib.tools.Connectivity;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

	public static final String TAG = ListFragment.class.getSimpleName();

	/**
	 * the menu entry for the current fragment
	 */
	private static final String ARG_ENTRY = "menu_entry";

	/**
	 * One handler carries both the delayed toaster and the delayed load, so onFragmentHide can
	 * remove the toaster by its Runnable.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Kept as a single field so each scroll can remove and re-post the same instance, which
	 * restarts the countdown.
	 */
	private Runnable mRunGetToaster = new Runnable() {
		@Override
		public void run() {
			ToasterManager.getInstance().displayToaster(mActivity);
		}
	};

	public static ListFragment newInstance(MenuEntry entry, boolean firstPageDisplayed) {
		ListFragment fragment = new ListFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_ENTRY, entry);
		// Same argument key that LegislativeFragment reads into mFirstPage.
		args.putBoolean("firstpage_displayed", firstPageDisplayed);
		fragment.setArguments(args);
		return fragment;
	}

	public ListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mMenuEntry = getArguments().getParcelable(ARG_ENTRY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_recycle, container, false);

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.items_list);
		mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration());

		PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// Passes the screen height as extra layout space to the custom layout manager.
		layoutManager.setExtraLayoutSpace(UITools.getScreenHeight(getActivity()));
		
		mRecyclerView.setLayoutManager(layoutManager);

		// The insertion display is captured once when the view is created; a null value here
		// disables the toaster for this view's lifetime.
		final Insertion.Display currentDisplay = BaseHomeActivity.mInsertion != null ? BaseHomeActivity.mInsertion.mDisplay : null;
		final SharedPreferences preferences = mActivity.getSharedPreferences("app_prefs", 0);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// The toaster is eligible only when the display allows it and the stored session
				// count is above the configured threshold; e.g. threshold "3" needs at least 4
				// sessions. A missing count reads as -1.
				if (currentDisplay != null
						&& currentDisplay.isDisplayable(currentDisplay.toaster, getActivity())
						&& preferences.getInt("pref_number_of_session", -1) > Integer.valueOf(BaseHomeActivity.mInsertion.mDisplay.toaster.toaster_session_before_display)) {

					// Each downward scroll restarts the countdown and any other scroll event
					// cancels it, so the toaster shows only after the configured number of seconds
					// (e.g. "5" gives 5000 ms) since the last downward scroll.
					if (dy > 0) {
						mHandler.removeCallbacks(mRunGetToaster);
						mHandler.postDelayed(mRunGetToaster, Utils.isTablet(getActivity()) ?
								Integer.valueOf(BaseHomeActivity.mInsertion.mDisplay.toaster.tablet_toaster_delay_before_display) * 1000 :
								Integer.valueOf(BaseHomeActivity.mInsertion.mDisplay.toaster.smartphone_toaster_delay_before_display) * 1000);
					} else {
						mHandler.removeCallbacks(mRunGetToaster);
					}
				}
			}
		});


		// Padding is removed only for non-Une entries on phones; Une entries and tablets keep the
		// layout's padding.
		if (!mMenuEntry.isUne() && !Constant.IS_TABLET) {
			rootView.setPadding(0, 0, 0, 0);
		}

        // Any change of scroll state dismisses both the fragment's own connection snackbar and the
        // host's; the cast requires the host activity to be a HomeActivity.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				if (snackbarConnection != null && snackbarConnection.isShown()) {
					snackbarConnection.dismiss();
				}
				((HomeActivity) getActivity()).closeSnackBar();
			}
		});

		// Must run after mRecyclerView is assigned, since setAdapter attaches the adapter to it.
		setAdapter();

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.items_refreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
		mProgressView = rootView.findViewById(R.id.items_progress);
		
		return rootView;
	}
	
	@Override
	public void onFragmentHide() {
		// Hiding cancels the pending toaster and the in-flight request for this URL.
		mHandler.removeCallbacks(mRunGetToaster);
		cancelRequest();
	}

	@Override
	public void onFragmentShown(boolean isResumed) {
		// The load is deferred by 500 ms on the shared handler and then runs regardless of
		// isResumed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadList();
			}
		}, 500);
	}

	/**
	 * @return the specific url for the fragment
	 */
	public String getUrl() {
		String url;
		if (mMenuEntry.isSectionned()) {
			url = mMenuEntry.mUrlSectionned;
		} else {
			url = mMenuEntry.mUrl;
		}
		if (!url.startsWith("http")) {
			url = "https://api.news.example" + url;
		}
		return url;
	}
	
	public void cancelRequest() {
		String url = getUrl();
		Parser.cancelRequest(url);
	}
	
	public void loadList() {
		// If the fragment is hidden by the time the deferred load runs, it only cancels any
		// request for its URL.
		if(isHidden()){
			cancelRequest();
		}
		else {
			// Outside a pull-to-refresh the centre progress view is shown. The connectivity check
			// below runs only during a refresh: when offline, it picks the "no connection" or "no
			// data" message, stops the refresh and returns without a request.
			updateAdList();

			if (!mSwipeRefreshLayout.isRefreshing()) {
				mProgressView.setVisibility(View.VISIBLE);
			} else if (!Connectivity.isConnected(mActivity)) {
				if (mActivity != null && Connectivity.isDataEnabled(mActivity)) {
					// Connected to wifi but no internet connection
					if (snackbarConnection != null) {
						snackbarConnection.setText(R.string.no_connection);
						snackbarConnection.show();
					}
				} else {
					// Not connected
					if (snackbarConnection != null) {
						snackbarConnection.setText(R.string.no_data);
						snackbarConnection.show();
					}
				}
				mSwipeRefreshLayout.setRefreshing(false);
				return;
			}

			final String url = getUrl();

			Parser.getJsonObjectFromServer(url, true, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject json) {
					// optJSONArray returns null when "response" is missing or is not an array; a
					// resulting NullPointerException during parsing is caught and shown as an
					// empty list.
					JSONArray response = json.optJSONArray("response");
					try {
						displayArticles(getArticleListFromJson(response, mActivity));
					} catch (NullPointerException e) {
						Log.e(TAG, "loadList: null pointer exception", e);
						displayArticles(null);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// For a NoConnectionError the same two messages as above are chosen by whether
					// mobile data is enabled. The cached body for the URL is then parsed as JSON;
					// any exception, including a missing entry, shows the empty state.
					Parser.displayError(error);
					if (error instanceof NoConnectionError) {
						if (mActivity != null && Connectivity.isDataEnabled(mActivity)) {
							// Connected to wifi but no internet connection
							if (snackbarConnection != null) {
								snackbarConnection.setText(R.string.no_connection);
								snackbarConnection.show();
							}
						} else {
							// Not connected
							if (snackbarConnection != null) {
								snackbarConnection.setText(R.string.no_data);
								snackbarConnection.show();
							}
						}
					}
					try {
						Cache.Entry cache = Parser.getCache(url);
						JSONObject response = new JSONObject(new String(cache.data));
						JSONArray array = response.optJSONArray("response");

						displayArticles(getArticleListFromJson(array, getActivity().getApplicationContext()));

					} catch (Exception e) {
						displayArticles(null);
					}
				}
			});
		}
	}
	
	
	/**
	 * Called after load articles
	 * 
	 * @param list of articles
	 */
	private void displayArticles(List<Article> list) {
		// Responses can arrive after the fragment is detached or its activity destroyed, so the
		// views are touched only when both are still alive. Whichever loading indicator loadList
		// showed is the one turned off.
		if (!isDetached() && !Utils.isActivityDestroyed(mActivity)) {
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			} else {
				mProgressView.setVisibility(View.GONE);
			}
			mRecycleAdapter.refresh(list, null);
		}
	}

	/**
	 * Set the apppropriate adapter (TABLET or PHONE)
	 */
	public void setAdapter() {
		// The adapter type follows Constant.IS_TABLET; a new adapter replaces the old one on every
		// call.
		if (Constant.IS_TABLET) {
			mRecycleAdapter = new TabletListAdapter(mActivity, mMenuEntry);
		} else {
			mRecycleAdapter = new SmartphoneListAdapter(mActivity, mMenuEntry);
		}
		mRecyclerView.setAdapter(mRecycleAdapter);

	}

	/**
	 * Called when the orientation of the device is changed
	 */
	public void onOrientationChanged() {
		// The current items are copied into a new list before setAdapter replaces the adapter,
		// then handed to the new one; with no adapter yet, null is passed.
		List<Article> previousList = null;
		if (mRecycleAdapter != null) {
			previousList = new ArrayList<Article>();
			previousList.addAll(mRecycleAdapter.mList);
		}
		setAdapter();
		displayArticles(previousList);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses loadList; with the refresh indicator active, loadList takes its
		// connectivity check branch.
		loadList();
	}

	/**
	 * VerticalSpaceHeight for all the row item
	 */
	private class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

		private final int mVerticalSpaceHeight;

		public VerticalSpaceItemDecoration() {
			// The gap is 12 passed through UITools.getPixelDensity, computed once per decoration.
			mVerticalSpaceHeight = UITools.getPixelDensity(mActivity, 12);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Only a bottom offset is set, so every row, the last included, has the gap below it
			// and none above or beside it.
			outRect.top = 0;
			outRect.bottom = mVerticalSpaceHeight;
			outRect.left = 0;
			outRect.right = 0;
		}

	}
}
