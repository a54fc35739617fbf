/*
 * Adapter-based variant of the animated ad content view that finds its media container and
 * controls inside its own inflated layout. It always sizes against a container view given by
 * setContainerView. Touch handling goes through one TouchController that is created once and
 * reused.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.melsadex.sdk.adContainer.layout.touch.TouchController;
import tv.melsadex.sdk.adContainer.layout.touch.TouchEventListener;
import tv.melsadex.utils.MelsadexRes;

public class AdapterAdContentView extends AnimatedAdContentView {

  protected ViewGroup containerView;
  protected TouchController touchController;

  // ############################################
  // ########## Override android View ##########
  // ############################################

  public AdapterAdContentView(Context context) {
    super(context);
  }

  public AdapterAdContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdapterAdContentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Runs after inflation so that the children can be looked up; both the media container and the
   * controls are searched inside this view.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    super.init();
    setVisibility(View.VISIBLE);
    mediaContainer = (FrameLayout) findViewById(MelsadexRes
        .getResId(getContext(), "id", "melsadex_VideoContainerFrameLayout"));
    setControlViews(this);
  }

  /**
   * Clears any running animation and its listener so that no callback fires on a reset view.
   */
  @Override public void resetViews(boolean isEndScreenCTATracked) {
    super.resetViews(isEndScreenCTATracked);
    if (getAnimation() != null) {
      getAnimation().setAnimationListener(null);
      clearAnimation();
    }
  }

  @Override protected boolean shouldHideControls() {
    return true;
  }

  /**
   * Unlike the base version, this keeps the view in its parent and leaves the display image layout
   * untouched.
   */
  @Override public void cleanView() {
    layoutListener = null;
    mediaContainer = null;
  }

  // ###########################################
  // ##################### Utils ##############
  // ###########################################

  public void setContainerView(ViewGroup containerView) {
    this.containerView = containerView;
  }

  // ############################################
  // ##############  External Call ##############
  // ############################################

  @Override public void updateSize(@Nullable View parent) {
    super.updateSize(containerView);
  }

  /**
   * Only the first call creates a controller bound to the given view. Later calls swap only the
   * listener and keep the original view.
   */
  @Override public void setTouchListener(ViewGroup viewWithTouchListener,
      TouchEventListener touchEventListener) {
    if (touchController != null) {
      touchController.setListener(touchEventListener);
    } else {
      touchController = new TouchController(viewWithTouchListener, touchEventListener);
    }
  }

  /**
   * Releases the controller but keeps the reference, so a later setTouchListener calls setListener
   * on it.
   */
  @Override public void removeTouchListener() {
    if (touchController != null) touchController.release();
  }

  /**
   * The media container is made visible before the base expansion runs.
   */
  @Override public void setExpanded() {
    mediaContainer.setVisibility(View.VISIBLE);
    super.setExpanded();
  }
}
