package com.atinternet.tracker;

/** Stand-in for the AT Internet tracker's {@code CustomVars}: adds custom variables to the next hit. */
public class CustomVars {

    private final Tracker tracker;

    CustomVars(Tracker tracker) {
        this.tracker = tracker;
    }

    public CustomVar add(int id, String value, CustomVar.CustomVarType type) {
        tracker.pendingCustomVars.put(id, value);
        return new CustomVar();
    }
}
