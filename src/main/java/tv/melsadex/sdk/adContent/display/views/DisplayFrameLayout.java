/*
 * Stretches a stored bitmap to the measured width, keeping its aspect ratio, and uses it as a
 * background that repeats vertically. Each measure pass with a positive width builds a new scaled
 * copy and sets it as the background. When the view is detached, that scaled copy is recycled and
 * the source bitmap is left alone.
 */
package tv.melsadex.sdk.adContent.display.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.FrameLayout;

public class DisplayFrameLayout extends FrameLayout {

    /**
     * Unscaled source bitmap; recycleBackground compares against this reference so the source is
     * not recycled.
     */
    private Bitmap backgroundBitmap;

    public DisplayFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the width spec is used; the background height follows from the bitmap's aspect
        // ratio.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        applyScaledBackground(viewWidth);
    }

    /**
     * Only stores the bitmap; it is scaled and shown the next time onMeasure runs.
     */
    public void setBackground(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    private void applyScaledBackground(int viewWidth) {
        if (backgroundBitmap == null || viewWidth <= 0) {
            return;
        }

        try {
            // Example: a 200x100 bitmap in a 1080-wide view gives 1080 * 0.5 = 540, so the scaled
            // copy is 1080x540.
            float viewHeight = viewWidth * ((float) backgroundBitmap.getHeight() / backgroundBitmap.getWidth());

            int toViewHeight = (int) viewHeight;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(backgroundBitmap, viewWidth, toViewHeight, false);

            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
            // Only Y tiling is set, so a view taller than 540 repeats the image downwards.
            bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);

            // This resolves to View.setBackground(Drawable), which needs API 16; on older versions
            // nothing is applied.
            if (Build.VERSION.SDK_INT >= 16) {
                setBackground(bitmapDrawable);
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBackground();
    }

    public void recycleBackground() {
        // Recycles only a bitmap that is a different object from backgroundBitmap, which is the
        // scaled copy made in applyScaledBackground.
        if (getBackground() != null && ((BitmapDrawable) getBackground()).getBitmap() != null
                && ((BitmapDrawable) getBackground()).getBitmap() != backgroundBitmap) {
            ((BitmapDrawable) getBackground()).getBitmap().recycle();
        }
    }
}
