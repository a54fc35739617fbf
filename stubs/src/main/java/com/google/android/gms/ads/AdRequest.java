package com.google.android.gms.ads;

/**
 * Stand-in for play-services-ads' {@code AdRequest} (see {@link AdLoader}: the served one cannot be
 * built here): an ad request with no targeting; the stand-in ad loader answers it with no ad.
 */
public final class AdRequest {

    /** Something went wrong inside the ad service (the mediation adapter's failure code). */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    /** The ad network had no ad for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
