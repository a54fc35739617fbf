/*
 * Drives an article's comments screen. An article is opened through displayArticleActivity from a
 * bare host activity, and its fragment starts CommentActivity for a result; the test builds that
 * activity from the captured intent. One test covers a long list loaded from the server, a length
 * check before sending, a post after login and the result handed back to the article. The other
 * covers a short list that comes with the article and the message for a refused token. JUnit makes
 * a new instance per test, so the constructor gives each test its own server, stopped after it.
 */
package com.zenlano.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.zenlano.lib.AppDriver;
import com.zenlano.lib.R;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.webservices.listeners.WebserviceCallback;
import com.zenlano.lib.webservices.services.LoginService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backends;
import standin.ContentRoute;
import standin.CustomerRoute;
import standin.StandInServer;

/** An article's comments, listed from the server when there are more than 5, and a post handed back to the article. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Long enough to pass the length check that "court" fails below.
     */
    private static final String MESSAGE = "Un accord qui arrive enfin, reste sa mise en oeuvre.";
    /**
     * The request as it appears in server.requests(); it must be absent after the refused message.
     */
    private static final String CREATE = "POST /api-customer.publisher.example/api/comment/create";
    private final StandInServer server;

    public CommentActivityTest() throws Exception { server = Backends.start(); }

    @After
    public void stop() { server.stop(); }

    private OneArticleActivity openArticle(String id) throws Exception {
        // A plain Activity serves only as the starting context, so its shadow can catch the intent
        // the article load starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleActivity.displayArticleActivity(null, from, "actualite", id);
        // The intent appears only after the article has been loaded, hence the wait for
        // peekNextStartedActivity before it is taken.
        assertTrue(AppDriver.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
        // getNextStartedActivity consumes the intent, so a later openArticle sees only intents
        // started after it.
        return Robolectric.buildActivity(OneArticleActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private CommentActivity openComments(OneArticleActivity article) {
        // openComments(true) starts CommentActivity for a result; the intent is taken from the
        // shadow's record of that call.
        article.mArticleFragment.openComments(true);
        Intent intent = shadowOf(article).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    private static String row(CommentActivity comments, int position) {
        return ((Article.Comment) ((ListView) comments.findViewById(R.id.comment_list)).getAdapter().getItem(position)).comment;
    }

    @Test
    public void manyCommentsAreListedFromTheServerAndAPostGoesBackToTheArticle() throws Exception {
        OneArticleActivity article = openArticle("1001");   // 7 comments
        // Added on the server before the screen opens, so only a list fetched from the server can
        // contain it.
        server.route(ContentRoute.class).addComment("1001", "autre", "Posté depuis le site");
        CommentActivity comments = openComments(article);
        ListView list = comments.findViewById(R.id.comment_list);
        // 7 comments in the article data plus the one added gives 8, and the adapter holds 2 rows
        // more than the comments: 10.
        assertTrue(AppDriver.runUntil(() -> list.getAdapter().getCount() == 8 + 2, 5000));
        // The comment added last is at position 1, after one leading row.
        assertEquals("Posté depuis le site", row(comments, 1));

        // A one-element array lets the anonymous callback set a flag that the runUntil lambda can
        // read, since captured locals must be effectively final.
        boolean[] loggedIn = {false};
        // Logs in with the server's test account; the post below is made only after this succeeds.
        LoginService.execute(comments, CustomerRoute.TEST_EMAIL, CustomerRoute.TEST_PASSWORD, new WebserviceCallback() {
            @Override public void onSuccess() { loggedIn[0] = true; }
            @Override public void onError(boolean displaySnackBar, VolleyError error) { }
        });
        assertTrue(AppDriver.runUntil(() -> loggedIn[0], 5000));

        // a too-short message is refused before it is sent
        EditText input = comments.findViewById(R.id.comment_input);
        input.setText("court");
        comments.findViewById(R.id.comment_post).performClick();
        // Running the main looper's pending tasks lets the snackbar appear before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(comments.getString(R.string.comment_message_length_nok),
                ((TextView) comments.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(server.requests().contains(CREATE));

        input.setText(MESSAGE);
        comments.findViewById(R.id.comment_post).performClick();
        // the result goes back 2 s after the server took the comment
        assertTrue(AppDriver.runUntil(comments::isFinishing, 5000));
        // The two activities were built separately, so the result code and intent CommentActivity
        // set are handed to the article through its shadow.
        shadowOf(article).receiveResult(comments.getIntent(), shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        assertEquals(MESSAGE, ((TextView) article.findViewById(R.id.article_comments).findViewById(R.id.card_text)).getText().toString());

        // A fresh article fetches the comments again: 9 now, plus the 2 extra rows, with the new
        // post at position 1.
        CommentActivity again = openComments(openArticle("1001"));
        assertTrue(AppDriver.runUntil(() -> ((ListView) again.findViewById(R.id.comment_list)).getAdapter().getCount() == 9 + 2, 5000));
        assertEquals(MESSAGE, row(again, 1));
    }

    @Test
    public void fewCommentsComeWithTheArticleAndARefusedTokenIsSaid() throws Exception {
        CommentActivity comments = openComments(openArticle("1003"));   // 2 comments
        // 2 comments plus 2 extra rows; the comments come with the article, so no /api/comments/
        // request is made.
        assertEquals(2 + 2, ((ListView) comments.findViewById(R.id.comment_list)).getAdapter().getCount());
        assertFalse(server.requests().toString().contains("/api/comments/"));

        // apply updates the in-memory preferences at once, so the post made next carries the
        // expired token and is refused.
        comments.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("token_value", "expired").apply();
        ((EditText) comments.findViewById(R.id.comment_input)).setText(MESSAGE);
        comments.findViewById(R.id.comment_post).performClick();
        // The snackbar view exists only once shown, so it is null-checked before its text is
        // compared.
        assertTrue(AppDriver.runUntil(() -> comments.findViewById(R.id.snackbar_text) != null && comments.getString(R.string.comment_message_access_refused)
                .equals(((TextView) comments.findViewById(R.id.snackbar_text)).getText().toString()), 5000));
    }
}
