/*
 * Keeps an in-memory list of read article ids, each with its publish time, and mirrors it to a
 * JSON file in the app's private files directory. readArticlesFromFile loads the list. setRead
 * adds entries and rewrites the file on a background thread, isRead answers lookups, and cleanRead
 * prunes old entries once the list is large. One shared instance is reached through getInstance.
 * onDestroy drops both the list and that instance, so the next getInstance starts empty until the
 * file is read again.
 */
package com.zenlano.lib.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlano.lib.objects.Article;
import com.zenlano.lib.objects.ReadArticle;
import com.zenlano.lib.tools.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReadManager {

    /**
     * File name under Context.getFilesDir() that both saveArticlesToFile and readArticlesFromFile
     * use.
     */
    public static final String FILE_READ = "unread.json";

    /**
     * Retention age used by cleanRead: 3600*24*1000 is one day in ms (86,400,000), so 30 days is
     * 2,592,000,000 ms; the 30L makes the product a long.
     */
    public static final long TIME_SAVE = 30L*(3600*24*1000);

    public static final String TAG = ReadManager.class.getSimpleName();

    /**
     * Entries added through setRead are unique by mId, while loading from the file replaces the
     * contents wholesale.
     */
    public List<ReadArticle> mListArticles;

    private static ReadManager mInstance = null;


    public ReadManager(){
        mListArticles = new ArrayList<>();
    }

    private static void destroyInstance(){
        mInstance = null;
    }

    public static ReadManager getInstance(){
        if(mInstance == null){
            mInstance = new ReadManager();
        }
        return mInstance;
    }

    /**
     * After this call the list field is null, so this instance must not be used again; getInstance
     * then creates a fresh one.
     */
    public synchronized void onDestroy(){
        mListArticles.clear();
        mListArticles = null;
        destroyInstance();
    }

    /**
     * The article is flagged read even when its id is already stored; only a new id adds an entry
     * and triggers a write.
     */
    public synchronized void setRead(final Context context, Article article){
        if(article != null) {
            article.mIsRead = true;
            for(ReadArticle item : mListArticles){
                if(item.mId.equals(article.mId)){
                    return;
                }
            }

            ReadArticle articleRead = new ReadArticle();
            articleRead.mId = article.mId;
            articleRead.mPublishedAt = article.mPublishedAt;

            mListArticles.add(articleRead);
            // The write runs off the calling thread. saveArticlesToFile locks this same instance,
            // so it waits until setRead returns and then serializes the whole list, including the
            // new entry.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        saveRead(context);
                    }catch(Exception e){
                        Log.e(TAG, "Erreur lors du taggage d'un article à 'lu'", e);
                    }
                }
            }).start();
        }
    }

    public void saveRead(Context mContext){
        saveArticlesToFile(mContext);

    }

    public synchronized void cleanRead(Context mContext){
        Log.d(TAG, "cleanRead mListArticles: "+mListArticles.size());
        // Pruning only starts at 50 entries, so a smaller list keeps every id regardless of age.
        if(mListArticles.size() < 50)
            return;



        // Entries are collected first and removed afterwards, because removing from the list while
        // iterating it would throw ConcurrentModificationException.
        List<ReadArticle> removedArticles = new ArrayList<>();

        for(ReadArticle article : mListArticles){
            // Example: an entry published 31 days ago gives a diff of about 2,678,400,000 ms,
            // which is above TIME_SAVE, so it is dropped; one 29 days old stays.
            long diff = System.currentTimeMillis() - Article.stringToLong(article.mPublishedAt);
            if(diff > TIME_SAVE){
                removedArticles.add(article);
            }
        }
        if(!removedArticles.isEmpty()) {
            Log.d(TAG, "cleanRead removedArticles: "+removedArticles.size());
            mListArticles.removeAll(removedArticles);

            Log.d(TAG, "cleanRead mListArticles AFTER: "+mListArticles.size());

            // The file is rewritten only when something was removed.
            saveArticlesToFile(mContext);

        }
    }

    /**
     * Linear scan comparing ids with equals; returns false for an empty list.
     */
    public boolean isRead(String id){
        for(ReadArticle item : mListArticles){
            if(item.mId.equals(id)){
                return true;
            }
        }
        return false;
    }


    public synchronized void saveArticlesToFile(Context mContext){

        File f = mContext.getFilesDir();
        File fileRead = new File(f, FILE_READ);

        FileWriter writer = null;
        BufferedWriter bufferedWriter = null;
        try {
            // Append mode is off, so each save replaces the file with the full current list.
            writer = new FileWriter(fileRead, false);
            bufferedWriter = new BufferedWriter(writer);

            Gson gson = new Gson();
            gson.toJson(mListArticles, bufferedWriter);


            bufferedWriter.flush();
            bufferedWriter.close();
        }catch(IOException e) {
            Log.e(TAG, "Erreur lors du taggage d'un article à 'lu'", e);
        }
        finally {
            // Closing in finally also covers the case where Gson throws before the explicit close.
            Utils.close(writer);
            Utils.close(bufferedWriter);
            Log.i(TAG, "saveRead file: "+fileRead.length()+" nb read: "+(mListArticles != null?mListArticles.size():0));
        }
    }

    public void readArticlesFromFile(Context mContext){
        File f = mContext.getFilesDir();
        File fileRead = new File(f, FILE_READ);
        InputStream inputStream = null;
        Reader responseReader = null;
        if(fileRead.exists()) {
            try {
                inputStream = new FileInputStream(fileRead);
                responseReader = new InputStreamReader(inputStream);

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<ReadArticle>>(){}.getType();
                List<ReadArticle> myList = gson.fromJson(responseReader, type);
                Log.i(TAG, "myList: "+myList);
                // A null parse result leaves the in-memory list unchanged; otherwise the file
                // contents replace it entirely rather than being merged.
                if(myList != null) {
                    Log.i(TAG, "myList size: " + myList.size());

                    mListArticles.clear();

                    mListArticles.addAll(myList);
                }
                responseReader.close();

            }catch (Exception e) {
                Log.e(TAG, "Erreur lors de la récupération des articles lus", e);
            }
            finally {
                Utils.close(inputStream);
                Utils.close(responseReader);
                Log.i(TAG, "read file: "+fileRead.length()+" nb read: "+(mListArticles == null?0:mListArticles.size()));
            }
        }
        else{
            // When the file does not exist, whatever list is already in memory is kept.
            Log.i(TAG, "file read don't exist!!!!");
        }
    }

}
