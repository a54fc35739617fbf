/*
 * Tracks whether a TaboolaWidget is on screen and reports it after the layout settles. Scroll
 * events or direct startVisibilityCheck calls cancel any pending check and post a new one 3000 ms
 * later, so only the last trigger in a burst is evaluated. When the widget has a nonzero size and
 * a listener is set, the posted runnable computes visibility from the widget's global visible
 * rect, then calls onVisible with a JSON description of the bounds or calls onInvisible, and
 * broadcasts an intent carrying the state and widget id. release cancels the pending check and
 * disables further scheduling.
 */
package com.cyratra.android.utils;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cyratra.android.TaboolaWidget;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link TaboolaVisibilityManager} will send an intent {@link #ACTION_TABOOLA_VISIBILITY_EVENT} once the take completed laying out
 * and according to the visibility state after {@value #VISIBILITY_CHECK_DELAY} milliseconds.
 */
public class TaboolaVisibilityManager {
  private static final String TAG = "TaboolaSDK :: TaboolaVisibilityManager";
  private static final int VISIBILITY_CHECK_DELAY = 3000;

  /** The {@link Intent} action that is being send via {@link android.content.BroadcastReceiver}, according to the visibility state. */
  public static final String ACTION_TABOOLA_VISIBILITY_EVENT = "action_taboola_visibility_event";
  /** An {@link android.app.Activity} can register to a visibility {@link Intent}. The id of the relevant {@link TaboolaWidget} is sent in the {@link Intent} */
  public static final String ARG_TABOOLA_ID = "ARG_taboola_id";
  /** An {@link android.app.Activity} can register to a visibility {@link Intent}. The visibility state is sent in the {@link Intent} */
  public static final String ARG_VISIBILITY_EVENT = "arg_taboola_visibility_event_val";

  /**
   * Built with the no-argument Handler constructor, so it posts to the Looper of the constructing
   * thread; nulled by release, which stops all scheduling.
   */
  private Handler mLayoutFinishedHandler = null;
  private Runnable mLayoutFinishedRunnable = null;
  private OnTaboolaVisibilityListener mVisibilityListener = null;
  private TaboolaWidget mTaboolaWidget = null;

  /**
   * onVisible receives the JSON string built by createVisibleBoundsJsonObject; onInvisible carries
   * no data.
   */
  public interface OnTaboolaVisibilityListener {
    void onVisible(final String visibleBounds);

    void onInvisible();
  }

  public TaboolaVisibilityManager(final TaboolaWidget taboolaWidget) {
    mLayoutFinishedHandler = new Handler();
    mLayoutFinishedRunnable = new Runnable() {
      @Override
      public void run() {
        // A missing listener skips the broadcast as well as the callback; the widget is read from
        // the field when this runs.
        if (isViewDrawn(mTaboolaWidget) && mVisibilityListener != null) {
          final boolean isVisible = isVisible();

          if (isVisible) {
            final JSONObject json = createVisibleBoundsJsonObject();
            mVisibilityListener.onVisible(json.toString());
          } else {
            mVisibilityListener.onInvisible();
          }
          Logger.d(TAG, "mLayoutFinishedRunnable :: isVisible " + isVisible);
          sendVisibilityBroadcast(isVisible);
        }
      }
    };

    if (taboolaWidget == null) {
      throw new IllegalArgumentException("TaboolaWidget must not be null");
    }

    mTaboolaWidget = taboolaWidget;
  }

  /**
   * subscribes the {@link TaboolaVisibilityManager} for scroll events to calculate the visibility.
   */
  public void subscribeForScrollEvents() {
    // Each call registers another listener; extra listeners only repost the same runnable, so a
    // scroll still yields one pending check.
    mTaboolaWidget.getViewTreeObserver().addOnScrollChangedListener(
        new ViewTreeObserver.OnScrollChangedListener() {
          @Override
          public void onScrollChanged() {
            startVisibilityCheck();
          }
        }
    );

    Logger.d(TAG, "subscribeForScrollEvents ::");
  }

  /**
   * executes the visibility check if the widget {@link #isViewDrawn(View)}
   */
  public void startVisibilityCheck() {
    // A zero-size widget schedules nothing. Otherwise the pending run is removed before reposting,
    // which debounces triggers: calls at 0 s, 1 s and 2 s produce a single check at 5 s.
    if (isViewDrawn(mTaboolaWidget)) {
      cancelVisibilityCheck();
      // Null after release, so calls after release do nothing.
      if (mLayoutFinishedHandler != null) {
        mLayoutFinishedHandler.postDelayed(mLayoutFinishedRunnable, VISIBILITY_CHECK_DELAY);
      }
    }
  }

  public void release() {
    // Cancels before nulling the fields, because afterwards the pending runnable could no longer
    // be removed.
    cancelVisibilityCheck();
    mLayoutFinishedHandler = null;
    mLayoutFinishedRunnable = null;
    Logger.d(TAG, "startVisibilityCheck ::");
  }

  public void setVisibilityListener(final OnTaboolaVisibilityListener visibilityListener) {
    mVisibilityListener = visibilityListener;
  }

  private void cancelVisibilityCheck() {
    if (mLayoutFinishedHandler != null) {
      mLayoutFinishedHandler.removeCallbacks(mLayoutFinishedRunnable);
    }
  }

  /**
   * @return true if the widget is currently being shown
   */
  private boolean isVisible() {
    final View root = mTaboolaWidget.getRootView();
    final int visiblePercent = getVisiblePercent();
    // Requires more than 0 percent visible, which also excludes the -1 returned for a hidden
    // widget, and both the widget and its root must have a nonzero size.
    final boolean widgetVisible = visiblePercent > 0 && mTaboolaWidget.isShown();
    final boolean rootDrawn = isViewDrawn(root);
    final boolean widgetDrawn = isViewDrawn(mTaboolaWidget);
    return widgetVisible && rootDrawn && widgetDrawn;
  }

  /**
   * create a {@link WeakReference<Bitmap>} for the specified bitmap
   *
   * @param b the bitmap to create the weak reference to.
   * @return a {@link WeakReference<Bitmap>}.
   */
  private WeakReference<Bitmap> createBitmapReference(final Bitmap b) {
    return new WeakReference<>(b);
  }

  /**
   * @param rootView the rootView to capture the bitmap from.
   * @return a bitmap of the widget rect in the specified rootView
   */
  private Bitmap captureWidgetBitmapFromRootView(final View rootView) {
    // Draws the whole root view into a full-size bitmap and crops the widget's global visible rect
    // out of it, which assumes global coordinates match the root bitmap's pixel space; the full
    // capture is recycled once the crop exists.
    final Rect widgetRect = new Rect();
    mTaboolaWidget.getGlobalVisibleRect(widgetRect);
    final Bitmap rootBitmap = createBitmapFromView(rootView, rootView.getWidth(), rootView.getHeight());
    final WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(rootBitmap);
    final Bitmap widgetBitmap = Bitmap.createBitmap(
        bitmapWeakReference.get(),
        widgetRect.left,
        widgetRect.top,
        widgetRect.width(),
        widgetRect.height()
    );

    recycleWeakReference(bitmapWeakReference);
    Logger.d(TAG, "captureWidgetBitmapFromRootView ::");
    return widgetBitmap;
  }

  /**
   * compares between the two bitmaps to indicate if the underlying advertising was replaced
   *
   * @param b1 the first bitmap to compare
   * @param b2 the second bitmap to compare
   * @return true if the pixels of the bitmaps are the same
   */
  private boolean areBitmapsSame(final WeakReference<Bitmap> b1, final WeakReference<Bitmap> b2) {
    // In landscape the pixel comparison is skipped and any visible area counts as same; otherwise
    // both a non-null first bitmap and API level 12 or higher, where Bitmap.sameAs exists, are
    // required.
    if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
      return getVisiblePercent() > 0;
    }

    return b1.get() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && b1.get().sameAs(b2.get());
  }

  /**
   * @param view the view to check if drawn.
   * @return true if the height and width of that view is not 0.
   */
  private boolean isViewDrawn(final View view) {
    // Zero width or height is treated as not yet laid out; null counts as not drawn.
    return view != null && view.getWidth() != 0 && view.getHeight() != 0;
  }

  /**
   * Recycles and clears a {@link WeakReference<Bitmap>}.
   *
   * @param bitmapWeakReference- the bitmap to recycle
   */
  private void recycleWeakReference(final WeakReference<Bitmap> bitmapWeakReference) {
    if (bitmapWeakReference != null) {
      // Recycling frees the pixel memory and clear drops the reference, so the bitmap must not be
      // used afterwards.
      bitmapWeakReference.get().recycle();
      bitmapWeakReference.clear();
      Logger.d(TAG, "recycleWeakReference ::");
    }
  }

  /**
   * creates a bitmap from the specified view
   *
   * @param v      the view to capture
   * @param width  the desired width of the created bitmap
   * @param height the desired height of the created bitmap
   * @return the cropped bitmap
   */
  private Bitmap createBitmapFromView(final View v, final int width, final int height) {
    Bitmap b = null;

    // Either dimension being zero returns null instead of letting Bitmap.createBitmap throw.
    if (width != 0 && height != 0) {
      b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      final Canvas c = new Canvas(b);
      v.draw(c);
      // Detaches the canvas from the bitmap once drawing is done.
      c.setBitmap(null);
    }

    return b;
  }

  /**
   * @return the percentage [0-100] of the area that is currently visible in the widget, truncated to an integer,
   * or -1 if the widget is not shown.
   */
  private int getVisiblePercent() {
    final int visiblePercent;

    if (mTaboolaWidget.isShown()) {
      final Rect visibleBounds = new Rect();
      if (!mTaboolaWidget.getGlobalVisibleRect(visibleBounds)) visibleBounds.setEmpty();
      // Example: a 200x100 widget with a 200x50 visible rect gives 10000 / 20000, i.e. 50;
      // fractions truncate, so 33.9 becomes 33.
      final double sVisible = visibleBounds.width() * visibleBounds.height();
      final double sTotal = mTaboolaWidget.getWidth() * mTaboolaWidget.getHeight();
      visiblePercent = (int) (100 * sVisible / sTotal);
      Logger.d(TAG, "getVisiblePercent :: " + visiblePercent);
    } else {
      visiblePercent = -1;
    }

    return visiblePercent;
  }

  /**
   * @return a {@link JSONObject} with some widget coordinates to indicate where the widget is being
   * this method is executed without visual checks
   */
  private JSONObject createVisibleBoundsJsonObject() {
    // Produces
    // {"rects":{"boundingClientRect":…,"rootBounds":…},"intersection":true,"placement":…};
    // intersection is constant because the runnable calls this only after isVisible returned true.
    // Unlike createRectJSON, a failure here keeps whatever was already put.
    final JSONObject object = new JSONObject();
    final JSONObject rectsJSONObject = new JSONObject();

    try {
      rectsJSONObject.put("boundingClientRect", getWidgetJsonRect());
      rectsJSONObject.put("rootBounds", getScreenJsonRect());
      object.put("rects", rectsJSONObject);
      object.put("intersection", true);
      object.put("placement", mTaboolaWidget.getPlacement());
    } catch (final JSONException e) {
      Logger.e(TAG, "createVisibleBoundsJsonObject :: " + e.toString());
    }

    Logger.d(TAG, "createVisibleBoundsJsonObject :: " + object.toString());
    return object;
  }

  /**
   * @return a {@link JSONObject} with the visible widget rect.
   */
  private JSONObject getWidgetJsonRect() {
    final Rect rect = new Rect();
    mTaboolaWidget.getGlobalVisibleRect(rect);
    // Only bottom is rewritten, to widget height plus root height minus visible height;
    // createRectJSON then derives height from the new bottom. Example: top 1620, visible height
    // 300, widget height 400 and root height 1920 give bottom 2020 and a reported height of 400.
    rect.bottom = mTaboolaWidget.getHeight() + mTaboolaWidget.getRootView().getHeight() - rect.height();
    return createRectJSON(rect);
  }

  /**
   * @return a {@link JSONObject} with the screen visible rect.
   */
  private JSONObject getScreenJsonRect() {
    final Rect rect = new Rect();
    // The root view's global visible rect stands for the screen bounds.
    mTaboolaWidget.getRootView().getGlobalVisibleRect(rect);
    return createRectJSON(rect);
  }

  /**
   * @param r the {@link Rect} to build a {@link JSONObject} from
   * @return a {@link JSONObject} built from the input rect
   */
  private JSONObject createRectJSON(final Rect r) {
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("bottom", r.bottom);
      jsonObject.put("height", r.height());
      jsonObject.put("left", r.left);
      jsonObject.put("right", r.right);
      jsonObject.put("top", r.top);
      jsonObject.put("width", r.width());
      // x and y repeat left and top.
      jsonObject.put("x", r.left);
      jsonObject.put("y", r.top);
    } catch (final JSONException e) {
      Logger.e(TAG, "createRectJSON :: " + e.toString());
      // reset json object so no partially filled rect is returned
      jsonObject = new JSONObject();
    }

    return jsonObject;
  }

  /**
   * @param isVisible true if the widget is considered visible, false otherwise
   * sends a broadcast with the visibility state
   */
  private void sendVisibilityBroadcast(final boolean isVisible) {
    // Sent with Context.sendBroadcast, so any receiver registered for this action can receive it;
    // the id is the widget's view id, View.NO_ID when none was set.
    final Intent intent = new Intent(ACTION_TABOOLA_VISIBILITY_EVENT);
    intent.putExtra(ARG_VISIBILITY_EVENT, isVisible);
    intent.putExtra(ARG_TABOOLA_ID, mTaboolaWidget.getId());
    mTaboolaWidget.getContext().sendBroadcast(intent);
  }

  /**
   * @return the current orientation of the widget's configuration
   */
  private int getOrientation() {
    // One of the Configuration.ORIENTATION_* constants, read from the widget's resources.
    return mTaboolaWidget.getResources().getConfiguration().orientation;
  }

  private String getBase64(final Bitmap bitmap) {
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value of 100 has no effect; Base64.DEFAULT inserts line
    // breaks, and the whole encoded image is written to the debug log.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    final byte[] byteImg = baos.toByteArray();
    final String imgString = Base64.encodeToString(byteImg, Base64.DEFAULT);
    Logger.d(TAG, imgString);
    return imgString;
  }
}
