/*
 * Drives an in-read ad view that starts collapsed and expands or collapses with an animation, and
 * ties the ad content's lifecycle to the view being attached and detached. setAdContent binds
 * content to the view, and attaching the view calls startListening, which registers a
 * global-layout listener that feeds updateLayout and, if configured, a screen-lock listener.
 * Detaching calls stopListening and then either keeps the state for restoreView or resets the
 * container. The expanded, animating, listening and attached flags are shared by all these paths,
 * and animating stops view-state changes and visibility checks while an animation runs. forceCheck
 * is set by screen-off, state saving and fullscreen, and the next checkVisibilityAndUpdate uses it
 * once.
 */
package tv.melsadex.sdk.adContainer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;

import tv.melsadex.adserver.adData.setting.ContentValues;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.Constants;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.video.ui.views.VideoViewInterface;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;
import tv.melsadex.sdk.adContent.views.BaseInReadTopAdView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.util.ApplicationVisibility;
import tv.melsadex.sdk.util.VisibilityChecker;
import tv.melsadex.utils.MelsadexError;

public class InReadTopAdContainer extends AdContainer implements VideoViewInterface.VideoViewCallback {

    public static final String TAG = InReadTopAdContainer.class.getSimpleName();

    protected AnimatedAdContentView adContentView;

    @Nullable
    private ApplicationVisibility appVisibility;
    private Parcelable savedState;
    /**
     * Created once in the constructor so that the same instance can be both added and removed,
     * because removal only works with the instance that was registered.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private boolean expanded;
    private boolean animating;
    private boolean listening;
    private boolean attached;
    /**
     * Set after events that may leave the reported visibility stale, passed to setVisible by the
     * next checkVisibilityAndUpdate, then cleared; checkVisibility has a parameter of the same
     * name that shadows this field.
     */
    private boolean forceCheck;

    public InReadTopAdContainer(@NonNull Context context, @NonNull AdContainerCallbacks callbacks,
            @NonNull BaseInReadTopAdView adView, @NonNull MelsadexConfiguration configuration) {
        super(context, callbacks, configuration);
        this.display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.adContentView = adView;
        this.adContentView.setCollapsed();
        // Ready from construction, so the first startListening reports availability 1 at once and
        // runs updateLayout without waiting for another signal.
        this.slotReady = true;

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateLayout();
            }
        };
    }

    @Override
    public void setAdContent(@NonNull AdContent adContent) {
        // Resetting first releases the previous content and stops listening, so listening is false
        // again and startListening below can register listeners for the new content.
        if(expanded) {
            resetAdContainer();
        }

        super.setAdContent(adContent);

        // If the view is not attached yet, onViewAttached starts listening later instead.
        if (attached) {
            startListening();
        }

        if (getAdContent() != null) {
            adContentView.configure(getAdContent().getContentData());
            adContentView.setMaxHeight(configuration.maxHeight);
            adContentView.setRatio(getAdContent().getContentData().getMediaFile());
            getAdContent().setVisible(true);
        }

        setAdContentView();
        adContentView.setLayoutListener(this, true);
        setVisible(true, false);
    }

    @Override
    public String getContainerName() {
        return "inReadTop";
    }

    @Override
    public void startListening() {
        // Both setAdContent and onViewAttached call this, so the guard stops the layout listener
        // and the screen receiver from being registered twice.
        if(!listening) {
            callbacks.onSlotAvailability(0);

            ConsoleLog.d(TAG, "setContainerListener #" + adContentId);

            if (configuration.screenLockingReceiver) {
                this.appVisibility = new ApplicationVisibility(context, new ApplicationVisibility.VisibilityListener() {
                    @Override
                    public void onUserPresent() {
                        checkVisibilityAndUpdate();
                    }

                    @Override
                    public void onScreenOff() {
                        if (getAdContent() != null) {
                            getAdContent().onAdHidden();
                            // The ad is reported hidden when the screen turns off, and forceCheck
                            // makes the visibility check after the user returns call setVisible
                            // with a forced update.
                            forceCheck = true;
                        }
                    }
                });
            }

            ViewTreeObserver viewTreeObserver = adContentView.getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws IllegalStateException when a
            // listener is added to it, so registration is skipped in that case.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
            }

            listening = true;

            if(slotReady) {
                callbacks.onSlotAvailability(1);
                updateLayout();
            }

        }
    }

    protected void stopListening() {
        if(listening) {
            ConsoleLog.d(TAG, "removeViewListener");
            adContentView.removeTouchListener();

            if (appVisibility != null) {
                appVisibility.unregister();
            }

            ViewTreeObserver viewTreeObserver = adContentView.getViewTreeObserver();
            // API 16 added removeOnGlobalLayoutListener, and older versions only have
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= 16) {
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
            } else {
                viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
            }

            listening = false;
        }
    }

    @Override
    public void closeAd() {
        // Set before the collapse starts so that applyViewState, updateLayout and the visibility
        // checks leave the view alone until onAnimationEnd clears it.
        animating = true;

        adContentView.collapse(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getAdContent() != null) {
                    getAdContent().notifyWillCollapse();
                }

                if (appVisibility != null) {
                    appVisibility.unregister();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                expanded = false;
                animating = false;

                if (getAdContent() != null) {
                    getAdContent().onContainerClosed();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    protected void applyViewState() {
        // Skipped while animating so that setting the size or state does not fight a running
        // expand or collapse animation.
        if (!animating) {
            if (expanded) {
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
        if (!expanded) {
            ConsoleLog.d(TAG, "showAdContainer");

            adContentView.expand(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (getAdContent() != null) {
                        getAdContent().notifyWillExpand();
                    }
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flags are cleared before applyViewState, because applyViewState and
                    // checkVisibilityAndUpdate do nothing while animating is true.
                    expanded = true;
                    animating = false;

                    applyViewState();
                    checkVisibilityAndUpdate();
                    adContentView.setControlVisibility(View.VISIBLE);

                    if (getAdContent() != null) {
                        getAdContent().notifyDidExpand();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void setAdContentView() {
        if (adContentView != null) {
            ConsoleLog.d(TAG, "setView");
            if (!adContentView.isAttached()) {
                ConsoleLog.i(TAG, "View is not attached");
            }

            if (getAdContent() != null) {
                getAdContent().setView(adContentView);
            }

            applyViewState();
            checkVisibilityAndUpdate();

            if(expanded) {
                adContentView.setControlVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void resetAdContainer() {
        // Listeners are removed first so that layout callbacks cannot run updateLayout on a view
        // that is being reset.
        stopListening();

        adContentView.resetViews(false);
        adContentView.setCollapsed();

        if (getAdContent() != null) {
            getAdContent().stopCountdown();
            releaseAdContent();
        }

        expanded = false;
        animating = false;

        if (appVisibility != null) {
            appVisibility.unregister();
        }
    }

    @Override
    public void restoreView(ViewGroup adPlaceHolderView) {
        // Only a view that was detached is restored, and only when persistentView kept the content
        // through onViewDetached; savedState is the bundle from that detach.
        if (!adContentView.isAttached() && configuration.persistentView) {
            ConsoleLog.d(TAG, "externalViewRestore");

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
                adContentView.setMaxHeight(configuration.maxHeight);
                adContentView.setControlVisibility(View.VISIBLE);
            }
        }
    }

    public void updateLayout() {
        // A collapsed view whose size is valid is left alone, and a forced collapse takes
        // precedence over the expanded flag.
        if (expanded || !adContentView.isSizeValid()) {

            adContentView.onLayoutChange();

            if (adContentView.forcedCollapse) {
                adContentView.setCollapsed();
            } else if (!animating && getAdContent() != null) {
                // Only the expanded state rechecks visibility; the collapsed state just reapplies
                // the collapsed layout.
                if (expanded) {
                    adContentView.setExpanded();
                    checkVisibilityAndUpdate();
                } else {
                    adContentView.setCollapsed();
                }
            }
        }
    }

    @Override
    public void onAdClosed() {
        // no-op
    }

    @Override
    public void onAdPaused() {
        // no-op
    }

    @Override
    public void onAdShown() {
        // no-op
    }

    @Override
    public void onAdResumed() {
        // no-op
    }

    @Override
    public void onError(MelsadexError error) {

        // NoSlotAvailable becomes slot availability -1 even with no content, while other errors
        // are forwarded only when content is set.
        if (error.equals(MelsadexError.NoSlotAvailable)) {
            callbacks.onSlotAvailability(-1);
        } else if (getAdContent() != null) {
            callbacks.onContainerError(error);
        }
    }


    @Override
    public void onViewAttached(View view) {
        attached = true;
        startListening();
    }

    @Override
    public void onViewDetached(@Nullable Bundle bundle) {
        attached = false;
        savedState = bundle;
        stopListening();

        if (getAdContent() != null) {
            getAdContent().onAdHidden();
        }

        // Without content, with closing allowed, or during an animation, only the screen receiver
        // is dropped; otherwise persistentView keeps content and state for restoreView, and
        // without it the content is closed and the container reset.
        if (getAdContent() == null || getAdContent().isCloseAllowed() || animating) {
            if (appVisibility != null) {
                appVisibility.unregister();
            }
        } else {
            if (configuration.persistentView) {
                ConsoleLog.d(TAG, "persisentDetached");
                animating = false;

                if (appVisibility != null) {
                    appVisibility.unregister();
                }
            } else {
                getAdContent().onContainerClosed();
                resetAdContainer();
            }
        }

    }

    @Override
    public void onViewReady() {
        ConsoleLog.d(TAG, "viewReady");
        if (getAdContent() != null && slotReady) {
            getAdContent().setVisible(true);
        }
    }

    @Override
    public void onSaveState() {
        ConsoleLog.d(TAG, "onSaveInstanceState");
        notifyStateSaved();
        // The next visibility check after the state is saved forces an update.
        forceCheck = true;
    }

    @Override
    public void onPlayerChange(boolean surfaceAvailable) {
        ConsoleLog.d(TAG, "onPlayerChange surfaceAvailable: " + surfaceAvailable);
        // Losing the surface only clears the inherited flag; getting it back triggers a visibility
        // recheck instead.
        if (!surfaceAvailable) {
            this.surfaceAvailable = false;
        } else {
            checkVisibilityAndUpdate();
        }
    }

    @Override
    public boolean isAdVisible() {
        return checkVisibility(0, false);
    }

    /**
     * A forced check estimates adHeight and tests the full collapsed area against the content
     * threshold or the default; a normal check returns false without content data, values or media
     * container, or while animating, and otherwise picks the collapsed or expanded test.
     */
    public boolean checkVisibility(int tolerance, boolean forceCheck) {

        boolean isViewVisible;

        if (forceCheck) {
            // With no content and no known height, the height comes from the width: if
            // DEFAULT_RATIO is 16/9, a width of 1600 gives 900. With content but no media file,
            // the previous adHeight is kept.
            if (adHeight == 0 && getAdContent() == null) {
                // 16:9 ratio
                adHeight = (int) (adContentView.getWidth() / Constants.DEFAULT_RATIO);
            } else if (getAdContent() != null && getAdContent().getContentData() != null && getAdContent().getContentData().getMediaFile() != null) {
                adHeight = adContentView.getOptimalHeight();
            }

            int threshold = ContentValues.DEFAULT_THRESHOLD;
            if (getAdContent() != null && getAdContent().getContentData() != null && getAdContent().getContentData().getContentValues() != null) {
                threshold = getAdContent().getContentData().getContentValues().getThreshold();
            }

            isViewVisible = VisibilityChecker.isVisibleCollapsedFull(display, adContentView, threshold, tolerance, adHeight, adHeight);
        } else {
            if (getAdContent() == null || getAdContent().getContentData() == null || getAdContent().getContentData().getContentValues() == null || adContentView.getMediaContainer() == null || animating) {
                isViewVisible = false;
            } else if (!expanded) {
                isViewVisible = VisibilityChecker.isVisibleCollapsedWithOffset(display, adContentView, getAdContent().getContentData().getContentValues().getThreshold(), tolerance);
            } else {
                isViewVisible = VisibilityChecker.isVisibleBasicWithOffset(adContentView, getAdContent().getContentData().getContentValues().getThreshold(), tolerance);
            }
        }

        return isViewVisible;
    }

    @Override
    public void openFullscreen() {

        Intent intent = new Intent(context, FullscreenActivity.class);
        // The id lets the activity find this content, and FLAG_ACTIVITY_NEW_TASK is needed when
        // the context is not an Activity.
        intent.putExtra("adcontent_id", adContentId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // The next visibility check, after returning from fullscreen, forces an update.
        forceCheck = true;
    }

    @Override
    public void logVisibilityCheck() {
        ConsoleLog.d(TAG, "shouldCheckVisibility");
    }

    /**
     * Runs only with content, outside animations, and while closing is not allowed; visibility
     * itself always uses the normal check, and only the setVisible call carries forceCheck, which
     * is then cleared.
     */
    protected void checkVisibilityAndUpdate() {
        if (adContentView != null && getAdContent() != null && !animating && !getAdContent().isCloseAllowed()) {
            boolean visible = isAdVisible();
            setVisible(visible, forceCheck);
            if(forceCheck){
                forceCheck = false;
            }
        }
    }

}
