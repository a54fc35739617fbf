/*
 * Fetches an image URL through a shared network client and hands back a decoded Bitmap or an
 * exception. getInstance lazily creates one instance whose client has a 7000 ms timeout. download
 * builds a request and enqueues it; on response it checks the status, validates the bytes with
 * ImageValidator and decodes them with a sample factor based on size. Setup failures are reported
 * synchronously on the caller's thread, while network results arrive in NetworkCallback.
 */
package tv.melsadex.sdk.adContent.display.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import tv.melsadex.network.NetworkCall;
import tv.melsadex.network.NetworkCallback;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkFactory;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.NetworkResponse;

public class ImageDownloader {

    private static ImageDownloader instance;

    /**
     * Created on the first call; later calls return the same client and factory.
     */
    public static ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }

        return instance;
    }

    @Nullable
    private NetworkClient client;
    private NetworkFactory networkFactory;

    private ImageDownloader() {

        networkFactory = new NetworkFactory();
        client = networkFactory.createNetworkClient();

        if (client != null) {
            client.setTimeout(7000, TimeUnit.MILLISECONDS);
        }
    }

    public void download(final String url, @NonNull final ImageDownloaderCallback imageDownloaderCallback) {

        // Failures before enqueueing call onFailure directly, before download returns.
        if (client == null) {
            imageDownloaderCallback.onFailure(new NullPointerException("Unable to instantiate a NetworkClient"));
            return;
        }

        NetworkRequest.Builder builder = networkFactory.createNetworkRequestBuilder();
        if (builder == null) {
            imageDownloaderCallback.onFailure(new NullPointerException("Unable to instantiate a " + NetworkRequest.Builder.class.getSimpleName()));
            return;
        }

        NetworkRequest request = builder
                .url(url)
                .build();

        client.newCall(request).enqueue(new NetworkCallback() {
            @Override
            public void onFailure(NetworkCall call, Exception e) {
                // The transport exception is replaced with a generic message, so callers never see
                // its cause.
                imageDownloaderCallback.onFailure(new Exception("Server Error"));
            }

            @Override
            public void onResponse(NetworkCall call, NetworkResponse response) {
                if (!response.isSuccessful()) {
                    imageDownloaderCallback.onFailure(new Exception("Server error"));
                    // Closed here because this return comes before the try whose finally closes
                    // the body on the other paths.
                    response.body().close();
                    return;
                }

                try {
                    byte[] bytes = response.body().bytes();

                    // Sample size of the Bitmap grows by one for every 2,000,000 bytes
                    int scale = bytes.length / (1000 * 2000);

                    // Checked only after the whole body has been read; the finally still closes
                    // the body on this return.
                    if (!ImageValidator.isValidImage(bytes)) {
                        imageDownloaderCallback.onFailure(new Exception("Error media file"));
                        return;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // Example: a 5,000,000-byte body gives scale 2, decoding at half width and
                    // half height; any body under 2,000,000 bytes gives 0, which BitmapFactory
                    // treats like 1, meaning full size.
                    options.inSampleSize = scale;

                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

                    if (bitmap == null) {
                        imageDownloaderCallback.onFailure(new Exception("Bad server response"));
                        return;
                    }

                    imageDownloaderCallback.onSuccess(bitmap);
                } catch (Exception e) {
                    imageDownloaderCallback.onFailure(e);
                } catch (OutOfMemoryError e) {
                    imageDownloaderCallback.onFailure(new Exception(e.getMessage()));
                } finally {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Results arrive on whatever thread runs the network callback, so DisplayPlayer posts both to
     * the main thread itself.
     */
    public interface ImageDownloaderCallback {

        void onSuccess(Bitmap bitmap);

        void onFailure(Exception exception);
    }
}
