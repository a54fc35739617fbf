/*
 * Downloads one bitmap when constructed and places it into an AdContentView's media container. The
 * download result and setContainer can arrive in either order. Whichever comes second finds both
 * the bitmap and the container and calls showImage, and its check for an existing display layout
 * keeps the image from being added twice. Download results are posted to the main looper before
 * the listener hears onImageLoaded or onError. Touches on the container that stay a tap become
 * onClickThrough(false), and release recycles the bitmap and clears context, which makes a pending
 * successful download discard its bitmap.
 */
package tv.melsadex.sdk.adContent.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.adContent.display.utils.ImageDownloader;
import tv.melsadex.sdk.adContent.display.views.DisplayFrameLayout;
import tv.melsadex.sdk.adContent.views.AdContentView;

public class DisplayPlayer implements View.OnTouchListener {

    private static final String TAG = DisplayPlayer.class.getSimpleName();

    /**
     * Set only when both context and url are non-null. release sets it to null, and the posted
     * success runnable treats null as released.
     */
    private Context context;
    private float touchDownX;
    private float touchDownY;

    protected ViewGroup container;
    protected Bitmap bitmap;
    /**
     * Built on the main looper, so download results reach the listener and the views on the main
     * thread whatever thread the network callback uses.
     */
    protected Handler handler;

    private DisplayPlayerListener listener;

    /**
     * True from a touch-down until movement passes the 10 px limit; a finger-up while it is still
     * true counts as a tap.
     */
    private boolean isTapping = false;

    public DisplayPlayer(Context context, String url, DisplayPlayerListener listener) {
        // With a null context or url no download starts and the listener is never called.
        if (context != null && url != null) {
            this.context = context;
            this.listener = listener;

            this.handler = new Handler(context.getMainLooper());

            ImageDownloader.getInstance().download(url, new ImageDownloader.ImageDownloaderCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        // Because the bitmap is stored before the post, setContainer may show it
                        // before onImageLoaded fires; the runnable's later showImage call is then
                        // skipped by the layout check.
                        DisplayPlayer.this.bitmap = bitmap;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (DisplayPlayer.this.context == null) {
                                    // Player was released while the download was pending
                                    if (DisplayPlayer.this.bitmap != null && !DisplayPlayer.this.bitmap.isRecycled()) {
                                        DisplayPlayer.this.bitmap.recycle();
                                    }
                                    DisplayPlayer.this.bitmap = null;
                                    return;
                                }

                                if (DisplayPlayer.this.listener != null) {
                                    DisplayPlayer.this.listener.onImageLoaded();
                                }

                                if (container != null && container instanceof AdContentView) {
                                    showImage((AdContentView) container, DisplayPlayer.this.bitmap);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(final Exception exception) {
                    ConsoleLog.w(TAG, exception.getMessage());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DisplayPlayer.this.listener != null) {
                                DisplayPlayer.this.listener.onError(exception);
                            }
                        }
                    });
                }
            });
        }
    }

    public void setContainer(ViewGroup container) {
        if (container != null) {
            this.container = container;
            // Replaces any earlier touch listener on the container, so taps on it now go through
            // onTouch.
            container.setOnTouchListener(this);

            // Show the image right away if it is already downloaded
            if (bitmap != null && container instanceof AdContentView) {
                showImage((AdContentView) container, bitmap);
            }
        }
    }

    public void release() {
        // showImage and the pending success runnable both check context, so nothing is shown after
        // this call.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        bitmap = null;
        context = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getX();
                touchDownY = motionEvent.getY();
                isTapping = true;
                // Consuming the down event makes Android deliver the MOVE and UP events of this
                // gesture to this listener.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (isTapping) {
                    float moveX = Math.abs(touchDownX - motionEvent.getX());
                    float moveY = Math.abs(touchDownY - motionEvent.getY());
                    // Example: a touch-down at (100, 100) and a move to (105, 112) give moveY = 12
                    // > 10, so the gesture is a swipe and UP will not click through; staying
                    // within 10 px on both axes keeps it a tap.
                    int delta = 10; // Delta to consider as swipe (in pixels)
                    if (moveX > delta || moveY > delta) {
                        isTapping = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Returns true only when a tap was delivered; otherwise control falls to the final
                // return false.
                if (isTapping && listener != null) {
                    listener.onClickThrough(false);
                    return true;
                }
                break;

            default:
                return false;
        }

        return false;
    }

    private void showImage(@NonNull AdContentView containerView, @NonNull Bitmap bitmap) {
        // Requires both sides over 50 px (51×51 passes, 50×400 does not), an existing media
        // container and no display layout yet; the last check makes repeated calls no-ops.
        if (context != null && bitmap.getHeight() > 50 && bitmap.getWidth() > 50 && containerView.getMediaContainer() != null && containerView.getDisplayImageLayout() == null) {
            containerView.setDisplayImageLayout(new DisplayFrameLayout(context));
            containerView.getDisplayImageLayout().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Below API 16 the layout is still created and added, but no bitmap is added to the
            // view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                containerView.addImage(bitmap);
            }

            containerView.getMediaContainer().addView(containerView.getDisplayImageLayout());
        }
    }

    /**
     * onImageLoaded and onError are delivered through the main-looper handler, and onClickThrough
     * comes from touch handling.
     */
    public interface DisplayPlayerListener {

        void onImageLoaded();

        void onError(Exception e);

        void onClickThrough(boolean isExpand);
    }
}
