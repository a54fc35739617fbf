/*
 * Stand-in for the recommendation vendor's SDK widget (not served by the registry), written from the
 * mediation adapters, MediationUtils, TaboolaVisibilityManager and the article fragments. A View
 * that keeps the settings it is given (publisher, mode, placement, page type, target type, page URL,
 * the three flags, the mediation partner, the extra commands). fetchContent() answers later on the
 * main thread, as the vendor's network fetch would: with a publisher, a mode and a placement set,
 * the widget counts as loaded (it takes a block's height and shows a plain placeholder) and calls
 * onAdLoaded; otherwise it calls onAdFailedToLoad naming the missing settings. A tap on a loaded
 * widget calls onAdClicked while item clicks are enabled (the default).
 */
package com.cyratra.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.cyratra.android.listeners.MediationEventListener;
import com.cyratra.android.utils.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TaboolaWidget extends View {
  private static final String TAG = "TaboolaWidget";
  private static final int LOADED_HEIGHT_DP = 120;
  private static final String[] REQUIRED = {"publisher", "mode", "placement"};

  /** Settings under the names the mediation commands use (publisher, mode, placement, page_type…). */
  private final Map<String, String> mSettings = new HashMap<>();
  private final Map<String, String> mCommands = new HashMap<>();
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private MediationEventListener mMediationEventListener;
  private boolean mItemClickEnabled = true;
  private boolean mLoaded;

  public TaboolaWidget(Context context) {
    super(context);
    setClickable(true);
    mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
  }

  public void setMediationEventListener(MediationEventListener listener) {
    mMediationEventListener = listener;
  }

  public void setMediatedVia(String mediatedVia) {
    mSettings.put("mediated_via", mediatedVia);
  }

  public TaboolaWidget setPublisher(String publisher) {
    mSettings.put("publisher", publisher);
    return this;
  }

  public TaboolaWidget setMode(String mode) {
    mSettings.put("mode", mode);
    return this;
  }

  public TaboolaWidget setPlacement(String placement) {
    mSettings.put("placement", placement);
    return this;
  }

  public TaboolaWidget setPageType(String pageType) {
    mSettings.put("page_type", pageType);
    return this;
  }

  public TaboolaWidget setTargetType(String targetType) {
    mSettings.put("target_type", targetType);
    return this;
  }

  public TaboolaWidget setPageUrl(String pageUrl) {
    mSettings.put("url", pageUrl);
    return this;
  }

  public TaboolaWidget setScrollEnabled(boolean enabled) {
    mSettings.put("scroll_enabled", String.valueOf(enabled));
    return this;
  }

  public TaboolaWidget setAutoResizeHeight(boolean enabled) {
    mSettings.put("auto_resize_height", String.valueOf(enabled));
    return this;
  }

  public TaboolaWidget setItemClickEnabled(boolean enabled) {
    mItemClickEnabled = enabled;
    mSettings.put("item_click_enabled", String.valueOf(enabled));
    return this;
  }

  public void pushCommands(Map<String, String> commands) {
    mCommands.putAll(commands);
  }

  public String getPlacement() {
    return mSettings.get("placement");
  }

  /** What the widget was set up with, under the command names (publisher, mode, placement…). */
  public Map<String, String> getSettings() {
    return Collections.unmodifiableMap(mSettings);
  }

  /** The extra commands pushed to the widget. */
  public Map<String, String> getCommands() {
    return Collections.unmodifiableMap(mCommands);
  }

  public void fetchContent() {
    final StringBuilder missing = new StringBuilder();
    for (String key : REQUIRED) {
      if (TextUtils.isEmpty(mSettings.get(key))) {
        missing.append(missing.length() == 0 ? "" : ", ").append(key);
      }
    }
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (missing.length() == 0) {
          mLoaded = true;
          requestLayout();
          invalidate();
          Logger.d(TAG, "fetchContent :: loaded " + getPlacement());
          if (mMediationEventListener != null) {
            mMediationEventListener.onAdLoaded();
          }
        } else {
          Logger.e(TAG, "fetchContent :: missing " + missing);
          if (mMediationEventListener != null) {
            mMediationEventListener.onAdFailedToLoad("missing " + missing);
          }
        }
      }
    });
  }

  @Override
  public boolean performClick() {
    boolean handled = super.performClick();
    if (mLoaded && mItemClickEnabled && mMediationEventListener != null) {
      mMediationEventListener.onAdClicked();
      return true;
    }
    return handled;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = mLoaded ? Math.round(LOADED_HEIGHT_DP * getResources().getDisplayMetrics().density) : 0;
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mLoaded) {
      canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
      mPaint.setColor(Color.DKGRAY);
      canvas.drawText(String.valueOf(getPlacement()), getPaddingLeft() + mPaint.getTextSize(), 2 * mPaint.getTextSize(), mPaint);
    }
  }
}
