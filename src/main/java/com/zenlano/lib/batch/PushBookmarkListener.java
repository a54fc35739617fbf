/*
 * Handles the bookmark action of a push notification. It works out an article id from the received
 * intent, fetches that article from the server and adds it to the bookmarks kept by
 * BookmarkManager. PushService builds the intent it receives, nesting the original push intent
 * under INTENT_BATCH and the id cut from the deeplink under ID_DEEPLINK. Each path ends in a short
 * toast: already saved, saved, or not saved.
 */
package com.zenlano.lib.batch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.managers.BookmarkManager;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Parser;
import com.zenlano.lib.tools.Utils;

import org.json.JSONObject;

public class PushBookmarkListener extends BroadcastReceiver {

    public static final String TAG = PushBookmarkListener.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d(TAG, "Push bookmarked!");

        // The original push intent is nested under INTENT_BATCH by PushService, and its own extras
        // are read below.
        Intent intentBatch = intent.getParcelableExtra(PushService.INTENT_BATCH);
        String idContent = intentBatch.getStringExtra("id");
        String idArticle = null;
        if (idContent != null) {
            // An "id" extra on the push wins over the deeplink id, and only its last
            // colon-separated segment is kept, so "a:b:42" gives "42".
            String[] parameters = idContent.split(":");
            if (parameters.length > 0) {
                idArticle = parameters[parameters.length - 1];
            }
        } else {
            // Without an "id" extra, fall back to the id PushService cut out of a goto:content
            // deeplink, which may itself be null.
            idArticle = intent.getStringExtra(PushService.ID_DEEPLINK);
        }

        // A null or blank id skips the request and reports failure right away.
        if (!Utils.isBlank(idArticle)) {

            // The article URL is the "url_one_article" configuration value used as a format string
            // and filled with a fixed section name and the id; the listeners below run when the
            // request completes.
            Parser.getJsonObjectFromServer(
                    String.format(App.getInstance().getValue("url_one_article", "https://api.magazine.example"), "actualite", idArticle),
                    true,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Gson gson = new Gson();

                            // The article sits as a JSON string under the "response" key; a null
                            // result is reported as failure below.
                            Article article = gson.fromJson(response.optString("response"), Article.class);

                            BookmarkManager bm = BookmarkManager.getInstance();
                            // Bookmarks are reloaded from the file first so the duplicate check
                            // sees what is stored.
                            bm.readArticlesFromFile(context);
                            if (article != null) {
                                if (bm.isExist(article)) {
                                    Toast.makeText(context, R.string.bookmark_saved_already, Toast.LENGTH_SHORT).show();
                                } else {
                                    // saveFavoris reports success as a boolean, which picks
                                    // between the ok and not-ok toast.
                                    if (bm.saveFavoris(context, article)) {
                                        Toast.makeText(context, R.string.bookmark_saved_ok, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, R.string.bookmark_saved_nok, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(context, R.string.bookmark_saved_nok, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Parser.displayError(error);
                            Toast.makeText(context, R.string.bookmark_saved_nok, Toast.LENGTH_SHORT).show();
                        }
                    }
            );

        } else {
            Toast.makeText(context, R.string.bookmark_saved_nok, Toast.LENGTH_SHORT).show();
        }
    }
}
