/*
 * Shows the articles of one grouping article in a vertical list. onCreate reads the grouping from
 * the arguments and copies the app's previous list, and onCreateView builds the RecyclerView with
 * pull-to-refresh disabled and then requests the full grouping from the server. A non-empty
 * response replaces mGroupement and installs a tablet or smartphone adapter. Half a second later,
 * loadList gives each article a collection linking up to five of its siblings and hands a copy of
 * the list to the adapter. The toolbar arrow puts the previous list back into ArticleActivity and
 * then either pops the back stack or finishes the activity.
 */
package com.zenlano.lib.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.ArticleActivity;
import com.zenlano.lib.adapters.SmartphoneListAdapter;
import com.zenlano.lib.adapters.TabletListAdapter;
import com.zenlano.lib.managers.PreCachingLayoutManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Connectivity;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * BaseGroupementFragment
 * {@link Fragment} subclass.
 */
public class BaseGroupementFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = BaseGroupementFragment.class.getSimpleName();
    public static final String ARG_ARTICLE = "article";
    public static final String ARG_PREVIOUS_LIST = "previous_list";
    public static final String ARG_PUSH = "from_push";
    /**
     * Starts as the grouping passed in the arguments, then is replaced by the server copy whose
     * mArticles get displayed.
     */
    public Article mGroupement;
    /**
     * Snapshot of App.getPrevList taken in onCreate and handed back to ArticleActivity when the
     * arrow is pressed.
     */
    public List<Article> mPreviousList = new ArrayList<>();

    /**
     * Set by setArrow to the toolbar's navigation button.
     */
    public ImageButton mArrowView;


    /**
     * Packs the article, the push flag and the first-page flag into the arguments; onCreate here
     * reads back only the article.
     */
    public static BaseGroupementFragment newInstance(Article article, boolean fromPush, boolean firstpageDisplayed) {

        BaseGroupementFragment fragment = new BaseGroupementFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        args.putBoolean(ARG_PUSH, fromPush);
        args.putBoolean("firstpage_displayed", firstpageDisplayed);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onFragmentHide() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without arguments, mGroupement stays null, so getGroupementArticles sends no request and
        // the previous list stays empty.
        if (getArguments() != null) {
            mGroupement = getArguments().getParcelable(ARG_ARTICLE);
            // Clear then copy, so the field holds exactly the app's current previous list.
            mPreviousList.clear();
            mPreviousList.addAll(App.getPrevList());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;

        rootView = inflater.inflate(R.layout.app_bar_groupement, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.items_list);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration());
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Extra layout space of one screen height makes the manager lay out items beyond the
        // visible area.
        layoutManager.setExtraLayoutSpace(UITools.getScreenHeight(getActivity()));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Hide snackbar when the list scrolled
                if (snackbarConnection != null && snackbarConnection.isShown()) {
                    snackbarConnection.dismiss();
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.items_refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is disabled here, so onRefresh runs only if the layout is enabled
        // elsewhere.
        mSwipeRefreshLayout.setEnabled(false);
        mProgressView = rootView.findViewById(R.id.items_progress);

        // The fetch starts at view creation; the list appears only after the response arrives and
        // onFragmentShown schedules loadList.
        getGroupementArticles();

        return rootView;
    }

    /**
     * Keeps the last ImageButton among the toolbar's direct children. If none is found and none
     * was set before, setting the listener throws.
     */
    public void setArrow(Toolbar toolbar) {

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                mArrowView = (ImageButton) v;
            }
        }

        mArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = mActivity.getFragmentManager();
                Fragment previousDialog = fm.findFragmentByTag("one_article");


                // Restores the list shown before this grouping so the article screen goes back to
                // it.
                ArticleActivity.mList = mPreviousList;

                // If a fragment tagged one_article exists, step back one entry; otherwise close
                // the activity.
                if (previousDialog != null) {
                    fm.popBackStack();
                } else {
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * Get groupement articles
     */
    private void getGroupementArticles() {

        mProgressView.setVisibility(View.VISIBLE);


        String channelSlug;

        // A null or blank channel slug falls back to the default channel, so the URL template
        // always receives a channel.
        if(mGroupement != null && mGroupement.mChannel != null && mGroupement.mChannel.slug != null && !Utils.isBlank(mGroupement.mChannel.slug)){
            channelSlug = mGroupement.mChannel.slug;
        }else{
            channelSlug = "actualite";
        }

        if (mGroupement != null) {
            // The URL template comes from app configuration with a fallback, and is filled with
            // the channel slug first and then the grouping id.
            Parser.getJsonObjectFromServer(String.format(App.getInstance().getValue("url_one_article", "https://api.news.example"),
                    channelSlug, mGroupement.mId),
                    true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A response arriving while the app is in the background or after the
                            // activity is destroyed is ignored, and the progress view is left as
                            // it is.
                            if(!ActivityLifecycle.get().isBackground() && !Utils.isActivityDestroyed(getActivity())){
                            Gson gson = new Gson();
                            Article article;

                            // The article is JSON text under the response key; a missing key gives
                            // an empty string, Gson then yields null, and the else branch shows
                            // the not-loaded snackbar.
                            article = gson.fromJson(response.optString("response"), Article.class);
                            if (article != null && article.mArticles != null && !article.mArticles.isEmpty()) {
                                article.changeTags();
                                mGroupement = article;
                                setAdapter();
                                // Schedules loadList, which needs the adapter set on the line
                                // before it.
                                onFragmentShown(false);
                                mProgressView.setVisibility(View.GONE);
                            } else {
                                mProgressView.setVisibility(View.GONE);
                                Utils.getSnackbar(mSwipeRefreshLayout, R.string.content_not_loaded, Snackbar.LENGTH_LONG).show();
                            }
                        }}

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error, the progress view is hidden and the same
                            // not-loaded snackbar is shown as for an empty grouping.
                            Parser.displayError(error);
                            mProgressView.setVisibility(View.GONE);
                            Utils.getSnackbar(mSwipeRefreshLayout, R.string.content_not_loaded, Snackbar.LENGTH_LONG).show();
                        }
                    });
        }
    }

    @Override
    public void onFragmentShown(boolean isFirstTime) {
        // Records the grouping id as a crash report key when a grouping is present.
        if (mGroupement != null)
            Crashlytics.setString("elementId", mGroupement.mId);
        // loadList runs 500 ms later on mHandler, and it needs mGroupement with non-null mArticles
        // and an adapter by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadList();
            }
        }, 500);
    }

    /**
     * If no pull-to-refresh is running, the progress view is shown. If one is running and there is
     * no connection, the spinner stops and the snackbar explains why. In every case the list is
     * then rebuilt and displayed.
     */
    public void loadList() {
        updateAdList();
        if(!mSwipeRefreshLayout.isRefreshing()) {
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            // CHECK IF CONNECTED
            if (!Connectivity.isConnected(mActivity)) {
                // Data enabled but not connected shows the no-connection text; data disabled shows
                // the no-data text.
                if (mActivity != null && Connectivity.isDataEnabled(mActivity)) {
                    snackbarConnection.setText(R.string.no_connection);
                    mSwipeRefreshLayout.setRefreshing(false);
                    snackbarConnection.show();
                } else {
                    snackbarConnection.setText(R.string.no_data);
                    mSwipeRefreshLayout.setRefreshing(false);
                    snackbarConnection.show();
                }
            }
        }
        // Each article gets a single collection that describes the grouping and links to its other
        // articles.
        for(Article art : mGroupement.mArticles){
            art.mCollections = getRelativeLinksFromGroupement(art.mId);
        }
        // The adapter receives a copy rather than mGroupement.mArticles itself.
        List<Article> articlesWithoutAds = new ArrayList<>();
        articlesWithoutAds.addAll(mGroupement.mArticles);
        displayArticles(articlesWithoutAds,mGroupement);
    }

    public void displayArticles(List<Article> list, Article groupement) {
        // Skipped once the fragment is detached or the activity is destroyed, so nothing touches
        // views of a closed screen.
        if (!isDetached() && !Utils.isActivityDestroyed(mActivity)) {

            // Stops whichever indicator is active: the refresh spinner if it is refreshing,
            // otherwise the progress view.
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }else{
                mProgressView.setVisibility(View.GONE);
            }

            mRecycleAdapter.refresh(list,groupement);

            // If the fragment tagged groupement is a BaseListFragment, its read flags and ad rows
            // are refreshed after the new data is loaded.
            Fragment currentFrag = mActivity.getFragmentManager().findFragmentByTag("groupement");
            if (currentFrag != null && currentFrag instanceof BaseListFragment) {
                ((BaseListFragment) currentFrag).updateReadList();
                ((BaseListFragment) currentFrag).updateAdList();
            }
        }
    }

    /**
     * Picks the adapter type from the device class. The old adapter and its data are dropped, so
     * callers must call displayArticles afterwards.
     */
    public void setAdapter() {
        if (Constant.IS_TABLET) mRecycleAdapter = new TabletListAdapter(mActivity, null);
        else mRecycleAdapter = new SmartphoneListAdapter(mActivity, null);
        mRecyclerView.setAdapter(mRecycleAdapter);
    }

    public void onOrientationChanged() {

        // Copies the current adapter's list before replacing the adapter, so the same articles are
        // shown again; with no adapter yet, null is passed to refresh.
        List<Article> previousList = null;
        if (mRecycleAdapter != null) {
            previousList = new ArrayList<>();
            previousList.addAll(mRecycleAdapter.mList);
        }

        setAdapter();

        displayArticles(previousList,mGroupement);
    }

    @Override
    public void onRefresh() {
        loadList();
    }

    /**
     * Adds 8 density-scaled units below each item and nothing on the other sides.
     */
    class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration() {
            // Computed once from mActivity when the decoration is created in onCreateView.
            mVerticalSpaceHeight = UITools.getPixelDensity(mActivity, 8);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = mVerticalSpaceHeight;
            outRect.left = 0;
            outRect.right = 0;
        }
    }

    /**
     * Builds one collection for the grouping whose related links are the other articles, capped at
     * five; for example, in a grouping of 7, each article has 6 siblings cut to the first 5. When
     * mGroupement is null, the result is empty.
     */
    private List<Article.Collection> getRelativeLinksFromGroupement(String idArticleCurrent){

        List<Article> articlesGroupement = new ArrayList<>();

        if(mGroupement != null && mGroupement.mArticles != null){
            for (Article art : mGroupement.mArticles) {
                if(!art.mId.equals(idArticleCurrent)){
                    articlesGroupement.add(art);
                }
            }

            // A size above 4 means index 5 is in range, so subList keeps exactly the first five
            // siblings in grouping order.
            if(articlesGroupement.size() > 4) {
                articlesGroupement = articlesGroupement.subList(0,5);
            }
        }

        List<Article.RelatedLinks> relatedLinksList = new ArrayList<>();
        for (Article art: articlesGroupement) {
            // Each sibling becomes a related link carrying its id, url, type, channel, title and
            // images.
            Article.RelatedLinks relatedLink = new Article.RelatedLinks();
            relatedLink.id = art.mId;
            relatedLink.url = art.mUrl;
            relatedLink.type = art.mType;
            relatedLink.channel = art.mChannel;
            relatedLink.title = art.mTitle;
            relatedLink.images = art.mImages;

            relatedLinksList.add(relatedLink);
        }

        List<Article.Collection> collections = new ArrayList<>();

        if(mGroupement != null) {
            Article.Collection collection = new Article.Collection();
            collection.id = mGroupement.mId;
            collection.title = mGroupement.mTitle;
            collection.lead = mGroupement.mLead;
            collection.url = mGroupement.mUrl;
            // Uses only the grouping's lead image, not its full image list.
            collection.images = mGroupement.getLeadImage();
            collection.channel = mGroupement.mChannel;
            collection.related_links = relatedLinksList;
            collections.add(collection);
        }

        return collections;
    }
}
