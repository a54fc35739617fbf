/*
 * Base for fragments that list articles in a RecyclerView backed by a BaseListAdapter. It parses
 * article arrays from JSON, keeping only displayable articles along with their read state, and
 * when the array is a single grouping it returns the grouping's inner articles instead. After the
 * activity is created, it prepares an indefinite no-connection snackbar on the swipe layout for
 * subclasses to show or dismiss. The update methods either recheck read state block by block, or
 * clear the recycled view pool before asking the adapter to refresh ads, events or push modules.
 */
package com.zenlano.lib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.zenlano.lib.R;
import com.zenlano.lib.adapters.BaseListAdapter;
import com.zenlano.lib.managers.ReadManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.objects.Block;
import com.zenlano.lib.objects.MenuEntry;
import com.zenlano.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Base fragment to be extended to display a list of articles
 * {@link BaseFragment} subclass.
 */
public abstract class BaseListFragment extends BaseFragment {

    public static final String TAG = BaseListFragment.class.getSimpleName();
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public View mProgressView;

    /**
     * Created with the fragment and used by subclasses to post delayed work.
     */
    public Handler mHandler = new Handler();
    public BaseListAdapter mRecycleAdapter;
    public RecyclerView mRecyclerView;
    public MenuEntry mMenuEntry;
    /**
     * Stays null if creating it in onActivityCreated throws.
     */
    public Snackbar snackbarConnection;

    /**
     * Each array element is parsed on its own, and only displayable articles are kept, flagged
     * read or unread, given the context and with tags adjusted. A null array gives an empty list.
     */
    public static List<Article> getArticleListFromJson(JSONArray response, Context context) {
        List<Article> list = new ArrayList<>();

        Gson gson = new Gson();
        Article article;
        ReadManager um = ReadManager.getInstance();

        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                article = gson.fromJson(response.optString(i), Article.class);
                if (article.isArticleDisplayable()) {
                    article.mIsRead = um.isRead(article.mId);
                    article.setmContext(context);
                    article.changeTags();
                    list.add(article);
                }
            }
        }

        // Fallback for a one-element array that gave nothing: if that element is a grouping, its
        // displayable inner articles are returned instead. For example, a grouping of 3 with 1 not
        // displayable gives 2. These inner articles do not get the context set.
        if (list.isEmpty() && response != null && response.length() == 1) {
            article = gson.fromJson(response.optString(0), Article.class);
            if (article != null && article.isTypeGroupement()) {
                for (Article articleGroupement : article.mArticles) {
                    if (articleGroupement.isArticleDisplayable()) {
                        articleGroupement.mIsRead = um.isRead(articleGroupement.mId);
                        articleGroupement.changeTags();
                        list.add(articleGroupement);
                    }
                }
            }
        }

        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A RuntimeException while building the snackbar is only logged, and snackbarConnection
        // stays null.
        try {
            snackbarConnection = Utils.getSnackbar(mSwipeRefreshLayout, R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
        } catch (RuntimeException e) {
            Log.e(TAG, "onActivityCreated: ", e);
        }
    }

    /**
     * For each block the adapter counts, an item change is notified only when at least one
     * displayable article in it is now read; articles that became unread update their flag without
     * a redraw. Every block item is cast to Article.
     */
    public void updateReadList() {
        ReadManager um = ReadManager.getInstance();
        boolean doUpdate;
        if (mRecycleAdapter != null) {
            for (int i = 0; i < mRecycleAdapter.getItemCount(); i++) {
                Block b = mRecycleAdapter.mListBlock.get(i);
                doUpdate = false;

                for (int j = 0; j < b.mItems.size(); j++) {
                    Article article = (Article) b.mItems.get(j);
                    if (article.isArticleDisplayable()) {

                        boolean newState = um.isRead(article.mId);
                        if (newState) {
                            doUpdate = true;
                        }
                        article.mIsRead = newState;
                    }
                }

                if (doUpdate) {
                    Log.d(TAG, "-------------- AdmobViewHolder updateReadList doUpdate: " + doUpdate);

                    mRecycleAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    public void updateAdList() {
        // Pooled view holders are dropped before the ad refresh so old ad views are not reused;
        // mRecyclerView must be set even when the adapter is null.
        RecyclerView.RecycledViewPool rvp = mRecyclerView.getRecycledViewPool();
        rvp.clear();
        if (mRecycleAdapter != null) mRecycleAdapter.refreshLineAd();
    }

    public void updateEvenement() {
        // Same pool reset as updateAdList, followed by a refresh of the event rows.
        RecyclerView.RecycledViewPool rvp = mRecyclerView.getRecycledViewPool();
        rvp.clear();
        if (mRecycleAdapter != null) mRecycleAdapter.refreshEvenement();
    }

    public void updatePushModule() {
        // Same pool reset as updateAdList, followed by a refresh of the push subscription rows.
        RecyclerView.RecycledViewPool rvp = mRecyclerView.getRecycledViewPool();
        rvp.clear();
        if (mRecycleAdapter != null) mRecycleAdapter.refreshPushInscription();
    }

}
