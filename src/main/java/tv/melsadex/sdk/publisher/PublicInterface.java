/*
 * Declares the calls an ad exposes: load, pause, resume, clean, reset and state queries.
 */
package tv.melsadex.sdk.publisher;

public interface PublicInterface {

    boolean isLoading();

    boolean isLoaded();

    void load();

    void requestPause();

    void requestResume();

    boolean isSoundEnable();

    void clean();

    void reset();
}
