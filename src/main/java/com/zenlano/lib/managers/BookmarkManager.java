/*
 * Keeps bookmarked articles in a list held by a lazily created singleton and persists it with Gson
 * as JSON in bookmarks.json in the app files directory. Articles are matched by mId, and adding
 * skips an id that is already present. saveFavoris and removeFavoris change the list and then
 * rewrite the whole file, undoing the list change if the write throws. Observers are notified only
 * after a successful write. readArticlesFromFile replaces the list with the file's contents and
 * must run before the list reflects stored bookmarks.
 */
package com.zenlano.lib.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.tools.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class BookmarkManager extends Observable {


    public static final String TAG = BookmarkManager.class.getSimpleName();

    public final static String FILE_BOOKMARK = "bookmarks.json";

    private static BookmarkManager mInstance = null;


    // contains all bookmarks
    public List<Article> mBookmarksList = new ArrayList<Article>();

    /**
     * Used to get the bookmark manager.
     */
    public static BookmarkManager getInstance() {
        if (mInstance == null) {
            mInstance = new BookmarkManager();
        }
        return mInstance;
    }

    private static void destroyInstance() {
        mInstance = null;
    }

    public void onDestroy() {
        mBookmarksList.clear();
        // After this the list is null, so callers must obtain a fresh, empty manager through
        // getInstance.
        mBookmarksList = null;
        destroyInstance();
    }

    /**
     * On notifie une modification.
     */
    private void notifyChanged() {
        setChanged();
        notifyObservers();
    }


    /**
     * On vérifie si cet article existe déjà dans la liste
     */
    public boolean isExist(final Article article) {
        // A null article yields false, and ids are compared with equals, so each stored bookmark
        // needs a non-null mId.
        boolean bExist = false;
        if (article != null) {
            for (final Article bookmark : this.mBookmarksList) {
                if (bookmark.mId.equals(article.mId)) {
                    bExist = true;
                    break;
                }
            }
        }
        return bExist;
    }

    private boolean addValue(final Article value) {
        boolean found = false;
        for (final Article bookmark : this.mBookmarksList) {
            if (bookmark.mId.equals(value.mId)) {
                found = true;
                break;
            }
        }
        boolean bAdded = false;
        if (!found) {
            this.mBookmarksList.add(value);
            bAdded = true;
        }
        return bAdded;
    }

    private boolean removeValue(final Article value) {
        boolean bRemoved = false;
        for (final Article bookmark : this.mBookmarksList) {
            if (bookmark.mId.equals(value.mId)) {
                // Removing inside the for-each loop is followed at once by break, so the iterator
                // is never advanced after the list changes.
                this.mBookmarksList.remove(bookmark);
                bRemoved = true;
                break;
            }
        }
        return bRemoved;
    }


    /**
     * On rajoute un article en favoris.
     */
    public boolean saveFavoris(final Context context, final Article article) {
        boolean ret = false;
        // Example: when the id is new and writing throws, removeValue takes the article back out
        // and false is returned. When the id is already stored, nothing is written and false is
        // returned.
        boolean isAdded = addValue(article);
        if (isAdded) {
            try {
                saveArticlesToFile(context);
                ret = true;
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la sauvegarde d'un favoris", e);
                removeValue(article);
            }
        }
        return ret;
    }

    /**
     * On supprime un article de la liste
     * des favoris.
     */
    public boolean removeFavoris(final Context context, final Article article) {
        boolean ret = false;
        // Rollback re-adds the article at the end of the list, so its original position is not
        // kept.
        boolean isRemoved = removeValue(article);
        if (isRemoved) {
            try {
                saveArticlesToFile(context);
                ret = true;
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la suppression d'un favoris", e);
                addValue(article);
            }
        }
        return ret;
    }


    /**
     * Write the JSON data in a local file ...
     */
    private void saveArticlesToFile(final Context context) {
        // On sauvegarde les favoris dans un fichier.
        final File filesDir = context.getFilesDir();
        final File bookmarkFile = new File(filesDir, FILE_BOOKMARK);
        FileWriter writer = null;
        BufferedWriter out = null;
        try {
            // Passing false truncates the file, so each save writes the full current list.
            writer = new FileWriter(bookmarkFile, false);
            out = new BufferedWriter(writer);
            final Gson gson = new Gson();
            gson.toJson(mBookmarksList, out);
            out.flush();
            out.close();
            // The notification comes after flush and close, so observers only hear of changes that
            // reached the file.
            notifyChanged();
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la sauvegarde d'un favoris", e);
            // Rethrowing lets saveFavoris and removeFavoris catch the failure and undo their list
            // change.
            throw new RuntimeException(e);
        } finally {
            // Closing again in finally covers failures thrown before the explicit close.
            Utils.close(writer);
            Utils.close(out);
            Log.i(TAG, "saveBookmarks file: " + bookmarkFile.length() + " nb bookmarks: "
                    + (mBookmarksList == null ? 0 : mBookmarksList.size()));
        }
    }

    /**
     * On lit le fichier et on parse les données en JSON.
     */
    public void readArticlesFromFile(final Context context) {
        final File fileDir = context.getFilesDir();
        final File bookmarkFile = new File(fileDir, FILE_BOOKMARK);
        if (bookmarkFile.exists()) {
            InputStream fis = null;
            Reader reader = null;
            try {
                fis = new FileInputStream(bookmarkFile);
                reader = new InputStreamReader(fis);
                //Le Type prendra en argument notre model.
                final Type listType = new TypeToken<ArrayList<Article>>() {
                }.getType();
                // When Gson yields null, for example on an empty file, the existing list is left
                // unchanged.
                final List<Article> myList = new Gson().fromJson(reader, listType);
                if (myList != null) {
                    for (Article article : myList) {
                        // Each loaded article receives the context before it enters the list.
                        article.setmContext(context);
                    }

                    // Clearing first makes a read replace the list rather than merge into it. No
                    // observers are notified for a read.
                    mBookmarksList.clear();
                    mBookmarksList.addAll(myList);
                }
                reader.close();
            } catch (Exception e) {
                // A read or parse error only logs, so the list keeps whatever it held before.
                Log.e(TAG, "Erreur lors de la récupération des favoris", e);
            } finally {
                Utils.close(fis);
                Utils.close(reader);
                Log.i(TAG, "read file: " + bookmarkFile.length() + " nb bookmarks: " + (mBookmarksList == null ? 0 : mBookmarksList.size()));
            }
        } else {
            Log.i(TAG, "file read don't exist!!!!");
        }
    }

}
