package tv.melsadex.teadsevent.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;

public abstract class LooperService extends Service {
    private String threadName;

    private volatile Looper looper;
    private volatile ServiceHandler serviceHandler;

    private boolean redeliverIntent;

    /**
     * Creates an LooperService.
     *
     * @param name Service Name. Will be used as part of the Thread name.
     */
    public LooperService(String name) {
        this.threadName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + threadName + "]");
        thread.start();

        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(looper);
    }

    @Override
    public void onDestroy() {
        looper.quit();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one message is
     * processed at a time, but the processing happens on a worker thread that runs independently
     * from other application logic. So, if this code takes a long time, it will hold up other
     * requests to the same LooperService, but it will not hold up anything else.
     *
     * @param msg The message holding the Intent passed to {@link
     *            #startService(Intent)} and the start id.
     */
    @WorkerThread
    protected abstract void onHandleMessage(Message msg);

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    }


}
