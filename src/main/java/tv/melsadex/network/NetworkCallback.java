package tv.melsadex.network;

import java.io.IOException;

/**
 * Result of a {@link NetworkCall#enqueue(NetworkCallback)}, delivered on a network thread.
 */
public interface NetworkCallback {

    /**
     * The request could not be executed: no connection, timeout, cancel or a bad request.
     */
    void onFailure(NetworkCall call, Exception e);

    /**
     * The server answered, whatever the status code; the body must be closed by the callee.
     */
    void onResponse(NetworkCall call, NetworkResponse response) throws IOException;
}
