/*
 * Receives the push registration broadcast and hands it to PushInscriptionDelayedService, holding
 * a wake lock that the service releases when it finishes.
 */
package com.zenlano.lib.services;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Reçoit les BROADCAST pour l'inscription Push de BATCH et démarre PushInscriptionDelayedService
 *
 */
public class PushInscriptionDelayedReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), PushInscriptionDelayedService.class.getName());
        // setComponent retargets the received intent itself, so its extras, such as the tag, reach
        // the service.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }

}
