/*
 * Base layout that hosts an ad's media container and its overlay controls (close, sound, timer,
 * call-to-action, end screen, label, credits, progress bar, brand logo), sizes itself from the
 * media aspect ratio, and saves or restores that sizing across detach and state saves. The usual
 * flow is: a subclass inflates and calls setControlViews, configure shows or hides controls for
 * the ad data, setRatio picks a ratio, updateSize computes the optimal heights, and setHeight
 * applies them to the layout params. Attach and detach are forwarded to the layout listener along
 * with a state bundle. The ratio, the two optimal heights and displayedHeight are shared between
 * sizing, restoring and scroll handling.
 */
package tv.melsadex.sdk.adContent.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.adserver.adData.DisplayAdContentData;
import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.Constants;
import tv.melsadex.sdk.adContent.display.views.DisplayFrameLayout;
import tv.melsadex.sdk.adContent.video.ui.views.VideoViewInterface;
import tv.melsadex.sdk.adContent.video.ui.views.ViewRestorable;
import tv.melsadex.sdk.adContent.views.componentView.BrandLogoView;
import tv.melsadex.sdk.adContent.views.componentView.CallToActionButtonView;
import tv.melsadex.sdk.adContent.views.componentView.CloseButtonView;
import tv.melsadex.sdk.adContent.views.componentView.CreditsView;
import tv.melsadex.sdk.adContent.views.componentView.EndScreenView;
import tv.melsadex.sdk.adContent.views.componentView.LabelView;
import tv.melsadex.sdk.adContent.views.componentView.SoundButtonView;
import tv.melsadex.sdk.adContent.views.componentView.MelsadexProgressBarView;
import tv.melsadex.sdk.adContent.views.componentView.TimerMelsadexView;
import tv.melsadex.sdk.util.ViewUtils;
import tv.melsadex.utils.DeviceUtility;
import tv.melsadex.utils.MelsadexRes;

public abstract class AdContentView extends RelativeLayout implements VideoViewInterface {

    public static final String BUNDLE_HEIGHT = "currentHeight";
    public static final String BUNDLE_VIDEOCONTAINERHEIGHT = "videoContainerHeight";
    public static final String BUNDLE_RATIO = "ratio";

    /**
     * Receives attach, detach and other view events; cleared by cleanView and resetViews, so every
     * use checks for null.
     */
    @Nullable
    protected VideoViewInterface.VideoViewCallback layoutListener;
    /**
     * Width divided by height of the media; null until setRatio runs, and updateSize should only
     * be reached once it is set.
     */
    @Nullable
    protected Float ratio;
    protected boolean attached;
    protected FrameLayout mediaContainer;
    protected CloseButtonView closeButton;
    protected SoundButtonView soundButton;
    protected TimerMelsadexView timer;
    protected CallToActionButtonView callToActionButton;
    protected EndScreenView endScreen;
    protected CreditsView credits;
    protected LabelView label;
    protected MelsadexProgressBarView progressBar;
    protected ImageButton playButton;
    /**
     * Set by setRatio(MediaFile) when a tall media file is shown in landscape; read by other code
     * to collapse the ad.
     */
    public boolean forcedCollapse;
    /**
     * Total height including label and credits; mediaContainerOptimalHeight is the same value
     * without them.
     */
    protected int optimalHeight;
    protected int mediaContainerOptimalHeight;
    /**
     * Height of the parent last passed to updateSize; used to size the display image layout and
     * centre its image.
     */
    protected int displayedHeight;
    /**
     * Divides the visible height of the parent before comparing it with the optimal height.
     */
    protected double scale = 1;
    protected BrandLogoView brandLogo;
    /**
     * Width seen at the last onLayoutChange, so sizing reruns only when the width actually
     * changes.
     */
    private int lastWidth;
    public float mDensity;
    /**
     * Optional cap on optimalHeight applied at the end of updateSize; null means no cap.
     */
    protected @Nullable
    Integer maxHeight;
    protected View topGradient;
    protected View bottomGradient;
    protected DisplayFrameLayout displayImageLayout;
    public AdContentView(Context context) {
        super(context);
        init();
    }

    public AdContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdContentView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        mDensity = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    // ############################################
    // ############## Listener ####################
    // ############################################

    public void setLayoutListener(
            VideoViewInterface.VideoViewCallback listener, boolean validateAttachement) {
        this.layoutListener = listener;
        if (attached && validateAttachement) {
            layoutListener.onViewAttached(this);
        }
    }

    @Nullable
    public VideoViewCallback getLayoutListener() {
        return layoutListener;
    }

    // ############################################
    // #################### Utils #################
    // ############################################

    public void configure(AdContentData data) {
        if (data instanceof DisplayAdContentData) {
            if (endScreen != null) endScreen.setVisibility(GONE);
            if (callToActionButton != null) callToActionButton.setVisibility(GONE);
            if (endScreen != null) endScreen.setVisibility(GONE);
            if (label != null)
                label.configure(data.getContentComponents().getLabel());

            if (soundButton != null) soundButton.setVisibility(GONE);
            if (closeButton != null)
                closeButton.configure(data.getContentComponents().getCloseButton());
            if (credits != null) credits.setVisibility(GONE);
            if (progressBar != null) progressBar.setVisibility(GONE);
            if (timer != null) timer.setVisibility(GONE);
            if (bottomGradient != null) bottomGradient.setVisibility(GONE);
            if (topGradient != null) topGradient.setVisibility(GONE);
            if (brandLogo != null) brandLogo.setVisibility(GONE);
        } else {
            if (endScreen != null) endScreen.setVisibility(GONE);
            if (data != null && data.getContentComponents() != null) {
                if (callToActionButton != null)
                    callToActionButton.configure(data.getContentComponents().getCallToActionButton());
                if (endScreen != null)
                    endScreen.configure(data.getContentComponents().getEndScreen());
                if (label != null) label.configure(data.getContentComponents().getLabel());
                if (soundButton != null)
                    soundButton.configure(data.getContentComponents().getSoundButton());
                if (closeButton != null)
                    closeButton.configure(data.getContentComponents().getCloseButton());
                if (credits != null) credits.configure(data.getContentComponents().getCredits());
                if (progressBar != null)
                    progressBar.configure(data.getContentComponents().getProgressBar());
                if (timer != null) timer.configure(data.getContentComponents().getTimer());
                if (bottomGradient != null) bottomGradient.setVisibility(VISIBLE);
                if (topGradient != null) topGradient.setVisibility(VISIBLE);
                if (brandLogo != null) brandLogo.configure(data.getContentComponents().getBrandLogo());
            }
        }
    }

    /**
     * Resolves the control ids by name through MelsadexRes. Most controls are searched under the
     * given parent, but the two gradients are searched inside this view. Call this before
     * configure, sizing or the show, hide and reset methods, which use these fields.
     */
    public void setControlViews(ViewGroup parent) {
        ConsoleLog.d("AdContentView", "setControlViews");
        closeButton = (CloseButtonView) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_close_button"));
        soundButton = (SoundButtonView) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_sound_button"));
        progressBar = (MelsadexProgressBarView) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_progressBar"));
        label = (LabelView) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_label"));
        endScreen = (EndScreenView) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_end_screen"));
        callToActionButton = (CallToActionButtonView) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_call_to_action_button"));
        timer = (TimerMelsadexView) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_timer"));
        credits = (CreditsView) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_credits"));
        playButton = (ImageButton) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_play_ad_button"));
        brandLogo = (BrandLogoView) parent.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_brand_logo_button"));
        topGradient = findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_top_gradient"));
        bottomGradient = findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_bottom_gradient"));

    }

    public void setControlVisibility(int visibility) {

    }

    /**
     * Hiding uses GONE, so getHeaderFooterHeight-style visibility checks and hideComponents treat
     * the close button as switched off rather than merely hidden.
     */
    public void displaySkipButton(boolean visible) {
        if (visible) {
            logWithTag("AdContentView", "Show Skip button");
            closeButton.configureClickableButton(false);
        } else {
            logWithTag("AdContentView", "Hide Skip button");
            closeButton.setVisibility(View.GONE);
        }
    }

    public boolean isReady() {
        return true;
    }


    /**
     * With a media file the ratio is width divided by height. For example 1280x720 gives about
     * 1.78, 720x1280 gives 0.5625, and a zero width gives 0, which falls back to the default. A
     * "parallax" type ignores the file size and uses a wider fixed ratio on tablets or the default
     * elsewhere. A null media file sets the default and leaves forcedCollapse unchanged.
     */
    public void setRatio(@Nullable MediaFile mediaFile) {
        float defaultRatio = Constants.DEFAULT_RATIO;
        float newRatio = defaultRatio;
        if (mediaFile == null) {
            setRatio(defaultRatio);
        } else {
            newRatio = (float) mediaFile.width / (float) mediaFile.height;
            if (newRatio == 0 || Float.isInfinite(newRatio) || Float.isNaN(newRatio)) {
                newRatio = defaultRatio;
            }

            if (mediaFile.type != null && mediaFile.type.equals("parallax")) {
                if (DeviceUtility.getAppDeviceFamily(getContext()).equals("tablet")) {
                    newRatio = Constants.DEFAULT_PARALLAX_TABLET_RATIO;
                } else {
                    newRatio = defaultRatio;
                }
            }

            setRatio(newRatio);
            forcedCollapse = false;
            // In landscape a ratio below 0.95, such as 0.5625 for a portrait video, sets
            // forcedCollapse to true.
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                if (ratio != null && ratio < Constants.DEFAULT_VERTICAL_MIN_RATIO) {
                    forcedCollapse = true;
                }
            }
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Lets width changes trigger a resize without a parent; the ratio check keeps updateSize from
     * dividing by a null ratio.
     */
    public void onLayoutChange() {
        if (lastWidth != getWidth()) {
            lastWidth = getWidth();
            if (this.ratio != null) {
                updateSize(null);
            }
        }
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Worked example: width 1080 and ratio 1.78 give 607. If a parent's visible height is 500 with
     * scale 1, then 607 > 500, so the media height becomes 500 minus a header/footer of 60, which
     * is 440, and the total becomes 500. Without that clamp the total is 607 + 60 = 667. A
     * maxHeight of 600 then gives a total of 600 and a media height of 540.
     */
    protected void updateSize(@Nullable View parent) {
        optimalHeight = (int) (getWidth() / ratio);
        mediaContainerOptimalHeight = optimalHeight;
        int headerFooterHeight = getHeaderFooterHeight();

        Rect visibleRect = new Rect();
        if (parent != null) {
            this.displayedHeight = parent.getHeight();
            // A zero width means this view is not laid out yet, so the parent's width is used
            // instead.
            if (optimalHeight <= 0) {
                optimalHeight = (int) (parent.getWidth() / ratio);
                mediaContainerOptimalHeight = optimalHeight;
            }

            parent.getGlobalVisibleRect(visibleRect);
            if (optimalHeight > visibleRect.height() / scale) {
                optimalHeight = (int) (visibleRect.height() / scale);
                mediaContainerOptimalHeight = optimalHeight;
                optimalHeight -= headerFooterHeight;
                mediaContainerOptimalHeight -= headerFooterHeight;
            }
        }
        optimalHeight += headerFooterHeight;

        if (maxHeight != null && optimalHeight > maxHeight) {
            mediaContainerOptimalHeight = maxHeight - headerFooterHeight;
            optimalHeight = maxHeight;
        }

        updateGradientWidths();
        if (brandLogo != null) {
            brandLogo.updateSize(mediaContainerOptimalHeight);
        }
    }

    /**
     * Gradients span the media width, ratio times media height, rather than the full view width,
     * which can be wider.
     */
    protected void updateGradientWidths() {
        if (ratio != null && topGradient != null && bottomGradient != null) {
            topGradient.getLayoutParams().width = (int) (ratio * mediaContainerOptimalHeight);
            bottomGradient.getLayoutParams().width = (int) (ratio * mediaContainerOptimalHeight);
        }
    }


    /**
     * Only the label and credits count, and only when they are not GONE, so INVISIBLE ones still
     * reserve space.
     */
    protected int getHeaderFooterHeight() {
        int hearderFooterHeight = 0;
        if (label != null && label.getVisibility() != GONE)
            hearderFooterHeight += ViewUtils.measureTextViewHeight(label);
        if (credits != null && credits.getVisibility() != GONE)
            hearderFooterHeight += ViewUtils.measureTextViewHeight(credits);

        return hearderFooterHeight;
    }

    /**
     * The update runs when the view has no height yet, when either height differs by more than 3
     * px, or when there is no media container. For example, a requested 300 against a current 298,
     * with the media height also within 3 px, changes nothing. Zero passed for both heights is
     * rejected. A zero for just one of them skips only that part.
     */
    public void setHeight(int newHeight, int videoViewHeight) {
        // differences of a few pixels are tolerated
        if ((newHeight > 0 && getHeight() == 0)
                || Math.abs(newHeight - getHeight()) > 3
                || mediaContainer == null
                || (Math.abs(videoViewHeight - (mediaContainer.getHeight()))) > 3) {
            if (newHeight == 0 && videoViewHeight == 0) {
                ConsoleLog.w("AdContentView",
                        "setHeight will a 0 height value, you should not do this! " +
                                "Aborting method call.");
            } else {
                // The display image layout takes the parent height recorded by updateSize, not
                // newHeight.
                if (this.displayImageLayout != null && this.displayedHeight > 0) {
                    this.displayImageLayout.getLayoutParams().height = this.displayedHeight;
                }
                if (newHeight > 0) {
                    getLayoutParams().height = newHeight;
                    setLayoutParams(getLayoutParams());
                }

                if (mediaContainer != null && videoViewHeight > 0) {
                    mediaContainer.getLayoutParams().height = videoViewHeight;
                    if (ratio != null) {
                        // The width is derived from mediaContainerOptimalHeight rather than
                        // videoViewHeight, so it follows the last computed media height.
                        mediaContainer.getLayoutParams().width = (int) (mediaContainerOptimalHeight * ratio);
                    }
                    mediaContainer.setLayoutParams(mediaContainer.getLayoutParams());
                }

                if (endScreen != null) {
                    endScreen.setHeight(videoViewHeight, ratio);
                }
                if (playButton != null) {
                    playButton.getLayoutParams().height = videoViewHeight;
                    playButton.setLayoutParams(playButton.getLayoutParams());
                }

                // Layout params were changed in place above; requestLayout makes the new sizes
                // take effect.
                requestLayout();

                String log = "setHeight > thisHeight:" + newHeight + " videoViewHeight:" + videoViewHeight + " getHeight:" + getHeight();
                if (mediaContainer != null)
                    log = log + " videoContainerHeight:" + mediaContainer.getHeight();
                ConsoleLog.d("AdContentView", log);
            }
        }
    }

    public void setMaxHeight(@Nullable Integer maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logWithTag("AdContentView", "onAttachedToWindow");
        attached = true;
        if (layoutListener != null) {
            layoutListener.onViewAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        logWithTag("AdContentView", "onDetachedFromWindow");
        attached = false;
        if (layoutListener != null) {
            // Passes the current sizes so the listener can restore them if the view is attached
            // again.
            layoutListener.onViewDetached(getSaveInstanteStateBundle());
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public Parcelable onSaveInstanceState() {
        logWithTag("AdContentView", "onSaveInstanceState");

        // When restorable is true the saved state is a Bundle that wraps the superclass state, so
        // onRestoreInstanceState must unwrap it.
        if (ViewRestorable.restorable) {
            return getSaveInstanteStateBundle();
        } else {
            return super.onSaveInstanceState();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        logWithTag("AdContentView", "onRestoreInstanceState");
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // Bundle getters return 0 for missing keys, so a bundle saved without a ratio restores
            // a ratio of 0.
            int previousHeight = bundle.getInt(BUNDLE_HEIGHT);
            int previousVideoHeight = bundle.getInt(BUNDLE_VIDEOCONTAINERHEIGHT);
            this.ratio = bundle.getFloat(BUNDLE_RATIO);
            // This is assigned before setHeight, so the width set inside setHeight uses the
            // restored media height.
            mediaContainerOptimalHeight = previousVideoHeight;

            setHeight(previousHeight, previousVideoHeight);

            // Hands the wrapped superclass state to super instead of the Bundle itself.
            state = bundle.getParcelable("instanceState");
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Stores mediaContainerOptimalHeight rather than the measured container height; the ratio is
     * stored only when it is set.
     */
    protected Bundle getSaveInstanteStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt(BUNDLE_HEIGHT, getHeight());
        bundle.putInt(BUNDLE_VIDEOCONTAINERHEIGHT, mediaContainerOptimalHeight);
        if (ratio != null) {
            bundle.putFloat(BUNDLE_RATIO, ratio);
        }
        return bundle;
    }

    public ViewGroup.MarginLayoutParams getMarginLayoutParams() {
        return (ViewGroup.MarginLayoutParams) getLayoutParams();
    }

    public @Nullable
    Float getRatio() {
        return ratio;
    }

    public FrameLayout getMediaContainer() {
        return mediaContainer;
    }

    public void setDisplayImageLayout(DisplayFrameLayout displayImageLayout) {
        this.displayImageLayout = displayImageLayout;
    }

    public DisplayFrameLayout getDisplayImageLayout() {
        return displayImageLayout;
    }

    public int getOptimalHeight() {
        return optimalHeight;
    }

    public int getMediaContainerOptimalHeight() {
        return mediaContainerOptimalHeight;
    }

    /**
     * Only INVISIBLE controls come back, so controls switched off with GONE by configure or
     * showEndScreen stay hidden. All five fields must be non-null here.
     */
    public void showComponents() {
        if (closeButton.getVisibility() == INVISIBLE) closeButton.setVisibility(VISIBLE);
        if (soundButton.getVisibility() == INVISIBLE) soundButton.setVisibility(VISIBLE);
        if (progressBar.getVisibility() == INVISIBLE) progressBar.setVisibility(VISIBLE);
        if (callToActionButton.getVisibility() == INVISIBLE)
            callToActionButton.setVisibility(VISIBLE);
        if (brandLogo.getVisibility() == INVISIBLE)
            brandLogo.setVisibility(VISIBLE);
    }

    /**
     * Uses INVISIBLE, never GONE, so showComponents can tell temporarily hidden controls from
     * switched-off ones.
     */
    public void hideComponents() {
        if (closeButton.getVisibility() != GONE) closeButton.setVisibility(INVISIBLE);
        if (soundButton.getVisibility() != GONE) soundButton.setVisibility(INVISIBLE);
        if (progressBar.getVisibility() != GONE) progressBar.setVisibility(INVISIBLE);
        if (callToActionButton.getVisibility() != GONE)
            callToActionButton.setVisibility(INVISIBLE);
        if (brandLogo.getVisibility() != GONE)
            brandLogo.setVisibility(INVISIBLE);
    }

    /**
     * Drops the listener and media container, recycles the image background and removes this view
     * from its parent.
     */
    public void cleanView() {
        layoutListener = null;
        if (this.displayImageLayout != null) {
            this.displayImageLayout.recycleBackground();
        }
        this.displayImageLayout = null;
        mediaContainer = null;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * When the end-screen call-to-action is tracked, the listener and media content are kept, so
     * the end screen can stay usable. Otherwise both are cleared. Each control is reset either
     * way, so all must be non-null.
     */
    public void resetViews(boolean isEndScreenCTATracked) {
        displaySkipButton(false);
        if (this.displayImageLayout != null) {
            this.displayImageLayout.recycleBackground();
        }
        this.displayImageLayout = null;
        if (!isEndScreenCTATracked) {
            if (layoutListener != null) layoutListener = null;
            if (mediaContainer != null) mediaContainer.removeAllViews();
        }
        closeButton.resetView();
        soundButton.resetView();
        callToActionButton.resetView();
        endScreen.resetView();
        progressBar.resetView();
        brandLogo.resetView(isEndScreenCTATracked);
    }


    public int getOrientation() {
        return getContext().getResources().getConfiguration().orientation;
    }

    protected void logWithTag(String tag, String msg) {
        ConsoleLog.d(tag, getClass().getName() + " " + msg);
    }

    /**
     * Hides the playback controls and fades the end screen in from transparent over
     * EndScreenView.sAnimDuration; older API levels show it without animation.
     */
    public void showEndScreen(int displayMode) {
        endScreen.setStyleMode(displayMode);
        callToActionButton.setVisibility(GONE);
        soundButton.setVisibility(GONE);
        brandLogo.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        endScreen.setVisibility(VISIBLE);

        if (Build.VERSION.SDK_INT > 12) {
            AlphaAnimation fadeAnim = new AlphaAnimation(0, 1);
            fadeAnim.setDuration(EndScreenView.sAnimDuration);
            endScreen.startAnimation(fadeAnim);
        }
    }

    public boolean endScreenIsVisible() {
        return endScreen.getVisibility() == VISIBLE;
    }

    //region getter
    public CloseButtonView getCloseButton() {
        return closeButton;
    }

    public SoundButtonView getSoundButton() {
        return soundButton;
    }

    public TimerMelsadexView getTimer() {
        return timer;
    }

    public EndScreenView getEndScreen() {
        return endScreen;
    }

    public CallToActionButtonView getCallToActionButton() {
        return callToActionButton;
    }

    public CreditsView getCredits() {
        return credits;
    }

    public LabelView getLabel() {
        return label;
    }

    public MelsadexProgressBarView getProgressBar() {
        return progressBar;
    }

    public ImageButton getPlaybutton() {
        return playButton;
    }

    public BrandLogoView getBrandLogo() {
        return brandLogo;
    }

    public String getSizeValues() {
        return AdContentView.class.getSimpleName() + " mOptimalHeight:" + optimalHeight + " mMediaContainerOptimalHeight:" + mediaContainerOptimalHeight
            + " getWidth:" + getWidth() + " getHeight : " + getHeight();
    }

    /**
     * Distance in pixels from the list's top to this view's top, plus the label height when the
     * label is visible.
     */
    int scrollOffset;
    /**
     * Reused for every scroll call to hold the on-screen x and y of this view.
     */
    int[] location = new int[2];

    /**
     * Slides the display image so it scrolls within the ad. For example, width 1080 with
     * imageRatio 1.5 gives an image 1620 tall; with displayedHeight 600 the centre offset is (1620
     * - 600) / 2 = 510, and the image top is moved to -(scrollOffset + 510). A negative centre
     * offset is clamped to 0. The image is moved only once addImage has run, because imageRatio
     * is read here.
     */
    public void scrollVisibleOccured(int mListViewY) {
        getLocationOnScreen(location);
        scrollOffset = location[1] - mListViewY;
        if (label != null && label.getVisibility() == VISIBLE) {
            scrollOffset += label.getHeight();
        }

        if (displayImageLayout != null && imageRatio != null && this.displayedHeight > 0 && Build.VERSION.SDK_INT >= 11) {
            centerOffset = (int) ((this.getWidth() * imageRatio) - this.displayedHeight) / 2;
            if (centerOffset < 0) {
                centerOffset = 0;
            }
            this.displayImageLayout.setTop(-(scrollOffset + centerOffset));
        }
    }

    /**
     * Image height divided by width, set by addImage; for example an 800x1200 bitmap gives 1.5.
     */
    protected Float imageRatio;

    public void addImage(Bitmap bitmap) {
        imageRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
        displayImageLayout.setBackground(bitmap);
    }

    int centerOffset;


    //endregion
}
