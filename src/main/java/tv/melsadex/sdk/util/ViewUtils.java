/*
 * Static helpers for screen size, bitmap blur, text height measurement, hit testing and setting a
 * view background across API levels. The screen helpers read from a Display, using getSize on API
 * 13 and later and the older getters before that.
 */
package tv.melsadex.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import tv.melsadex.sdk.util.external.FastBlur;

public class ViewUtils {
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static int getScreenHeight(Display display) {
        int height;
        // Point-based getSize exists from API 13; older devices use the deprecated getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        } else {
            height = display.getHeight();
        }
        return height;
    }

    public static Bitmap blur(Bitmap image, int radius) {
        Bitmap temp;
        try {
            // Blurs with FastBlur, passing false as its third argument.
            temp = FastBlur.blur(image, radius, false);
        } catch (Exception e) {
            // On an ordinary exception the image is only shrunk to 1/32 of each side, for example
            // 640x320 becomes 20x10.
            temp = Bitmap.createScaledBitmap(image, image.getWidth() / 32, image.getHeight() / 32, false);
        } catch (Throwable t) {
            // Errors such as running out of memory give null, so callers must handle a null
            // bitmap.
            temp = null;
        }
        return temp;
    }

    @SuppressWarnings("deprecation")
    public static int measureTextViewHeight(TextView view) {
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        if (Build.VERSION.SDK_INT >= 13) {
            Point screenSize = new Point();
            display.getSize(screenSize);
            width = screenSize.x;
        } else {
            width = display.getWidth();
        }
        // Width is capped at the screen width and height left unspecified, so the result is the
        // height the text needs when wrapped to the screen width.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * x and y must be screen coordinates, since the view position comes from getLocationOnScreen.
     */
    public static boolean isPointInView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        // point is inside view bounds
        return ((x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight())));
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
