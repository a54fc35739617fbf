package tv.melsadex.network;

/**
 * Entry point of the network layer: gives the client and the builders the SDK works with.
 */
public class NetworkFactory {

    public NetworkFactory() {
    }

    public NetworkClient createNetworkClient() {
        return new NetworkClient();
    }

    public NetworkRequest.Builder createNetworkRequestBuilder() {
        return new NetworkRequest.Builder();
    }

    public NetworkResponse.Builder createNetworResponseBuilder() {
        return new NetworkResponse.Builder();
    }
}
