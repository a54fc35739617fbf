/*
 * Runs a countdown of whole seconds on an Android CountDownTimer, shows the remaining seconds on
 * registered TextViews and DonutProgress views, and notifies listeners when it ends. The
 * constructor starts the timer right away. pause cancels the timer, and resume builds a new one
 * from remainingMillis, which each tick updates. The inner timer writes the shared fields
 * remainingMillis and finished. The register methods read those fields, so a view added late shows
 * the current value, and a listener added after the end is called at once. release empties all
 * views and listeners and marks the manager cancelled.
 */
package tv.melsadex.sdk.adContent.util;

import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContent.views.componentView.DonutProgress;

public class CountdownManager {

    @Nullable
    private CopyOnWriteArrayList<CountdownListener> listeners;

    @Nullable
    private Set<TextView> textViews;

    @Nullable
    private Set<DonutProgress> donutProgresses;

    /**
     * Replaced on each resume, because CountDownTimer.start always restarts from the duration the
     * timer was built with.
     */
    private SkipCountDownTimer timer;
    /**
     * Written only in onTick, so it trails real time by up to one tick interval.
     */
    private int remainingMillis = 0;
    private boolean finished;
    /**
     * Milliseconds between ticks: 100 for the seconds-only constructor and 10 for the constructors
     * that take a view.
     */
    private int tickInterval;
    private boolean cancelled;

    private CountdownManager(int countdownValueInSeconds, int tickInterval, @Nullable TextView textView,
                             @Nullable DonutProgress donutProgress, @Nullable CountdownListener countdownListener) {
        this.tickInterval = tickInterval;
        remainingMillis = countdownValueInSeconds * 1000;
        timer = new SkipCountDownTimer(remainingMillis, this.tickInterval);
        listeners = new CopyOnWriteArrayList<>();
        textViews = new HashSet<>();
        donutProgresses = new HashSet<>();

        if (textView != null) {
            textViews.add(textView);
        }
        if (donutProgress != null) {
            donutProgresses.add(donutProgress);
        }

        if (countdownListener != null) {
            listeners.add(countdownListener);
        }
        // Shows the full value before the first tick arrives.
        updateTextViews(countdownValueInSeconds);
        updateDonutProgresses(countdownValueInSeconds, countdownValueInSeconds * 1000);
        cancelled = false;
        // Counting starts in the constructor; there is no separate start call.
        timer.start();
    }

    public CountdownManager(int countdownValueInSeconds) {
        this(countdownValueInSeconds, 100, null, null, null);
    }

    public CountdownManager(int countdownValueInSeconds, @Nullable TextView textView, CountdownListener countdownListener) {
        this(countdownValueInSeconds, 10, textView, null, countdownListener);
    }

    public CountdownManager(int countdownValueInSeconds, DonutProgress donutProgress, CountdownListener countdownListener) {
        this(countdownValueInSeconds, 10, null, donutProgress, countdownListener);
    }

    public void registerDonutProgress(DonutProgress donutProgress, CountdownListener countdownListener) {
        if (listeners != null && donutProgresses != null) {
            if (finished) {
                countdownListener.onCountdownFinished();
            } else {
                // Integer division rounds down, while onTick rounds up: at 2500 ms this shows "2",
                // and the next tick shows "3".
                donutProgress.setText(Integer.toString(remainingMillis / 1000));
                // Progress is given in milliseconds, the same unit onTick passes.
                donutProgress.setProgress(remainingMillis);
                donutProgresses.add(donutProgress);
                listeners.add(countdownListener);
            }
        } else {
            ConsoleLog.v("CountdownManager", "SkipCountdown not initialized");
            countdownListener.onCountdownFinished();
        }
    }

    public void registerTextView(TextView textView, CountdownListener countdownListener) {
        // Removes the pair first so that registering the same listener again does not add it
        // twice; the list keeps duplicates, while the view set does not.
        unregisterTextView(textView, countdownListener);

        if (listeners != null && textViews != null) {
            if (finished) {
                countdownListener.onCountdownFinished();
            } else {
                textView.setText(Integer.toString(remainingMillis / 1000));
                textViews.add(textView);
                listeners.add(countdownListener);
            }
        } else {
            ConsoleLog.v("CountdownManager", "SkipCountdown not initialized");
            countdownListener.onCountdownFinished();
        }
    }

    public void unregisterTextView(TextView textView, CountdownListener countdownListener) {
        if (listeners != null && textViews != null) {
            if (!textViews.isEmpty()) {
                textViews.remove(textView);
            }
            if (!listeners.isEmpty()) {
                listeners.remove(countdownListener);
            }
        }
    }

    /**
     * remainingMillis is kept, so resume continues from the last tick.
     */
    public void pause() {
        timer.cancel();
    }

    public void resume() {
        // A fresh timer is built only while time remains; cancelled is cleared again here.
        if (remainingMillis > 0) {
            timer = new SkipCountDownTimer(remainingMillis, tickInterval);
            timer.start();
            cancelled = false;
        }
    }

    public void release() {
        timer.cancel();

        if (textViews != null) {
            textViews.clear();
        }
        if (donutProgresses != null) {
            donutProgresses.clear();
        }
        if (listeners != null) {
            listeners.clear();
        }
        // Only set by release; resume clears it.
        cancelled = true;
    }

    public boolean isFinished() {
        return finished;
    }

    private void updateTextViews(int remainingSec) {
        if (textViews != null) {
            for (TextView textView : textViews) {
                textView.setText(String.valueOf(remainingSec));
            }
        }
    }

    private void updateDonutProgresses(int remainingSec, long remainingMillis) {
        if (donutProgresses != null) {
            for (DonutProgress donutProgress : donutProgresses) {
                donutProgress.setText(String.valueOf(remainingSec));
                donutProgress.setProgress(remainingMillis);
            }
        }
    }

    private class SkipCountDownTimer extends CountDownTimer {

        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = (int) millisUntilFinished;
            // Rounds up: 2500 ms shows 3 and 100 ms shows 1, so 0 is not displayed before
            // onFinish.
            int remainingSecond = (int) Math.ceil((double) millisUntilFinished / 1000);

            updateTextViews(remainingSecond);
            updateDonutProgresses(remainingSecond, millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Set before listeners are notified, so a listener that registers again from its
            // callback is called at once instead of being added.
            finished = true;

            if (listeners != null) {
                // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is
                // allowed; each listener fires once and is then dropped.
                for (CountdownListener listener : listeners) {
                    listener.onCountdownFinished();
                    listeners.remove(listener);
                }
            }
        }
    }

    public boolean hasTextView(TextView textView) {
        return textViews != null && textViews.contains(textView);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
