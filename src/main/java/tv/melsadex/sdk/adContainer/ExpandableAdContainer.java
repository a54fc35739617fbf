/*
 * Places an ad view inside the publisher's scrolling host and drives its expand and collapse
 * animations, sizing and visibility reporting. The constructor runs initAdContentView, which uses
 * resolveContainerType to find a ScrollView, NestedScrollView or WebView. That choice fixes
 * containerType, the matching host field and the AnimatedAdContentView subclass that wraps the ad.
 * After onViewAttached, attachViewListeners hooks touch, global-layout and screen-lock events,
 * which lead into onLayoutChanged and updateSlotState, then checkVisibility, and finally the slot
 * callbacks and notifyVisibility. The flags expanded, transitioning, viewListenerSet and
 * pendingStart are shared by every path. onViewDetached, resetAdContainer and cleanAdContainer
 * tear down in growing depth.
 */
package tv.melsadex.sdk.adContainer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import tv.melsadex.adserver.adData.setting.ContentValues;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.Constants;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.display.DisplayAdContent;
import tv.melsadex.sdk.adContent.video.ui.views.VideoViewInterface;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;
import tv.melsadex.sdk.adContent.views.NestedScrollViewAdContentView;
import tv.melsadex.sdk.adContent.views.ScrollViewAdContentView;
import tv.melsadex.sdk.adContent.views.WebViewAdContentView;
import tv.melsadex.sdk.adContent.views.webview.MelsadexJavascriptInterface;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;
import tv.melsadex.sdk.publisher.MelsadexWebViewClientListener;
import tv.melsadex.sdk.util.ApplicationVisibility;
import tv.melsadex.sdk.util.VisibilityChecker;
import tv.melsadex.utils.MelsadexError;

/**
 * Abstract base for expandable ad containers; it is also the VideoViewCallback, so player and view
 * events (attach, detach, layout, start, error) arrive here.
 */
public abstract class ExpandableAdContainer extends FullAdContainer implements VideoViewInterface.VideoViewCallback {

  private static String TAG = "ExpandableAdContainer";
  /**
   * Set to true only when the expand animation ends, and cleared when a collapse ends, on reset
   * and on clean.
   */
  protected boolean expanded;
  /**
   * True while an expand or collapse animation runs; it keeps applyViewState, onLayoutChanged and
   * visibility notification from changing the view mid-animation.
   */
  protected boolean transitioning;
  protected boolean viewReady;
  /**
   * Handed to setupWebView when the host is a WebView; ignored for scroll hosts.
   */
  @Nullable protected WebViewClient webViewClient;
  /**
   * Created only when configuration.screenLockingReceiver is set, so every use is null-checked.
   */
  @Nullable protected ApplicationVisibility applicationVisibility;
  /**
   * Parent of the media container, captured at the end of initAdContentView; a height of 1 pixel
   * or less makes the visibility checks use the collapsed formulas even when expanded.
   */
  protected View parentView;
  protected AnimatedAdContentView adContentView;
  protected ScrollView scrollView;
  protected NestedScrollView nestedScrollView;
  /**
   * Bundle received in onViewDetached and replayed by restoreExternalView when the view is
   * re-attached.
   */
  protected Bundle savedState;
  protected AdContainerType containerType;
  @Nullable public ViewGroup primaryGroup, secondaryGroup;
  /**
   * Reused buffer for on-screen coordinates; only index 1 (the y value) is read, in
   * updateScrollPosition.
   */
  protected int[] location = new int[2];
  protected Rect visibleRect = new Rect();
  private WebView webView;
  /**
   * viewListenerSet makes attach and detach idempotent; viewAttached records that the view is
   * attached, so setAdContent can hook listeners once content arrives after the view.
   */
  private boolean viewListenerSet;
  protected boolean viewAttached, forceLayout;
  /**
   * Built in the constructor but registered only in attachViewListeners and removed in
   * detachViewListeners.
   */
  protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;

  /**
   * Call order matters: initAdContentView assigns adContentView, which setCollapsed on the next
   * steps needs, and the container always starts collapsed with expanded and transitioning false.
   */
  public ExpandableAdContainer(@NonNull Context context, @NonNull AdContainerCallbacks callbacks, ViewGroup containerView,
                               @NonNull MelsadexConfiguration configuration, @Nullable WebViewClient customWebViewClient,
                               @Nullable ViewGroup primaryGroup, @Nullable ViewGroup secondaryGroup) {
    super(context, callbacks, configuration);

    // display is the field later passed to every collapsed-state VisibilityChecker call.
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    display = windowManager.getDefaultDisplay();

    this.primaryGroup = primaryGroup;
    this.secondaryGroup = secondaryGroup;

    expanded = false;
    transitioning = false;
    webViewClient = customWebViewClient;

  
    initAdContentView(containerView,  configuration, this.primaryGroup, this.secondaryGroup);

    adContentView.setCollapsed();

    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @SuppressWarnings("deprecation")
      @Override
      public void onGlobalLayout() {
        onLayoutChanged();
      }
    };
  }

  /**
   * Resolves the host in up to three ways. A ScrollView passed in directly is used as is. Any view
   * that is not a FrameLayout, such as a WebView, must itself be a host, or the method stops. A
   * FrameLayout that is not a ScrollView, which includes NestedScrollView, is handled by climbing
   * the parents. The switch then builds the matching ad view and applies the configured maximum
   * height.
   */
  protected void initAdContentView(ViewGroup containerView,
                                   @NonNull MelsadexConfiguration configuration, @Nullable ViewGroup primaryGroup, @Nullable ViewGroup secondaryGroup) {
    // We need to determine which AdContainerType we are using
    boolean resolved = false;
    // If the root view id is already a standard ScrollView, check if we can use it as a base
    if (containerView instanceof FrameLayout) {
      // ScrollView and NestedScrollView both extend FrameLayout, so only a ScrollView is resolved
      // here; other FrameLayouts fall through to the parent search below.
      if (containerView instanceof ScrollView) {
        resolved = resolveContainerType(containerView);
      }
    } else {
      // Any other view must itself be a supported container
      resolved = resolveContainerType(containerView);
      // A non-FrameLayout that is not a host ends setup before the switch, so adContentView,
      // parentView and containerType keep their previous values.
      if (!resolved) {
        new RuntimeException("The view given to Melsadex SDK is not compatible with the container type. Unable to find a ScrollView").printStackTrace();
        return;
      }
    }
    if (!resolved) {
      ViewParent parent = containerView.getParent();
      // Else we iterate on all his parent view to find the one we need, ScrollView or WebView
      while (parent != null) {
        if (resolveContainerType(parent)) {
          break;
        }
        parent = parent.getParent();
      }
    }
    switch (containerType) {
      case WebView:
        try {
          // The WebView branch uses the resolved WebView host, whether it is the view passed in
          // or one of its parents.
          adContentView =
            new WebViewAdContentView(context);
          ((WebViewAdContentView) adContentView).init(webView, configuration,
            webViewClient, primaryGroup, secondaryGroup);
          adContentView.setMaxHeight(configuration.maxHeight);
          adContentView.setViewHierarchy();
        } catch (ClassCastException e) {
          ConsoleLog.e(TAG, "Unable to get WebView from the viewGroup given", e);
        }
        break;
      case ScrollView:
        try {
          adContentView = new ScrollViewAdContentView(context);
          ((ScrollViewAdContentView) adContentView).attachToScrollView(containerView, scrollView);
          adContentView.setMaxHeight(configuration.maxHeight);
          adContentView.setViewHierarchy();
          // Scroll hosts mark the slot available at once, while a WebView host only gets it in
          // onAdStarted.
          slotAvailable = true;
        } catch (ClassCastException e) {
          e.printStackTrace();
        }
        break;
      case NestedScrollView:
        try {
          adContentView = new NestedScrollViewAdContentView(context);
          ((NestedScrollViewAdContentView) adContentView).attachToScrollView(containerView, nestedScrollView);
          adContentView.setMaxHeight(configuration.maxHeight);
          adContentView.setViewHierarchy();
          slotAvailable = true;
        } catch (ClassCastException e) {
          e.printStackTrace();
        }
        break;
      default:
        new ClassCastException("The view given to Melsadex SDK is not compatible with the container type").printStackTrace();
        break;
    }
    // Here we consider that no errors were thrown by casting and we store the parent
    // for later use
    if (adContentView != null) {
      // Needs a successful cast above; a caught ClassCastException leaves the branch after
      // logging.
      parentView = (View) adContentView.getMediaContainer().getParent();
    }
  }

  /**
   * The instanceof checks are exclusive and the first match wins; NestedScrollView is not a
   * ScrollView subclass, so it needs its own branch. A match sets only its own host field, and
   * fields set by an earlier call are not cleared.
   */
  protected boolean resolveContainerType(ViewParent parent) {
    boolean resolved = false;
    if (parent instanceof ScrollView) {
      resolved = true;
      containerType = AdContainerType.ScrollView;
      scrollView = (ScrollView) parent;
    } else if (parent instanceof WebView) {
      resolved = true;
      containerType = AdContainerType.WebView;
      webView = (WebView) parent;
    } else if (parent instanceof NestedScrollView) {
      resolved = true;
      containerType = AdContainerType.NestedScrollView;    
      nestedScrollView = (NestedScrollView) parent;
    }
    return resolved;
  }

  @Override
  public String getContainerName() {
    return containerType.toString();
  }

  @Override
  public void attachViewListeners() {
    if (!viewListenerSet) {
      callbacks.onSlotAvailability(0);
      ConsoleLog.d(TAG, "setViewListener #" + adContentId);
      switch (containerType) {
        case WebView:
          adContentView.setTouchListener(webView, this);
          adContentView.setLayoutListener(this, false);
          ((WebViewAdContentView)adContentView).insertPlaceholder();
          break;
        case ScrollView:
          adContentView.setTouchListener(scrollView, this);
          break;
        case NestedScrollView:
          adContentView.setTouchListener(nestedScrollView, this);
          break;
        default:
          ConsoleLog.e(TAG, "Unable to listen for view event! Error : not managed AdContainerType");
          break;
      }
      // Receiver to detect screen-lock/unlock
      if (configuration.screenLockingReceiver) {
        // A new receiver is created on every attach; detach, collapse start, reset and clean each
        // unregister it.
        applicationVisibility = new ApplicationVisibility(context, new ApplicationVisibility.VisibilityListener() {
          @Override
          public void onUserPresent() {
            updateSlotState();
          }

          @Override
          public void onScreenOff() {
            if (getAdContent() != null) {
              getAdContent().onAdHidden();
            }
          }
        });
      }
      // Listen for layout changes of the ad view
      ViewTreeObserver observer = adContentView.getViewTreeObserver();
      // A ViewTreeObserver that is no longer alive throws when listeners are added, so the
      // listener is only registered on a live one.
      if (observer.isAlive()) {
        observer.addOnGlobalLayoutListener(layoutListener);
      }
      viewListenerSet = true;
      if (slotAvailable) {
        callbacks.onSlotAvailability(1);
      }
    }
  }

  @SuppressWarnings("deprecation")
  protected void detachViewListeners() {
    if (viewListenerSet) {
      ConsoleLog.d(TAG, "removeViewListener");
      switch (containerType) {
        case WebView:
          adContentView.removeTouchListener();
          break;
        case ScrollView:
          adContentView.removeTouchListener();
          break;
        case NestedScrollView:
          adContentView.removeTouchListener();
          break;
        default:
          ConsoleLog.d(TAG, "Did you forget to remove the AdContainerType (" + containerType + ") view touch listener?");
          break;
      }
      if (applicationVisibility != null) {
        applicationVisibility.unregister();
      }
      // Remove previous OnGlobalLayoutListener, if any
      ViewTreeObserver observer = adContentView.getViewTreeObserver();
      // removeOnGlobalLayoutListener only exists from API 16 (JELLY_BEAN); older devices need the
      // deprecated spelling.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        observer.removeOnGlobalLayoutListener(layoutListener);
      } else {
        observer.removeGlobalOnLayoutListener(layoutListener);
      }
      viewListenerSet = false;
    }
  }

  @Override
  public void setAdContent(@NonNull AdContent content) {
    ConsoleLog.d(TAG, "setAdContent");
    super.setAdContent(content);

    if (getAdContent() != null) {
      if (containerType == AdContainerType.WebView && !adContentView.isReady()) {
        getAdContent().setVisible(false);
      }
      adContentView.configure(getAdContent().getContentData());
      adContentView.setRatio(getAdContent().getContentData().getMediaFile());
    }

    // Check if view is binded to the controller
    if (viewAttached) {
      attachViewListeners();
    }
  }

  @Override
  public void setAdContentView() {
    if (adContentView != null) {
      ConsoleLog.d(TAG, "setAdContentView");

      if (!adContentView.isAttached()) {
        ConsoleLog.w(TAG, "View is not attached");
      }

      if (getAdContent() != null && !getAdContent().isCloseAllowed()) {
        getAdContent().setView(adContentView);
      }
      applyViewState();
      updateSlotState();

      if (expanded) {
        adContentView.setControlVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void restoreView(ViewGroup containerView) {
    if(!adContentView.isAttached() && configuration.persistentView) {
      ConsoleLog.d(TAG, "externalViewRestore");
      initAdContentView(containerView, configuration, primaryGroup, secondaryGroup);

      if (getAdContent() == null) {
        adContentView.setCollapsed();
      } else {
        adContentView.setLayoutListener(this, true);
        adContentView.onRestoreInstanceState(savedState);
        getAdContent().setView(adContentView);
        if (expanded) {
          adContentView.setVisibility(View.VISIBLE);
          adContentView.setExpanded();
        } else {
          adContentView.setCollapsed();
        }

        adContentView.configure(getAdContent().getContentData());
        adContentView.setControlVisibility(View.VISIBLE);

        if (adContentView instanceof WebViewAdContentView) {
            ((WebViewAdContentView) adContentView).insertPlaceholder();
        }
      }
    }
  }

  /**
   * Does nothing during an animation, so the animation's heights are not overwritten. A forced
   * collapse takes priority over expanded and skips the size update.
   */
  protected void applyViewState() {
    if (!transitioning) {
      if (adContentView.forcedCollapse) {
        adContentView.setCollapsed();
      } else if (expanded) {
        adContentView.updateSize(null);
        adContentView.setExpanded();
      } else {
        adContentView.updateSize(null);
        adContentView.setCollapsed();
      }
    }
  }

  @Override
  public void showAdContainer() {
    if (!expanded && !adContentView.forcedCollapse) {
      ConsoleLog.d(TAG, "showAdContainer");
      adContentView.expand(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          if (getAdContent() != null) {
            getAdContent().notifyWillExpand();
          }
          transitioning = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          expanded = true;
          transitioning = false;

          // Apply current state
          if (adContentView != null) {
            applyViewState();
            updateSlotState();
            adContentView.setControlVisibility(View.VISIBLE);
            
            // Only a WebView host shows a placeholder that has to be hidden once the ad is
            // expanded.
            switch (containerType) {
              case WebView:
                ((WebViewAdContentView) adContentView).showPlaceholder(false);
                break;
              default:
                // not managed AdContainerType, nothing to do in this context
                break;
            }
            if (getAdContent() != null) {
              getAdContent().notifyDidExpand();
            }
          }
        }
      });
    }
  }

  @Override
  public void hideAdContainer() {
    if (adContentView.forcedCollapse) {
      if (getAdContent() != null) {
        getAdContent().notifyWillCollapse();
      }
      if (getAdContent() != null) {
        getAdContent().onContainerClosed();
      }
    } else {
      transitioning = true;
      adContentView.collapse(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          if (getAdContent() != null) {
            getAdContent().notifyWillCollapse();
          }
          // The screen-lock receiver is unregistered as soon as collapsing starts, so an unlock no
          // longer triggers updateSlotState.
          if (applicationVisibility != null) {
            applicationVisibility.unregister();
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          expanded = false;
          transitioning = false;
          if (getAdContent() != null) {
            getAdContent().onContainerClosed();
          }
        }
      });
    }
  }

  @Override
  public void resetAdContainer() {
    if (adContentId != null) {
      ConsoleLog.d(TAG, "#" + Integer.toString(adContentId) + " resetAdContainer");
    }

    detachViewListeners();
    adContentView.resetViews(false);
    adContentView.setCollapsed();
    if (getAdContent() != null) {
      getAdContent().stopCountdown();
      releaseAdContent();
    }

    // Reset boolean values
    if (containerType == AdContainerType.WebView) {
      slotAvailable = false;
    }
    slotReached = false;
    expanded = false;
    transitioning = false;
    if (applicationVisibility != null) {
      applicationVisibility.unregister();
    }
  }

  @Override
  public void cleanAdContainer() {
    super.cleanAdContainer();

    if (adContentId != null) {
      ConsoleLog.d(TAG, "#" + Integer.toString(adContentId) + " cleanAdContainer");
    } else {
      ConsoleLog.d(TAG, "# null adContentId");
    }
    detachViewListeners();
    adContentView.cleanView();
    adContentView = null;
    slotReached = false;
    slotAvailable = false;
    expanded = false;
    transitioning = false;
    scrollView = null;
    webView = null;
    if (applicationVisibility != null) {
      applicationVisibility.unregister();
    }
    if (getAdContent() != null) {
      getAdContent().onStop();
      releaseAdContent();
    }
  }

  @SuppressWarnings("deprecation")
  public void onLayoutChanged() {
    if (adContentView != null) {
      if (adContentView.forcedCollapse || expanded || !adContentView.isSizeValid()) {
        adContentView.onLayoutChange();
      }

      // Re-apply the expanded or collapsed state after the layout change
      if (expanded || !adContentView.isSizeValid()) {
        // A forced collapse always wins; the other cases wait until no animation runs and content
        // is present.
        if (adContentView.forcedCollapse) {
          adContentView.setCollapsed();
        } else
          if (!transitioning && getAdContent() != null) {
            if (expanded) {
              adContentView.setExpanded();
              updateSlotState();
            } else {
              adContentView.setCollapsed();
            }
          }
      }
    }
  }

  @Override
  public void openFullscreen() {
    Intent intentOpenFullscreen = new Intent(context, FullscreenActivity.class);
    intentOpenFullscreen.putExtra(FullscreenActivity.extraFullscreenType, 3);
    intentOpenFullscreen.putExtra("adcontent_id", adContentId);
    intentOpenFullscreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intentOpenFullscreen);
  }

  @Override
  public MelsadexObservableWebView.OnScrollChangedCallback getScrollCallback() {
    MelsadexObservableWebView.OnScrollChangedCallback listener = null;
    if (containerType == AdContainerType.WebView && adContentView != null && adContentView instanceof WebViewAdContentView) {
      listener = ((WebViewAdContentView) adContentView).getScrollListener();
      if (listener == null) {
        ConsoleLog.e(TAG, "Unable to retrieve the internal ScrollListener, could be that the initialisation " +
            "of the view is not finished");
      }
    }
    return listener;
  }

  @Override
  public MelsadexWebViewClientListener getWebViewClientListener() {
    return containerType == AdContainerType.WebView && adContentView != null && adContentView instanceof WebViewAdContentView ?
        ((WebViewAdContentView) adContentView).getWebViewClientListener() : null;
  }

  @Override
  public MelsadexJavascriptInterface getJavascriptInterface() {
    return containerType == AdContainerType.WebView && adContentView != null && adContentView instanceof WebViewAdContentView ?
        ((WebViewAdContentView) adContentView).getMelsadexJavascriptInterface() : null;
  }


  @Override
  public void notifyPublisherLoad() {
    ConsoleLog.d(TAG, "publisherNotifyLoad");
    if (containerType == AdContainerType.WebView && adContentView != null && adContentView instanceof WebViewAdContentView) {
      ((WebViewAdContentView) adContentView).reset();
    }
  }

  @Override
  public void onPlayerChange(boolean state) {
    ConsoleLog.d(TAG, "onPlayerChange surfaceAvailable: "+state);
    if (!state) {
      playerSurfaceAvailable = false;
    } else {
      updateSlotState();
    }
  }

  /**
   * Uses a fixed threshold of 1 and no offset. It picks the collapsed checks when the view is not
   * expanded or the parent is at most 1 pixel tall, and the WebView variants for WebView hosts.
   */
  protected boolean isViewVisible() {
    boolean isViewVisible;
    if (!expanded || parentView.getHeight() <= 1) {
      if (containerType == AdContainerType.WebView) {
        isViewVisible = VisibilityChecker.isVisibleCollapsedWebView(display, adContentView, 1);
      } else {
        isViewVisible = VisibilityChecker.isVisibleCollapsedWithOffset(
            display, adContentView, 1, 0);
      }
    } else {
      if (containerType == AdContainerType.WebView) {
        isViewVisible = VisibilityChecker.isVisibleInWebView(adContentView, 1);
      } else {
        isViewVisible = VisibilityChecker.isVisibleBasicWithOffset(adContentView, 1, 0);
      }
    }
    return isViewVisible;
  }

  @Override
  public boolean isAdVisible() {
    return checkVisibility(0, false);
  }

  /**
   * Has two modes. With reCalculateOffset it estimates the full ad height and tests the view as if
   * expanded to cachedHeight, using threshold 50 when no content exists. Without it, it needs
   * content, a media container and no running animation, and tests the current size with the
   * content's threshold. A null or force-collapsed view is never visible.
   */
  public boolean checkVisibility(int visibleOffset, boolean reCalculateOffset) {
    boolean result = false;
    if (adContentView == null) {
      result = false;
    } else if (adContentView.forcedCollapse) {
      result = false;
    } else {
      if (reCalculateOffset) {
        // Without content the height is derived from the width only once, while cachedHeight is 0;
        // for example, a 1280-pixel-wide view gives about 720. With content whose media file is
        // null, the previous cachedHeight stays.
        if (cachedHeight == 0 && getAdContent() == null) {
          cachedHeight = (int) (adContentView.getWidth() / Constants.DEFAULT_RATIO);
        } else if (getAdContent() != null && getAdContent().getContentData().getMediaFile() != null) {
          cachedHeight = adContentView.getOptimalHeight();
        }

        result = containerType == AdContainerType.WebView ?
          VisibilityChecker.isVisibleCollapsedWebViewFull(display, adContentView,
            getAdContent() == null ? ContentValues.DEFAULT_THRESHOLD : getAdContent().getContentData().getContentValues().getThreshold(), cachedHeight, cachedHeight) :
          VisibilityChecker.isVisibleCollapsedFull(display, adContentView,
            getAdContent() == null ? ContentValues.DEFAULT_THRESHOLD : getAdContent().getContentData().getContentValues().getThreshold(), visibleOffset, cachedHeight, cachedHeight);
      } else {
        if (getAdContent() != null && adContentView.getMediaContainer() != null && !transitioning) {
          if (adContentView instanceof WebViewAdContentView) {
            // A WebView placeholder that is not ready yet counts as invisible, whatever its
            // geometry.
            if (!((WebViewAdContentView) adContentView).isPlaceholderReady()){
              return false;
            }
          }
          if (!expanded || parentView.getHeight() <= 1) {
            if (containerType == AdContainerType.WebView) {
              result = VisibilityChecker.isVisibleCollapsedWebView(display, adContentView, getAdContent().getContentData().getContentValues().getThreshold());
            } else {
              result = VisibilityChecker.isVisibleCollapsedWithOffset(display, adContentView, getAdContent().getContentData().getContentValues().getThreshold(), visibleOffset);
            }
          } else {
            if (containerType == AdContainerType.WebView) {
              result = VisibilityChecker.isVisibleInWebView(adContentView, getAdContent().getContentData().getContentValues().getThreshold());
            } else {
              result = VisibilityChecker.isVisibleBasicWithOffset(adContentView, getAdContent().getContentData().getContentValues().getThreshold(), visibleOffset);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Runs three steps in order. It updates the parallax scroll for visible display content. Next it
   * fires onSlotReached the first time the full-height check passes; the slotReached latch holds
   * until reset or clean. Last it reports the current visibility, unless an animation runs or
   * closing is allowed.
   */
  protected void updateSlotState() {
    if (adContentView != null) {
      if (getAdContent() != null && getAdContent() instanceof DisplayAdContent && isViewVisible()) {
        updateScrollPosition();
      }
      if (checkVisibility(0, true) && !slotReached) {
        slotReached = true;
        callbacks.onSlotReached();
      }
      if (getAdContent() != null && !transitioning && !getAdContent().isCloseAllowed()) {
        setVisible(isAdVisible(), false);
      }
    }
  }

  @Override
  public void onClick() {
    ConsoleLog.i(TAG, "onClick");
  }

  @Override
  public void onLayoutUpdate() {
    updateSlotState();
  }

  @Override
  public void onFullscreenChanged() {
    if (containerType == AdContainerType.WebView) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          updateSlotState();
        }
      }, 50);
    }
  }

  @Override
  public void onAdLoaded() {
    if (containerType == AdContainerType.WebView){
      applyViewState();
    }
  }

  @Override
  public void onError(MelsadexError melsadexError) {
    if (melsadexError.equals(MelsadexError.NoSlotAvailable)) {
      callbacks.onSlotAvailability(-1);
    } else if (getAdContent() != null) {
      callbacks.onContainerError(melsadexError);
    }
  }

  @Override
  public void onViewAttached(View view) {
    viewAttached = true;
    attachViewListeners();
  }

  @Override
  public void onViewDetached(Bundle data) {
    viewAttached = false;
    savedState = data;
    detachViewListeners();

    if (getAdContent() != null) {
      getAdContent().onAdHidden();
    }

    if (getAdContent() != null && !getAdContent().isCloseAllowed() && !transitioning) {
      if (configuration.persistentView) {
        ConsoleLog.d(TAG, "persisentDetached");
        transitioning = false;
        if (applicationVisibility != null) {
          applicationVisibility.unregister();
        }
      } else {
        getAdContent().onContainerClosed();
        resetAdContainer();
      }
    } else {
      if (applicationVisibility != null) {
        applicationVisibility.unregister();
      }
    }
  }

  @Override
  public void onAdStarted() {
    ConsoleLog.d(TAG, "viewReady");
    viewReady = true;
    if (getAdContent() != null && slotAvailable) {
      getAdContent().setVisible(true);
      switch (containerType) {
        case WebView:
          if (getAdContent().getView() == null) {
            ConsoleLog.d(TAG, "viewReady setAdContentView");
            setAdContentView();
          }
          break;
        default:
          break;
      }

    } else if (containerType == AdContainerType.WebView && !slotAvailable) {
      slotAvailable = true;
      callbacks.onSlotAvailability(1);
    }
  }

  @Override
  public void onAdEnded() {
  }

  /**
   * Update the location using the height of a specific scrollView
   * pass the obtained location to the adContentView
   */
  protected void updateScrollPosition() {
      if (scrollView != null){
          scrollView.getLocationOnScreen(location);
      }
      if (nestedScrollView != null){
          nestedScrollView.getLocationOnScreen(location);
      }
      if (webView != null) {
          // A wrap_content WebView grows with its page, so the top of its visible rectangle
          // replaces its own screen position.
          if (webView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
              webView.getLocationOnScreen(location);
          } else {
              // If webView wrap_content, live size so we use getVisibleRect
              webView.getGlobalVisibleRect(visibleRect);
              location[1] = visibleRect.top;
          }
      }

      // Only media files of type "parallax" receive the scroll position.
      if (adContentView != null && getAdContent() != null && getAdContent().getContentData().getMediaFile() != null
          && getAdContent().getContentData().getMediaFile().type.equals("parallax")) {
          adContentView.scrollVisibleOccured(location[1]);
      }
  }
}
