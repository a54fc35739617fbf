package com.smartadserver.android.library.model;

/**
 * Stand-in for SmartAdServer's {@code SASAdElement}: a loaded ad's sizes and HTML. The stand-in
 * ad service never loads an ad, so none is ever handed to the app.
 */
public class SASAdElement {

    private int portraitWidth, portraitHeight, landscapeWidth, landscapeHeight;
    private String htmlContents;

    public int getPortraitWidth() {
        return portraitWidth;
    }

    public int getPortraitHeight() {
        return portraitHeight;
    }

    public int getLandscapeWidth() {
        return landscapeWidth;
    }

    public int getLandscapeHeight() {
        return landscapeHeight;
    }

    public String getHtmlContents() {
        return htmlContents;
    }
}
