package com.atinternet.tracker;

/** Stand-in for the AT Internet tracker's {@code Gesture}: a gesture hit, recorded as a touch or a navigation. */
public class Gesture {

    private final Tracker tracker;
    private final String fullName;
    private int level2;

    Gesture(Tracker tracker, String fullName) {
        this.tracker = tracker;
        this.fullName = fullName;
    }

    public Gesture setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public void sendTouch() {
        tracker.send("touch", fullName, level2);
    }

    public void sendNavigation() {
        tracker.send("navigation", fullName, level2);
    }
}
