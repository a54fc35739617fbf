/*
 * Sends an HTTP HEAD request for a media file's URI, with the device user agent as the User-Agent
 * header, and returns the response. The one-argument overload builds a fresh NetworkFactory, while
 * the other takes a factory that supplies the request builder, response builder and client. A
 * connection failure is turned into a synthetic 408 response. Any other failure, or a factory that
 * returns a null builder or client, yields null.
 */
package tv.melsadex.adserver.parser;

import java.net.ConnectException;

import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkProtocol;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;
import tv.melsadex.utils.DeviceUtility;

public class MediaFileLoader {

    public static NetworkResponse headMediaFile(final MediaFile mediafile) {
        return headMediaFile(new NetworkFactory(), mediafile);
    }

    public static NetworkResponse headMediaFile(final NetworkFactory mNetworkfactory,
                                                final MediaFile mediafile) {

        NetworkResponse networkResponse = null;
        final NetworkRequest.Builder requestBuilder = mNetworkfactory.createNetworkRequestBuilder();
        final NetworkResponse.Builder responseBuilder = mNetworkfactory.
                                                                createNetworResponseBuilder();
        final NetworkClient client = mNetworkfactory.createNetworkClient();

        // All three factory products are needed because the failure path builds its own response
        // from the response builder.
        if (requestBuilder != null && responseBuilder != null && client != null) {

            try {

                // A null media file or URI throws here and lands in the generic catch, so the
                // method returns null.
                final NetworkRequest request = requestBuilder.url(mediafile
                                                                          .getMediaFileURI()
                                                                          .toString())
                        .head()
                        .header("User-Agent",
                                   DeviceUtility.getDeviceUserAgent(null))
                        .build();

                networkResponse = client.newCall(request).execute();

            } catch (ConnectException e) {

                // connection failure is reported as a request timeout response
                final NetworkRequest request = requestBuilder.url(mediafile
                                                                          .getMediaFileURI()
                                                                          .toString())
                        .head()
                        .header("User-Agent",
                                   DeviceUtility.getDeviceUserAgent(null))
                        .build();

                // The request is built again because the one from the try block is out of scope
                // here. The synthetic response uses code 408 and HTTP/1.1, so callers can handle a
                // refused connection like a timeout.
                networkResponse = responseBuilder.networkRequest(request)
                        .protocol(NetworkProtocol.HTTP_1_1)
                        .code(408)
                        .build();

            } catch (Exception e) {
                // any other failure leaves the response null
            }
        }

        return networkResponse;
    }
}
