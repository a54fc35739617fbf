/*
 * Downloads the election zones file in the background into a folder named after the app on
 * external storage. onStartCommand queues one message per start on a background HandlerThread.
 * ServiceHandler reads the URL and file name from the "app_prefs" preferences, streams the
 * response into a temporary file, then swaps that file in. A failed download removes the pending
 * "temp_version_zones" key, so onDestroy has nothing to promote into "version_zones".
 */
package com.zenlano.lib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.zenlano.lib.App;
import com.zenlano.lib.R;
import com.zenlano.lib.tools.Parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * Service responsable du téléchargement en tache de fond du fichier des zones électives
 *
 */
public class DownloadElectionZoneService extends Service {

    public static final String TAG = DownloadElectionZoneService.class.getSimpleName();
    /** préférences de l'app */
    private SharedPreferences prefs;
    /** Handler qui reçoit les infos et qui les transfere au looper */
    private ServiceHandler mServiceHandler;

    /** Handler qui reçoit les messages envoyés et initialise le traitement */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Start id : permet de savoir de quel démarrage provient le message reçu.
         * On laisse le Service se terminer s'il n'y a pas d'autres messages en attente.
         * @param msg contient les données transmises dans 'startService'
         */
        @Override
        public void handleMessage(Message msg) {
            // Both streams are declared outside the try so the finally block can close whichever
            // ones were opened, even when the request or file creation fails midway.
            InputStream input = null;
            FileOutputStream output = null;
            try {
                String url = prefs.getString("url_zones", "");
                String name = prefs.getString("name_zones", "");

                File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name), name);

                try {
                    // The stored URL is passed through Parser.backendUrl before it is opened.
                    URL urlToOpen = new URL(Parser.backendUrl(url));
                    HttpURLConnection connection = (HttpURLConnection) urlToOpen.openConnection();
                    connection.setRequestMethod("GET");

                    // The header must be added before connect(), because HttpURLConnection rejects
                    // request property changes once connected.
                    connection.addRequestProperty("Api-Key", App.getInstance().getValue("api_key"));
                    connection.connect();

                    File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                    // The result of mkdirs is only logged, so a failure shows up later when the
                    // output stream cannot be opened in that folder.
                    if (!dir.exists()) {
                        boolean oks = dir.mkdirs();
                        Log.i(TAG, "handleMessage: success creation: " + oks);
                    }
                    file = new File(dir, name);
                    // The body is written to name + ".tmp" first, so an interrupted or failed
                    // download never overwrites the existing zones file.
                    File temp = new File(dir, name + ".tmp");
                    output = new FileOutputStream(temp);

                    input = connection.getInputStream();
                    int count;
                    byte data[] = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((count = input.read(data)) > 0) {
                        output.write(data, 0, count);
                    }

                    // The output is closed before the rename so all bytes reach the file; the
                    // second close in finally then has no effect.
                    output.close();
                    // The old file is deleted first because renameTo may refuse an existing
                    // target; a failed rename becomes an IOException so it follows the same error
                    // path.
                    if(file.exists()) {
                        boolean deleted = file.delete();
                        Log.i(TAG, "handleMessage: success deleted: " + deleted);
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("Renommage impossible : " + temp);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Erreur lors de la récupération du fichier zones", e);
                    // Any failure, including an HTTP error thrown by getInputStream, clears the
                    // pending version so onDestroy will not record it as installed.
                    prefs.edit().remove("temp_version_zones").apply();
                }
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output be closed.
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Erreur lors de la récupération du fichier zones (fermeture stream)", e);
                }
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Erreur lors de la récupération du fichier zones " +
                            "(fermeture output stream)", e);
                }
            }
            // Arrête le service en utilisant l'id.
            // Le service ne s'arrête que quand il a traité toutes ses requêtes...
            stopSelf(msg.arg1);
        }
    }

    /** Création du service Thread avec un nouveau Looper en priorité d'arrière-plan */
    @Override
    public void onCreate() {
        // Downloads run on this background-priority thread instead of the main thread, and queued
        // messages are handled one at a time in arrival order.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // prefs is assigned before the handler exists, so it is always set by the time
        // handleMessage runs.
        prefs = getSharedPreferences(
                "app_prefs", Context.MODE_PRIVATE);

        Looper mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The startId travels in arg1 to handleMessage, whose stopSelf call stops the service only
        // after the most recent start has been handled.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);

        // The intent is never read, so a sticky restart without one still triggers a fresh
        // download.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Promotes the version left pending by a successful download into "version_zones", then
        // clears the pending key.
        if(prefs.contains("temp_version_zones")) {
            prefs.edit().
                    putInt("version_zones", prefs.getInt("temp_version_zones", 1)).
                    apply();
            prefs.edit().remove("temp_version_zones").apply();
        }
    }


}
