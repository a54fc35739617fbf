package com.atinternet.tracker;

/** Stand-in for the AT Internet tracker's {@code Screen}: a screen hit, recorded by {@link #sendView()}. */
public class Screen {

    private final Tracker tracker;
    private final String fullName;
    private int level2;

    Screen(Tracker tracker, String fullName) {
        this.tracker = tracker;
        this.fullName = fullName;
    }

    public Screen setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public void sendView() {
        tracker.send("view", fullName, level2);
    }
}
