/*
 * Receives the tracking URLs that AdServerClient forwards from ad data through onTrackEvent.
 */
package tv.melsadex.adserver;

/**
 * Interface to track url
 */
public interface AdServerListener {

    void onTrackUrl(String url);
}
