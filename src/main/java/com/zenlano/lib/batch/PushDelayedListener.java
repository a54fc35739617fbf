package com.zenlano.lib.batch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.batch.android.Batch;

public class PushDelayedListener extends BroadcastReceiver {

    public static final String TAG = PushDelayedListener.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.d(TAG, "Push delayed!");

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        int idNotification = intent.getIntExtra(PushService.NOTIFICATION_ID, -1);
        Intent intentBatch = intent.getParcelableExtra(PushService.INTENT_BATCH);

        notificationManager.cancel(idNotification);

        // Send intent to collapse the notification bar
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);

        // Get the notification payload of the intent
        Intent notificationIntent = new Intent(context, PushService.class);
        notificationIntent.putExtras(intent);
        Batch.Push.appendBatchData(intentBatch, notificationIntent);

        // Wrap it in a pending intent to send to the system notification manager
        PendingIntent pendingIntent = PendingIntent.getService(context,
                idNotification,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Get an alarm manager to schedule the push
        long futureInMillis = SystemClock.elapsedRealtime() + 5000;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setup schedule
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}
