package tv.melsadex.sdk.util;

import android.graphics.Rect;
import android.view.Display;
import android.view.View;

import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.publisher.MelsadexView;

public class VisibilityChecker {

    /**
     * Check if the container view visibility percentage : it's calculate with the view height.
     *
     * @param display the display in which you want to verify visibility
     * @param view    the view that you want to measure the visibility.
     * @param minPc   the minimum percent of the view visible, calculate with the view optimal height.
     * @return True if the view is visible enough, false otherwise.
     */
    public static boolean isVisibleCollapsed(Display display, AdContentView view, int minPc) {
        return isVisibleCollapsedWithOffset(display, view, minPc, 0);
    }

    /**
     * Check if the container view visibility percentage with another offset : it's calculate with the view height.
     *
     * @param display the display in which you want to verify visibility
     * @param view    the view that you want to measure the visibility.
     * @param minPc   the minimum percent of the view visible, calculate with the view optimal height.
     * @param offset  the offset that you want to subtract from the view measure.
     * @return True if the view is visible enough, false otherwise.
     */
    public static boolean isVisibleCollapsedWithOffset(Display display, AdContentView view, int minPc, int offset) {

        return isVisibleCollapsedFull(display, view, minPc, offset, view.getOptimalHeight(), view.getMediaContainerOptimalHeight());
    }

    /**
     * Check if the view visibility percentage with another offset and forcing the view height.
     *
     * @param display     the display in which you want to verify visibility
     * @param view        the view that you want to measure the visibility.
     * @param minPc       the minimum percent of the view visible, calculate with the top at screenHeight check.
     * @param offset      the offset that you want to subtract from the view measure.
     * @param vHeight     the height measure of the view.
     * @param videoHeight the height measure of the videoContainer.
     * @return True if the view is visible enough, false otherwise.
     */
    public static boolean isVisibleCollapsedFull(Display display, AdContentView view, int minPc, int offset, int vHeight, int videoHeight) {
        Rect visibleRect = new Rect();
        if (isVisibleRoot(visibleRect, view)) {
            if (visibleRect.top + vHeight * (minPc / 100f) < ViewUtils.getScreenHeight(display) - ((offset <= 0) ? 0 : offset)
                    && videoHeight > MelsadexView.COLLAPSED_HEIGHT) {
                log("isVisibleCollapsed visible 1");
                return true;
            }
            log("isVisibleCollapsed not visible 2");
        } else {
            log("isVisibleCollapsed not visible 1");
        }
        return false;
    }

    /**
     * Check if the view visibility percentage height and trying to not put in view the topMargin of the webView<br/>
     *
     * @param display the display in which you want to verify visibility
     * @param view    the view that you want to measure the visibility.
     * @param minPc   the minimum percent of the view visible, calculate with the top at screenHeight check.
     * @return True if the view is visible enough, false otherwise.
     */
    public static boolean isVisibleCollapsedWebView(Display display, AdContentView view, int minPc) {
        return isVisibleCollapsedWebViewFull(display, view, minPc, view.getOptimalHeight(), view.getMediaContainerOptimalHeight());
    }


    /**
     * Check if the view visibility percentage height and trying to not put in view the topMargin of the webView<br/>
     *
     * @param display        the display in which you want to verify visibility
     * @param view           the view that you want to measure the visibility.
     * @param minPc          the minimum percent of the view visible, calculate with the top at screenHeight check.
     * @param vHeight        the height measure of the view.
     * @param videoHeight    the height measure of the media container.
     * @return True if the view is visible enough, false otherwise.
     */
    public static boolean isVisibleCollapsedWebViewFull(Display display, AdContentView view, int minPc, int vHeight, int videoHeight) {
        Rect visibleRect = new Rect();
        if (!isVisibleRoot(visibleRect, view)) {
            log("isVisibleCollapsedWebView not visible 1");
        } else if (view.getMarginLayoutParams().topMargin > visibleRect.top) { //Support of webView margin hack
            log("isVisibleCollapsedWebView not visible 2");
        } else if (visibleRect.top + vHeight * (minPc / 100f) < ViewUtils.getScreenHeight(display) && videoHeight > MelsadexView.COLLAPSED_HEIGHT) {
            log("isVisibleCollapsedWebView visible 1");
            return true;
        } else {
            log("isVisibleCollapsedWebView not visible 3");
        }
        return false;
    }

    private static boolean isVisibleRoot(Rect visibleRect, AdContentView view) {
        if (view.getGlobalVisibleRect(visibleRect)) {
            return true;
        } else {
            log("isVisibleRoot not visible 1");
            return false;
        }
    }

    /**
     * Check the view visibility inside is parent view :
     * - check if the view is inside the parents
     * - check if some part is hidden by a scrollview
     * - no check with other parents and degree of view hidden
     *
     * @param view the view that you want to measure the visibility percentage.
     * @param pc   the minimum percent of the view visible.
     * @return True if the view is visible enough, false otherwise.
     */
    public static boolean isVisibleBasic(AdContentView view, int pc) {
        return isVisibleBasicWithOffset(view, pc, 0);
    }

    /**
     * Check the view visibility inside is parent view :
     * - check if the view is inside the parents
     * - check if some part is hidden by a scrollview
     * - no check with other parents and degree of view hidden
     *
     * @param view   the view that you want to measure the visibility percentage.
     * @param pc     the minimum percent of the view visible.
     * @param offset the offset that you want to subtract from the view measure.
     * @return True if the view is visible enough, false otherwise.
     */
    public static boolean isVisibleBasicWithOffset(AdContentView view, int pc, int offset) {
        Rect visibleRect = new Rect();
        if (isVisibleRoot(visibleRect, view)) {
            View child = view.getMediaContainer();
            if (child.getLocalVisibleRect(visibleRect)
                    && visibleRect.height() - ((offset <= 0) ? 0 : offset) >= child.getHeight() * (pc / 100f)
                    && visibleRect.width() >= child.getWidth()) {
                log("isVisibleBasic visible 1");
                return true;
            } else {
                log("isVisibleBasic not visible");
            }
        }
        return false;
    }

    public static boolean isVisibleInWebView(AdContentView view, int minPc) {
        Rect visibleRect = new Rect();
        if (isVisibleRoot(visibleRect, view)) {
            View child = view.getMediaContainer();
            if (!child.getGlobalVisibleRect(visibleRect)) {
                log("isVisibleInWebView not visible 0 ");
            } else if (visibleRect.height() == child.getHeight() && visibleRect.height() < view.getMediaContainerOptimalHeight() * (minPc / 100f)) {
                log("isVisibleInWebView not visible 1");
            } else if (visibleRect.height() != child.getHeight() && visibleRect.height() < child.getHeight() * (minPc / 100f)) {
                log("isVisibleInWebView not visible 2");
            } else if (visibleRect.height() > view.getMediaContainerOptimalHeight() * (minPc / 100f)) {
                if (Math.abs(visibleRect.width() / (float) child.getWidth() - 1) <= 0.007) {
                    log("isVisibleInWebView visible 2");
                    return true;
                } else {
                    log("isVisibleInWebView visible 2" + " is not enough width : " + visibleRect.width() + " + " + child.getWidth());
                }
            } else {
                log("isVisibleInWebView not visible 3");
            }
        }
        return false;
    }

    private static void log(String s) {
    }
}
