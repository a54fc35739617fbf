/*
 * Shows a logo bitmap scaled down to fit a share of its parent while keeping the image's aspect
 * ratio. setImage stores the bitmap and tries to scale it at once. If the view has no size yet, or
 * an animation is running, the attempt is skipped and mImageDisplayed stays false, so a later
 * onSizeChanged or updateSize retries. onSizeChanged posts its retry to a main-thread Handler that
 * every constructor creates through init. resetView(false) releases the bitmap and clears the
 * flags so the next image starts fresh.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import tv.melsadex.adserver.adData.setting.components.BrandLogo;
import tv.melsadex.logger.ConsoleLog;

/**
 * Custom imageView in order to maintain image aspect ratio inside of the view
 */
public class BrandLogoView extends ImageView{

    private static final String LOG_TAG = "BrandLogoView";

    protected Bitmap mLogo;

    protected Handler mHandler;
    /**
     * True once a scaled copy has been set. While it is false, size changes keep retrying the
     * resize.
     */
    protected boolean mImageDisplayed;
    protected boolean mIsAnimating = false;
    protected boolean mUseContainerHeight;
    /**
     * Height used in place of the parent's height when the container-height option is on. It is
     * set by updateSize.
     */
    protected int mOptimalParentHeight;

    public BrandLogoView(Context context) {
        super(context);
        init();
    }

    public BrandLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrandLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BrandLogoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void configure(BrandLogo pBrandLogo) {
        if (pBrandLogo == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(pBrandLogo.isDisplay() ? View.VISIBLE : View.GONE);
        }
    }

    public void resetView(boolean pCloseAdImage) {
        // When true is passed, the current logo is kept untouched.
        if (!pCloseAdImage) {
            setImageResource(android.R.color.transparent);
            if (mLogo != null) {
                // The bitmap is recycled here, so a bitmap passed to setImage must not be reused
                // after a reset.
                mLogo.recycle();
                mLogo = null;
            }
            mImageDisplayed = false;
            mUseContainerHeight = false;
        }
    }

    public void updateSize(int optimalParentHeight) {
        mOptimalParentHeight = optimalParentHeight;
        if(!mImageDisplayed) {
            resizeAndSetImage(mLogo, true);
        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {

        // Resize on the main thread once the view has a real size
        if(!mImageDisplayed && mLogo != null && w > 0 && h > 0){
            mHandler.post(new Runnable() {
                public void run() {
                    resizeAndSetImage(mLogo, mUseContainerHeight);
                    // The container-height choice applies to this one retry only and is then
                    // cleared.
                    mUseContainerHeight = false;
                }
            });
        }

    }

    public void setImage(Bitmap pLogo, boolean pUseContainerHeight) {
        if (pLogo != null) {
            mLogo = pLogo;
            mImageDisplayed = false;
            mUseContainerHeight = pUseContainerHeight;
            resizeAndSetImage(mLogo, pUseContainerHeight);
        }
    }

    private void resizeAndSetImage(Bitmap pLogo, boolean pUseContainerHeight) {
        if(pLogo == null || mIsAnimating) {
            return;
        }

        try{
            // A zero size means the view is not laid out yet. Nothing is set, and a later size
            // change retries.
            if(getWidth() != 0 && getHeight() != 0) {
                // The logo fits within 30% of the parent's width and 15% of its height
                float maxWidth = ((View) getParent()).getWidth() * 3.f / 10.f;

                float maxHeight;

                if(pUseContainerHeight) {
                    maxHeight = mOptimalParentHeight * 1.5f / 10.f;
                } else {
                    maxHeight = ((View) getParent()).getHeight() * 1.5f / 10.f;
                }

                float areaRatio = (float)pLogo.getWidth() / (float)pLogo.getHeight();

                int width  = pLogo.getWidth();
                int height = pLogo.getHeight();
                // Example: a 1000 by 800 parent gives limits of 300 and 120. A 400 by 200 logo
                // (ratio 2) first shrinks to 300 by 150 to fit the width, then to 240 by 120 to
                // fit the height.
                if (width > maxWidth) {
                    width = (int)maxWidth;
                    height = (int)(maxWidth/areaRatio);
                }

                if (height > maxHeight) {
                    height = (int)maxHeight;
                    width =  (int)(maxHeight*areaRatio);
                }

                // A scaled copy is shown while mLogo keeps the original, so later resizes start
                // from full resolution.
                setImageBitmap(Bitmap.createScaledBitmap(pLogo, width, height, false));
                mImageDisplayed = true;
            }
        } catch (Throwable e) {
            // Any failure, such as a null parent, is logged here and leaves mImageDisplayed false.
            ConsoleLog.w(LOG_TAG, "Unable to resize brand logo, e: " + Log.getStackTraceString(e));
        }
    }

    public void setAnimating(boolean pAnimating) {
        // While this is true, resizeAndSetImage returns early without marking the image as
        // displayed.
        mIsAnimating = pAnimating;
    }

}
