package tv.melsadex.network;

/**
 * Protocol a {@link NetworkResponse} was received with.
 */
public enum NetworkProtocol {
    HTTP_1_1
}
