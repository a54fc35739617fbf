package com.zenlano.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app under Robolectric as Android would: starts activities, runs the main looper while the stand-in servers answer. */
public final class AppDriver {

    private AppDriver() {}

    /** Runs the main looper (and its clock) in 100 ms steps until the condition holds; false after the timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app asked to start, waiting for it up to the timeout, or null. */
    public static Intent nextStarted(long timeoutMs) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** Starts the intent, then each activity the app starts in turn, until none follows within quietMs. */
    public static Activity follow(Intent intent, long quietMs) {
        Activity current = start(intent);
        for (Intent next; (next = nextStarted(quietMs)) != null; ) {
            // a system screen (a permission request…) is not one of the app's activities
            if (next.getComponent() == null) continue;
            current = start(next);
        }
        return current;
    }

    /** Taps the middle of the shown text view with this text, as a finger would; false when none shows it. */
    public static boolean tap(View root, String text) {
        View view;
        Predicate<View> hasText = v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
        // further down a list, swiped up half a screen at a time until it shows
        for (int swipes = 0; (view = first(root, hasText)) == null; swipes++) {
            View list = first(root, v -> v.canScrollVertically(1));
            if (list == null || swipes == 20) return false;
            list.scrollBy(0, root.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // scrolled into view first, clear of a bar at the bottom, as the user would
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight() + root.getHeight() / 3), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The first shown view, in layout order, that matches. */
    private static View first(View view, Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the text views shown in this view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
