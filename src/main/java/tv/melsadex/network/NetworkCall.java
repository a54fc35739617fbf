package tv.melsadex.network;

import java.io.IOException;

/**
 * A request ready to be executed, once, synchronously or in the background.
 */
public interface NetworkCall {

    NetworkRequest request();

    /**
     * Sends the request on the calling thread and returns the server's answer.
     */
    NetworkResponse execute() throws IOException;

    /**
     * Sends the request on a network thread; the result goes to the callback on that thread.
     */
    void enqueue(NetworkCallback callback);

    void cancel();
}
