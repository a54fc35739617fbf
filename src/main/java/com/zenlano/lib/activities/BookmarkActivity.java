/*
 * Shows the user's bookmarked articles in a left-swipe list, where swiping reveals a delete button
 * and tapping a row opens the article. BookmarkManager's shared mBookmarksList is the single
 * source: the adapter copies it on refresh, and click handlers index it by row position, so both
 * rely on adapter order matching that list. The activity observes the manager from onStart until
 * onDestroy, so any bookmark change re-copies the list. displayScreen swaps between the list and
 * an empty-state view after each refresh or removal.
 */
package com.zenlano.lib.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.managers.BookmarkManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BookmarkActivity extends BaseActivity implements Observer {

    public static final String TAG = BookmarkActivity.class.getSimpleName();

    /*******
     * UI
     *******/

    private SwipeMenuListView mListView;

    private BookmarkAdapter mAdapter;

    public static void displayBookmarkActivity(Activity context) {
        Intent detailIntent = new Intent(context, BookmarkActivity.class);
        context.startActivity(detailIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only while the activity is not already finishing, so no views or listeners
        // are built for a screen about to close.
        if (!isFinishing()) {
            Utils.lockScreen(this);
            setContentView(R.layout.activity_bookmark);
            setToolBar(R.string.bookmarks);
            mAdapter = new BookmarkAdapter(this);

            // Every row gets the same single delete item, 80 density-scaled units wide, so menu
            // item index is always 0 in the click listener.
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // swipe "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getApplicationContext());
                    deleteItem.setBackground(R.color.colorApp);
                    deleteItem.setWidth(UITools.getPixelDensity(BookmarkActivity.this, 80));
                    deleteItem.setIcon(R.drawable.icon_trash);
                    menu.addMenuItem(deleteItem);
                }
            };
            mListView = (SwipeMenuListView) findViewById(R.id.bookmark_list);
            mListView.setAdapter(mAdapter);
            mListView.setMenuCreator(creator);
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    BookmarkManager bm = BookmarkManager.getInstance();
                    // The row position indexes the manager's list directly, which matches the
                    // adapter only because refresh copies that list in order.
                    Article article = bm.mBookmarksList.get(position);
                    // On failure only a snackbar is shown; on success the empty/list visibility is
                    // recomputed right away, since the removed item may have been the last one.
                    if (!bm.removeFavoris(BookmarkActivity.this, article)) {
                        Snackbar.make(mListView, R.string.bookmark_removed_nok, Snackbar.LENGTH_LONG).show();
                    } else {
                        BookmarkActivity.this.displayScreen();
                    }
                    // Returning false lets the swipe menu close after the click.
                    return false;
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the same position-to-manager-list mapping as the swipe delete, then
                    // opens the article by its channel slug and id.
                    Article article = BookmarkManager.getInstance().mBookmarksList.get(position);
                    ArticleActivity.displayArticleActivity(mListView, BookmarkActivity.this, article.mChannel.slug, article.mId);
                }
            });
            displayScreen();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for manager changes and refreshes at once, so bookmarks changed while the
        // screen was stopped are shown on return.
        BookmarkManager.getInstance().addObserver(this);
        mAdapter.refresh(BookmarkManager.getInstance().mBookmarksList);
    }

    @Override
    public void onResume() {
        super.onResume();
        Xiti.getInstance(this).sendScreenOther("favoris");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observation is removed only here, so updates can still arrive after onStop while the
        // activity exists.
        BookmarkManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any manager notification reloads the whole list rather than applying a delta.
        mAdapter.refresh(BookmarkManager.getInstance().mBookmarksList);
    }

    /**
     * Holds a copy of the bookmarks and renders each as a title plus a square-cropped lead image.
     */
    class BookmarkAdapter extends ArrayAdapter<Article> {

        public BookmarkAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout instead of
            // relying on ArrayAdapter's default view.
            super(context, 0);
        }

        /**
         * A null list is ignored, leaving the current rows and visibility untouched; otherwise
         * rows are replaced wholesale and the empty view is updated.
         */
        public void refresh(List<Article> list) {
            if (list != null) {
                clear();
                addAll(list);
                notifyDataSetChanged();
                BookmarkActivity.this.displayScreen();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.line_bookmark, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                holder.title = convertView.findViewById(R.id.item_title);
                holder.picture = convertView.findViewById(R.id.item_picture);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Article item = getItem(position);
            // Images are center-cropped and fall back to a default picture if loading fails.
            RequestOptions requestOptions = new RequestOptions().centerCrop().error(R.drawable.img_default);

            if (item != null) {
                holder.title.setText(item.mTitle);

                // The requested image size is half the screen width, e.g. a width of 1080 asks for
                // 540.
                Glide.with(getContext())
                        .load(item.getLeadImageUrl("carre", Constant.SCREEN_WIDTH >> 1))
                        .apply(requestOptions)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.picture);
            }
            return convertView;
        }

        class ViewHolder {
            TextView title;
            ImageView picture;
        }
    }

    /**
     * Exactly one of the two views is visible: the empty view when the manager's list has no
     * items, the list otherwise.
     */
    private void displayScreen() {
        View emptyView = findViewById(R.id.bookmark_empty);
        emptyView.setVisibility(BookmarkManager.getInstance().mBookmarksList.isEmpty() ? View.VISIBLE : View.GONE);
        mListView.setVisibility(!BookmarkManager.getInstance().mBookmarksList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
