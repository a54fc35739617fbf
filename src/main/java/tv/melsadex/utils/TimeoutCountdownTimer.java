package tv.melsadex.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls {@link #onTimeout()} on the main thread once the delay has passed since {@link #start()},
 * unless {@link #cancel()} comes first. It can be started again after a cancel or a timeout.
 */
public abstract class TimeoutCountdownTimer {

    private final long millis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean timeout;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            timeout = true;
            onTimeout();
        }
    };

    public TimeoutCountdownTimer(long millis) {
        this.millis = millis;
    }

    protected abstract void onTimeout();

    public void start() {
        handler.removeCallbacks(timeoutRunnable);
        timeout = false;
        handler.postDelayed(timeoutRunnable, millis);
    }

    public void cancel() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * @return true once the delay has passed without a cancel
     */
    public boolean isTimeout() {
        return timeout;
    }
}
