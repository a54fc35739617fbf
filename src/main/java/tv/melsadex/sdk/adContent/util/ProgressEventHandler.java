/*
 * Counts elapsed time in fixed steps on an Android Handler and tells the listener each time
 * another whole second is crossed. start posts tickRunnable, which adds intervalMillis to
 * elapsedMillis on each run and posts itself again. stop removes pending posts but keeps the
 * counters, so a later start continues from the same elapsed time.
 */
package tv.melsadex.sdk.adContent.util;

import android.os.Handler;
import android.support.annotation.NonNull;

public class ProgressEventHandler {

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is the number of ticks times the interval, not the wall clock.
            elapsedMillis += intervalMillis;
            reportElapsed();

            if (handler != null) {
                handler.postDelayed(this, intervalMillis);
            }
        }
    };
    private Listener listener;
    protected Handler handler = new Handler();
    private long intervalMillis;
    private double elapsedMillis = 0;
    private int reportedSeconds = 0;
    private boolean running = false;

    public ProgressEventHandler(@NonNull Listener listener, long intervalMillis) {
        this.listener = listener;
        this.intervalMillis = intervalMillis;
    }

    public void start() {
        if (handler == null) {
            handler = new Handler();
        }

        // The running flag stops a second start from posting a second chain of ticks.
        if (!running) {
            running = true;
            handler.postDelayed(tickRunnable, intervalMillis);
        }
    }

    public void stop() {
        running = false;

        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    private void reportElapsed() {
        // Reports only when the whole-second count rises. With a 250 ms interval, the fourth tick
        // reaches 1000 and reports 1. With 1500 ms, the ticks report 1 and then 3, so 2 is
        // skipped.
        if ((int) (elapsedMillis / 1000.0) > reportedSeconds) {
            reportedSeconds = (int) (elapsedMillis / 1000.0);

            if (listener != null) {
                listener.onSecondElapsed(reportedSeconds);
            }
        }
    }

    public int getReportedSeconds() {
        return reportedSeconds;
    }


    public interface Listener {
        void onSecondElapsed(int index);
    }
}
