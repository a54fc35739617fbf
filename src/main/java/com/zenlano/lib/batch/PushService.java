/*
 * Builds and shows the app's push notifications from Batch payloads, running each request on the
 * IntentService worker thread so images can be downloaded synchronously. onHandleIntent decides
 * whether to show a push and which notification id to use. displayNotification then reads the
 * payload, builds a tap intent into HomeActivity or LauncherActivity, and adds optional share,
 * bookmark and later actions handled by PushShareListener, PushBookmarkListener and
 * PushDelayedListener. Each of those receivers gets the original push intent under INTENT_BATCH.
 * PushDelayedListener sends it back here after five seconds with the same notification id.
 */
package com.zenlano.lib.batch;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.batch.android.Batch;
import com.batch.android.BatchPushPayload;
import com.batch.android.PushNotificationType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenlano.lib.ActivityLifecycle;
import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.activities.HomeActivity;
import com.zenlano.lib.activities.LauncherActivity;
import com.zenlano.lib.tools.Utils;

import java.util.Random;
import java.util.concurrent.ExecutionException;

public class PushService extends IntentService {

    public static final String TAG = PushService.class.getSimpleName();

    /**
     * Extra keys shared with the three action receivers; NOTIFICATION_ID and INTENT_BATCH carry
     * the id and the original push intent between them.
     */
    public static final String NOTIFICATION_ID = "idNotification";
    public static final String INTENT_BATCH = "intentBatch";
    public static final String SCHEME = "scheme";
    public static final String ID_DEEPLINK = "idDeeplink";
    /**
     * Action flags in the payload turn on only for this exact lowercase string.
     */
    public static final String TRUE = "true";
    /**
     * Channel id used for every notification on Android 8 and later.
     */
    public static final String CHANNEL_ID = "push";

    public PushService() {
        super("PushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            // Pushes are handled only when Batch has no notification type setting or the setting
            // does not include NONE.
            if (Batch.Push.getNotificationsType(this) == null || !Batch.Push.getNotificationsType(this).contains(PushNotificationType.NONE)) {
                if (Batch.Push.shouldDisplayPush(this, intent)) {

                    // A fresh Batch push gets a random non-negative id, so separate pushes do not
                    // replace each other.
                    displayNotification(intent, new Random().nextInt(Integer.MAX_VALUE));

                } else {
                    // Otherwise the intent may be the one PushDelayedListener scheduled, which
                    // copies its extras: the original push under INTENT_BATCH and the id of the
                    // cancelled notification.
                    Intent intentBatch = intent.getParcelableExtra(PushService.INTENT_BATCH);
                    // Reusing that id puts the reshown notification in the old one's slot; -1 is
                    // the fallback when the extra is absent.
                    int id = intent.getIntExtra(PushService.NOTIFICATION_ID, -1);

                    if (Batch.Push.shouldDisplayPush(this, intentBatch)) {
                        displayNotification(intentBatch, id);
                    }
                }
            }
        } finally {
            // Runs in finally so PushReceiver completes the wakeful intent whether display
            // succeeds or throws.
            PushReceiver.completeWakefulIntent(intent);
        }
    }

    /*
     * Notification general display
     * */
    @SuppressWarnings("squid:S2139")
    private void displayNotification(Intent intent, int idNotification) {

        // Android 8+ n'affiche pas une notification sans canal
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // On Android 8 and later the channel has to exist for the notification to show, so it is
        // created before the builder is tied to CHANNEL_ID.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        String deeplink = null;

        // Récupération du payload
        BatchPushPayload pushData=null;
        try {
            // If parsing throws, pushData and deeplink stay null; the notification is still built,
            // without deeplink or big picture.
            pushData = BatchPushPayload.payloadFromReceiverIntent(intent);

            if (pushData.hasDeeplink()) {
                deeplink = pushData.getDeeplink();
            }
        } catch (BatchPushPayload.a exception) {
            Log.e(TAG, "Push deeplink error", exception);
        }

        Intent launchIntent;
        // When ActivityLifecycle reports the app as existing, the tap goes to HomeActivity with
        // CLEAR_TOP, which removes activities above an existing instance; otherwise
        // LauncherActivity starts in a new task.
        if (ActivityLifecycle.get().isAppExist()) {
            // Recuperation de la deeplink
            launchIntent = new Intent(this, HomeActivity.class);

            // The deeplink goes under SCHEME and is null when the payload had none or failed to
            // parse.
            launchIntent.putExtra(SCHEME, deeplink);

            // Forcing to use the current HomeActivity instance
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // Recuperation de la deeplink
            launchIntent = new Intent(this, LauncherActivity.class);

            launchIntent.putExtra(SCHEME, deeplink);

            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Copies Batch's data from the push intent onto the launch intent, as PushDelayedListener
        // does for its scheduled intent.
        Batch.Push.appendBatchData(intent, launchIntent);

        // The notification id as request code keeps the tap intents of different notifications
        // apart, and FLAG_UPDATE_CURRENT refreshes the extras when a delayed push reuses its id.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                idNotification,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // Custom payload keys read as strings; the has_ keys enable an action only when equal to
        // TRUE.
        String categorie = intent.getStringExtra("categorie");
        String url = intent.getStringExtra("url_visuel");
        String hasDelay = intent.getStringExtra("has_delay");
        String hasShare = intent.getStringExtra("has_share");
        String hasBookmarks = intent.getStringExtra("has_bookmarks");

        String bigPicture = null;
        // The big picture is only looked up when the payload parsed, since pushData is null
        // otherwise.
        if (pushData != null && pushData.hasBigPicture()) {
            bigPicture = pushData.getBigPictureURL(this);
        }

        // The upper-cased category becomes the summary line of whichever expanded style is used
        // below.
        if (!Utils.isBlank(categorie)) {
            categorie = categorie.toUpperCase();
        }

        // Load the illustration images, blocking until they are available
        Bitmap image = null;
        Bitmap imageBig = null;

        // Both downloads are center-cropped, and each get() blocks this worker thread until Glide
        // delivers the bitmap or fails.
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        try {
            if (!Utils.isBlank(url)) {
                // 300x300 bitmap used as the large icon.
                image = Glide.with(this).asBitmap().load(url).apply(requestOptions).into(300, 300).get();
            }

        } catch (InterruptedException | ExecutionException e) {
            // A failed download is only logged; image stays null and the notification has no large
            // icon.
            Log.e(TAG, "Erreur lors de la récupération de l'image d'illustration du push", e);
        }
        try {
            if (!Utils.isBlank(bigPicture)) {
                // 1250x625, a 2:1 image for the expanded big-picture style.
                imageBig = Glide.with(this).asBitmap().load(bigPicture).apply(requestOptions).into(1250, 625).get();
            }

        } catch (InterruptedException | ExecutionException e) {
            // On failure imageBig stays null, which selects the big-text style below.
            Log.e(TAG, "Erreur lors de la récupération de l'image d'illustration du push", e);
        }

        // The title falls back to the app name when the payload's title is blank, and auto-cancel
        // removes the notification once tapped.
        builder.setSmallIcon(R.drawable.ic_push)
                .setColor(ContextCompat.getColor(this, R.color.colorPush))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentTitle(Utils.isBlank(intent.getStringExtra("title")) ? getString(R.string.app_name) : intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("msg"))
                .setAutoCancel(true);

        if (image != null) {
            builder.setLargeIcon(image);
        }

        if (!Utils.isBlank(hasShare) && TRUE.equals(hasShare)) {

            // Redirect intent for manual content sharing
            Intent shareIntent = new Intent(this, PushShareListener.class);
            // Each action receiver gets the whole push intent, so it can read the same extras this
            // method did.
            shareIntent.putExtra(INTENT_BATCH, intent);
            // Same request code as the tap intent but a different target component, so the two
            // pending intents do not overwrite each other.
            PendingIntent pendingShareIntent = PendingIntent.getBroadcast(this, idNotification, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Add action for sharing the content
            builder.addAction(R.drawable.icon_sharing_white, getString(R.string.share), pendingShareIntent);
        }

        String idContent= null;
        // The bookmark action is added even when no id is found; PushBookmarkListener then falls
        // back to an "id" extra or reports failure.
        if (!Utils.isBlank(hasBookmarks) && TRUE.equals(hasBookmarks)) {

            if (deeplink != null) {
                // Strips the app's configured scheme prefix so the rest can be split on colons.
                if (deeplink.startsWith(App.getInstance().getValue(SCHEME))) {
                    deeplink = deeplink.substring(App.getInstance().getValue(SCHEME).length());
                }
                String[] parameters = deeplink.split(":");
                // Only goto:content deeplinks carry an id, in the fourth segment:
                // "goto:content:a:42" gives "42", while "goto:content:a" leaves idContent null.
                if (parameters.length > 1 && "goto".equalsIgnoreCase(parameters[0]) && "content".equalsIgnoreCase(parameters[1])) {
                    if (parameters.length > 3) {
                        idContent = parameters[3];
                    }
                }
            }

            Intent bookmarkIntent = new Intent(this, PushBookmarkListener.class);
            bookmarkIntent.putExtra(INTENT_BATCH, intent);
            // The parsed id travels as ID_DEEPLINK and is read by PushBookmarkListener when the
            // push has no "id" extra.
            bookmarkIntent.putExtra(ID_DEEPLINK, idContent);
            PendingIntent pendingBookmarksIntent = PendingIntent.getBroadcast(this, idNotification, bookmarkIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Add action for bookmarking the content
            builder.addAction(R.drawable.icon_bookmarks_white, getString(R.string.bookmark), pendingBookmarksIntent);
        }

        if (!Utils.isBlank(hasDelay) && TRUE.equals(hasDelay)) {

            // Redirect intent for manual content postponing
            Intent delayedIntent = new Intent(this, PushDelayedListener.class);
            delayedIntent.putExtra(INTENT_BATCH, intent);
            // PushDelayedListener needs the id to cancel this notification and to reshow it in the
            // same slot.
            delayedIntent.putExtra(NOTIFICATION_ID, idNotification);
            PendingIntent pendingDelayedIntent = PendingIntent.getBroadcast(this, idNotification, delayedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Add action for later reading delay the content
            builder.addAction(R.drawable.icon_time_white, getString(R.string.later), pendingDelayedIntent);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // With a big picture, the expanded view shows it under the title and category, and the
        // subtext is set to empty.
        if (imageBig != null) {
            NotificationCompat.BigPictureStyle shadowStyle = new NotificationCompat.BigPictureStyle();
            shadowStyle.setBigContentTitle(Utils.isBlank(intent.getStringExtra("title")) ? getString(R.string.app_name) : intent.getStringExtra("title"));
            shadowStyle.setSummaryText(!Utils.isBlank(categorie) ? categorie : null);
            shadowStyle.bigPicture(imageBig);
            builder.setStyle(shadowStyle);
            builder.setSubText("");
        } else {
            // Without one, the full message is shown as expandable big text under the same title
            // and category.
            NotificationCompat.BigTextStyle shadowStyle = new NotificationCompat.BigTextStyle();
            shadowStyle.setBigContentTitle(Utils.isBlank(intent.getStringExtra("title")) ? getString(R.string.app_name) : intent.getStringExtra("title"))
                    .bigText(intent.getStringExtra("msg"))
                    .setSummaryText(!Utils.isBlank(categorie) ? categorie : null);
            builder.setStyle(shadowStyle);
        }

        Notification notification = builder.build();

        // If notify throws, the exception is logged and Batch is not told the notification was
        // displayed.
        try {
            //Optional : show the notification
            notificationManager.notify(idNotification, notification);

            //Required : report the notification as received to Batch
            Batch.Push.onNotificationDisplayed(this, intent);
        } catch (Exception e) {
            Log.e(TAG, "displayNotification: ", e);
        }
    }
}
