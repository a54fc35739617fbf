/*
 * Shows an article's comments in a list and lets a connected user post a new one. Callers start it
 * through displayCommentActivity with a parcelled article and a flag that says whether the input
 * panel is open at first. onStart fetches the comments from the server when the article has more
 * than five, and otherwise shows the ones the article already carries. The inner adapter pads the
 * list with an empty header row and a trailing spacer row. The floating button and the input panel
 * swap places through chained animations. A successful post returns the typed message to the
 * caller and finishes the activity.
 */
package com.zenlano.lib.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.Constant;
import com.zenlano.lib.R;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.UITools;
import com.zenlano.lib.tools.Utils;
import com.zenlano.lib.tools.Xiti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "unused"})
public class CommentActivity extends BaseActivity {
    // Duration in milliseconds of every scale and slide animation, and also the pause between the
    // button shrinking away and the panel sliding in.
    private static final int ANIMATION_TIME = 400;
    public static final String TAG = CommentActivity.class.getSimpleName();
    // Used both as the request code when starting this activity and as the result code after a
    // successful post, so a caller's onActivityResult sees 100 in both parameters.
    public static final int REQUEST_CODE = 100;
    public static final String ARG_ARTICLE = "article";
    public static final String ARG_DISPLAY_REACT = "display_react";
    // Result extra key; its value is the trimmed text of the input field at the moment the
    // activity closes after posting.
    public static final String DATA_MESSAGE = "data_message";
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    // Stays null when the intent has no article extra; onStart, the scroll listener and the
    // adapter's rows all read it.
    private Article mArticle;

    private View mCommentReactView;
    private View mCommentProgress;
    private EditText mMessageView;
    private FloatingActionButton mReactButton;
    private CommentAdapter mAdapter;

    // Starts the activity for a result so the caller can receive the posted message under
    // DATA_MESSAGE.
    public static void displayCommentActivity(Activity context, Article article, boolean displayReact) {
        Intent detailIntent = new Intent(context, CommentActivity.class);
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        args.putBoolean(ARG_DISPLAY_REACT, displayReact);

        detailIntent.putExtras(args);
        context.startActivityForResult(detailIntent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips all view setup when the activity is already finishing at this point.
        if (isFinishing()) {
            return;
        }
        Utils.lockScreen(this);
        setContentView(R.layout.activity_comment);
        setToolBar(R.string.comments);
        mArticle = null;
        if (getIntent().hasExtra(ARG_ARTICLE)) {
            mArticle = getIntent().getParcelableExtra(ARG_ARTICLE);
        }
        boolean displayReact = false;
        if (getIntent().hasExtra(ARG_DISPLAY_REACT)) {
            displayReact = getIntent().getBooleanExtra(ARG_DISPLAY_REACT, false);
        }

        mAdapter = new CommentAdapter(this);
        ListView listComment = (ListView) findViewById(R.id.comment_list);
        listComment.setAdapter(mAdapter);
        // Any scroll-state change while the input panel is showing dismisses it: animated back to
        // the floating button when the article has comments, otherwise only the keyboard closes
        // and the panel stays.
        listComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mCommentReactView.isShown()) {
                    if (mArticle.getNbComments() != 0) {
                        hidePost();
                    } else {
                        Utils.hideSoftKeyboard(CommentActivity.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // nothing
            }
        });

        mCommentReactView = findViewById(R.id.comment_react);
        mCommentProgress = findViewById(R.id.comment_progress);
        mCommentProgress.setVisibility(View.GONE);
        mMessageView = (EditText) findViewById(R.id.comment_input);
        // The post button lives inside the input panel, so it can only be tapped while the panel
        // is visible.
        View postView = mCommentReactView.findViewById(R.id.comment_post);
        postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting requires a connected user; otherwise a yes/no dialog offers to open
                // LoginActivity, passing this class as ENTRY_POINT, and "no" leaves the screen
                // unchanged.
                if (Utils.isUserConnected(CommentActivity.this)) {
                    postComment();
                } else {
                    Utils.displayDialog(CommentActivity.this, R.string.not_connected, android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // bring access to the loginActivity.
                            Intent intent = new Intent(CommentActivity.this, LoginActivity.class);
                            intent.putExtra("ANIMATION_TYPE", "ONE_SCREEN");
                            intent.putExtra("ENTRY_POINT", CommentActivity.class);
                            startActivity(intent);
                        }
                    }, android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // nothing
                        }
                    });


                }
            }
        });

        // Tapping the floating button starts the chain that shrinks the button and then slides the
        // input panel in.
        mReactButton = (FloatingActionButton) findViewById(R.id.comment_react_button);
        mReactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFloatingButton();
            }
        });
        // Sets the starting state: either the panel or the button is visible, never both.
        setDisplay(displayReact);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen fetches again. With 6 comments the
        // list is loaded from the server; with 5 or fewer the comments embedded in the article are
        // shown without a request.
        if (mArticle.getNbComments() > 5) {
            getComments();
        } else {
            mAdapter.refresh(mArticle.mComments);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the screen-view tag on every resume, not only the first.
        Xiti.getInstance(this).sendScreenOther("commentaire");
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Only rows inflated after this call use the new width, because lineWidth is applied when
        // a row view is created, not when a recycled one is rebound.
        mAdapter.refreshOrientation();

    }

    protected void setDisplay(boolean displayReact) {
        if (displayReact) {
            mCommentReactView.setVisibility(View.VISIBLE);
            mReactButton.setVisibility(View.GONE);
        } else {
            mCommentReactView.setVisibility(View.GONE);
            mReactButton.setVisibility(View.VISIBLE);
        }
    }

    public void getComments() {
        mCommentProgress.setVisibility(View.VISIBLE);
        // The configured URL template receives the channel slug and then the article id as its
        // format arguments; the second value is the fallback when no template is configured.
        String url = String.format(App.getInstance().getValue("url_get_comment", "https://api.publisher.example"), mArticle.mChannel.slug, mArticle.mId);
        Parser.getJsonObjectFromServer(url, false,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mCommentProgress.setVisibility(View.GONE);
                        // If the response arrives while the app is in the background, the spinner
                        // still hides but the comments are dropped and the current list stays.
                        if (!ActivityLifecycle.get().isBackground()) {
                            List<Article.Comment> listComments = new ArrayList<>();
                            // Expects the comments under response.comments; a missing array gives
                            // an empty list, which refresh still pads to just the header and
                            // spacer rows.
                            JSONArray json = response.optJSONObject("response").optJSONArray("comments");
                            for (int i = 0; json != null && i < json.length(); i++) {
                                // Each array element is taken back as a JSON string and parsed by
                                // Gson into a Comment.
                                Article.Comment comment = new Gson().fromJson(json.optString(i), Article.Comment.class);
                                listComments.add(comment);
                            }
                            mAdapter.refresh(listComments);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mCommentProgress.setVisibility(View.GONE);
                        Parser.displayError(error);
                    }
                });
    }

    public void postComment() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, so it closes whether or not the message passes the length
        // check.
        mgr.hideSoftInputFromWindow(mMessageView.getWindowToken(),0);
        String msg = mMessageView.getText().toString().trim();
        // The trimmed message must be 10 to 2000 characters inclusive; for example "  hello  "
        // trims to 5 characters and only gets the length snackbar, with no request sent.
        if ((msg.length() >= 10) && (msg.length() <= 2000)) {
            mCommentProgress.setVisibility(View.VISIBLE);
            Map<String, String> params = new HashMap<>();
            params.put("comment[message]", msg);
            params.put("comment[content_id]", mArticle.mId);

            // Sends the message and article id as form fields, with the user's token passed as the
            // last argument.
            Parser.postWithHeader("https://api-customer.publisher.example/api/comment/create", params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            mCommentProgress.setVisibility(View.GONE);
                            Snackbar.make(mMessageView, R.string.comment_message_ok, Snackbar.LENGTH_LONG).show();
                            // Waits 2000 ms after the confirmation snackbar, then re-reads and
                            // trims the input field, returns it under DATA_MESSAGE with result
                            // code REQUEST_CODE, and closes.
                            mCommentProgress.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent dataIntent = new Intent();
                                    dataIntent.putExtra(DATA_MESSAGE, mMessageView.getText().toString().trim());
                                    setResult(REQUEST_CODE, dataIntent);
                                    finish();
                                }
                            }, 2000);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mCommentProgress.setVisibility(View.GONE);
                            // The shared error display always runs; a snackbar is then chosen by
                            // status: 401 for refused access, 412 for invalid data, otherwise the
                            // error's localized message, or a generic message when that is null.
                            Parser.displayError(error);
                            if(error != null){
                                if(error.networkResponse != null && error.networkResponse.statusCode == 401){
                                    Snackbar.make(mMessageView, R.string.comment_message_access_refused, Snackbar.LENGTH_LONG).show();
                                }
                                else if(error.networkResponse != null && error.networkResponse.statusCode == 412){
                                    Snackbar.make(mMessageView, R.string.comment_message_data_invalidated, Snackbar.LENGTH_LONG).show();
                                }
                                else {
                                    if(error.getLocalizedMessage() != null){
                                        Snackbar.make(mMessageView, error.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
                                    }
                                    else{
                                        Log.e(TAG,"onErrorResponse: error: "+error.getMessage());
                                        Snackbar.make(mMessageView, R.string.comment_message_error, Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    },
                    Utils.getUserToken(getApplicationContext())
            );
        } else {
            Snackbar.make(mMessageView, R.string.comment_message_length_nok, Snackbar.LENGTH_LONG).show();
        }
    }

    protected void showFloatingButton() {
        // Grows the button back from scale 0 to 1 and makes it visible before starting so the
        // growth is seen. The empty listener matters because a ViewPropertyAnimator keeps its
        // listener between animations; without it, hideFloatingButton's listener would hide the
        // button again and reopen the panel when this animation ends.
        ViewPropertyAnimator animator = mReactButton.animate().scaleX(1).scaleY(1).setInterpolator(INTERPOLATOR).setDuration(ANIMATION_TIME);
        mReactButton.setVisibility(View.VISIBLE);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // nothing
            }
        });
        animator.start();
    }

    protected void hideFloatingButton() {
        // Shrinks the button to scale 0; when that ends the button is removed from layout and,
        // after one more ANIMATION_TIME, the panel slides in, so the full swap takes about 800 ms.
        ViewPropertyAnimator animator = mReactButton.animate().scaleX(0).scaleY(0).setInterpolator(INTERPOLATOR).setDuration(ANIMATION_TIME);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mReactButton.setVisibility(View.GONE);
                // Created in an animation callback, so this Handler is bound to the main thread
                // and showPost runs there.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showPost();
                    }
                }, ANIMATION_TIME);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // nothing
            }
        });
        animator.start();
    }

    protected void showPost() {
        // Slides the panel back to its laid-out position, undoing the downward shift from
        // hidePost. The empty listener replaces hidePost's retained listener, which would
        // otherwise hide the panel and show the button again when this slide ends.
        ViewPropertyAnimator animator = mCommentReactView.animate().translationY(0).setInterpolator(INTERPOLATOR).setDuration(ANIMATION_TIME);
        mCommentReactView.setVisibility(View.VISIBLE);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // nothing
            }
        });
        animator.start();
    }

    protected void hidePost() {
        // Slides the panel down by its own height. When the slide ends, the panel leaves the
        // layout, the keyboard closes and the floating button grows back.
        ViewPropertyAnimator animator = mCommentReactView.animate().translationY(mCommentReactView.getHeight()).setInterpolator(INTERPOLATOR).setDuration(ANIMATION_TIME);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mCommentReactView.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(CommentActivity.this);
                showFloatingButton();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // nothing
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // nothing
            }
        });
        animator.start();
        // The panel stays visible and the button stays gone while the slide runs, so the two only
        // swap in the end listener.
        mCommentReactView.setVisibility(View.VISIBLE);
        mReactButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Up navigation closes the keyboard and finishes without setting a result, so the caller
        // gets no message.
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyboard(this);
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    // Holds the comments between two placeholder entries: position 0 becomes the article header
    // and the last position a blank spacer. It reads mArticle and mReactButton from the enclosing
    // activity.
    class CommentAdapter extends ArrayAdapter<Article.Comment> {

        /**
         * Row types returned by getItemViewType; MAX_FORMAT is their count and must stay equal to
         * the number of types so the ListView recycles rows per type.
         */
        public static final int LINE_FIRST_ITEM = 0;
        public static final int LINE_ITEM = 1;
        public static final int LINE_SPACE = 2;
        public static final int MAX_FORMAT = 3;

        private Context mContext;
        /**
         * Width applied to each row's root view: MATCH_PARENT normally, or Constant.SCREEN_HEIGHT
         * on a tablet in landscape.
         */
        private int lineWidth = -1;

        public CommentAdapter(Context context) {
            super(context, 0);
            mContext = context;
            refreshOrientation();
        }

        private void refreshOrientation() {
            lineWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            if (Constant.IS_TABLET && Utils.isScreenLandscape(mContext)) {
                lineWidth = Constant.SCREEN_HEIGHT;
            }
        }

        /**
         * A null list is ignored and the current rows stay. Otherwise the contents are replaced
         * and padded: 3 comments give 5 entries, with the header at 0, comments at 1 to 3 and the
         * spacer at 4.
         */
        public void refresh(List<Article.Comment> list) {
            if (list != null) {
                clear();
                addAll(list);
                insert(new Article.Comment(), 0);           // add first empty space
                add(new Article.Comment());         // add a space at the end
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With 5 entries, position 0 is the header, 4 is the spacer and 1 to 3 are comment
            // rows; the empty Comment objects at both ends are never bound.
            return position == 0 ? LINE_FIRST_ITEM : position == getCount() - 1 ? LINE_SPACE : LINE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_FORMAT;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder holder;
            // A new row gets a new holder filled by the builder for its type; a recycled row
            // brings back the holder stored in its tag. Type-based recycling ensures that holder
            // matches the row's type.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case LINE_FIRST_ITEM:
                        convertView = lineFirstItem(parent, holder);
                        break;
                    case LINE_ITEM:
                        convertView = lineItem(parent, holder);
                        break;
                    case LINE_SPACE:
                        convertView = lineSpace(holder);
                        break;
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Article.Comment item = getItem(position);
            // add data
            if ((item != null) && (type == LINE_ITEM)) {
                // Blog articles show a fixed user icon. Other articles load the "carre" avatar
                // variant at the avatar dimension, centre-cropped with a cross-fade, and fall back
                // to a default image on error.
                if (mArticle.isTypeBlog()) {
                    holder.avatar.setImageResource(R.drawable.icon_user);
                } else {
                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop()
                            .error(R.drawable.img_default);

                    Glide.with(getContext())
                            .load(item.avatar.getImage("carre", getResources().getDimensionPixelOffset(R.dimen.avatar_size)))
                            .apply(requestOptions)
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(holder.avatar);
                }
                holder.name.setText(item.name);
                holder.date.setText(item.getDate());
                // The comment body is rendered as HTML.
                holder.text.setText(Html.fromHtml(item.comment));
                // Attaches the bound comment to the touch area under R.id.key_article, replacing
                // what a recycled row held before.
                holder.touch.setTag(R.id.key_article, item);
            }
            return convertView;
        }

        @NonNull
        private View lineSpace(ViewHolder holder) {
            View convertView;// for reaction Area
            convertView = new View(getContext());
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    mReactButton.getHeight() + UITools.getPixelDensity(getContext(), 10)));
            convertView.setTag(holder);      // bundle the view with the holder
            return convertView;
        }

        @NonNull
        private View lineItem(@NonNull ViewGroup parent, ViewHolder holder) {
            View convertView;
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.line_comment, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // resize the root view
            View rootView = convertView.findViewById(R.id.card_root);
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            lp.width = lineWidth;
            rootView.setLayoutParams(lp);

            // association des vues
            holder.avatar = (ImageView) convertView.findViewById(R.id.card_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.card_name);
            holder.date = (TextView) convertView.findViewById(R.id.card_date);
            holder.text = (TextView) convertView.findViewById(R.id.card_text);
            holder.touch = convertView.findViewById(R.id.card_touch);

            // stockage du viewholder
            convertView.setTag(holder);
            return convertView;
        }

        @NonNull
        private View lineFirstItem(@NonNull ViewGroup parent, ViewHolder holder) {
            View convertView;
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.line_comment_header, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // resize the root view
            View rootView = convertView.findViewById(R.id.comment_root);
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            lp.width = lineWidth;
            rootView.setLayoutParams(lp);

            holder.name = (TextView) convertView.findViewById(R.id.comment_title);
            holder.text = (TextView) convertView.findViewById(R.id.comment_nb);
            holder.name.setText(mArticle.mTitle);
            int nbComment = mArticle.getNbComments();
            // The singular string is chosen for 0 or 1 comments and the plural one otherwise,
            // based on getNbComments. The number shown comes from mCommentsNb, or "0" when that is
            // null; for example 12 gives the plural string formatted with "12".
            String valuePrefixe = getString(nbComment == 0 || nbComment == 1 ? R.string.nb_comment : R.string.nb_comments);
            holder.text.setText(String.format(valuePrefixe, mArticle.mCommentsNb == null ? "0" : mArticle.mCommentsNb));
            convertView.setTag(holder);      // bundle the view with the holder
            return convertView;
        }

        /**
         * How many fields are set depends on the row type: comment rows fill all five, the header
         * fills only name and text, and the spacer fills none.
         */
        class ViewHolder {
            ImageView avatar;
            TextView name;
            TextView date;
            TextView text;
            View touch;
        }
    }
}
