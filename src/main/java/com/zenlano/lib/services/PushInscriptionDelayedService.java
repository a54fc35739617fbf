/*
 * Handles a delayed push registration check for one tag. The preference "push_inscription_<tag>"
 * is removed only when it exists and is stored as false, so a true entry is kept. The wake lock
 * taken by PushInscriptionDelayedReceiver is released whether or not a tag was supplied.
 */
package com.zenlano.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class PushInscriptionDelayedService extends IntentService {

    public static final String TAG = PushInscriptionDelayedService.class.getSimpleName();
    /**
     * Extra key carrying the tag to clean up; without this extra nothing is removed.
     */
    public static final String BATCH_TAG = "batch_tag";

    public PushInscriptionDelayedService() {
        super("PushInscriptionDelayedService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        final String tag = intent.getStringExtra(BATCH_TAG);
        if(tag != null) {
            Log.i(TAG, "Remove tag " + tag + " from preferences");
            SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            if(prefs.contains("push_inscription_" + tag) &&
                          !prefs.getBoolean("push_inscription_" + tag, false) ) {
                prefs.edit().remove("push_inscription_" + tag).apply();
            }
        }
        // libère le wake lock pris par PushInscriptionDelayedReceiver
        PushInscriptionDelayedReceiver.completeWakefulIntent(intent);
    }
}
