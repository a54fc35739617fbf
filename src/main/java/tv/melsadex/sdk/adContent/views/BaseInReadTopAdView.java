/*
 * Lets an animated ad view be declared in an XML layout. The constructors read a pid, an autoload
 * flag, a top view id and a max height from attributes, and onFinishInflate builds the child
 * hierarchy. On attach to a window it resolves a top view among its ancestors, and that view then
 * replaces any view passed to updateSize. Given a pid and an Activity context, it then creates a
 * MelsadexAd through the subclass factory and loads it if autoload is on. The control methods
 * forward to that ad and do nothing while none exists; detaching resets it.
 */
package tv.melsadex.sdk.adContent.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import tv.melsadex.adserver.adData.AdContentData;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.sdk.R;
import tv.melsadex.sdk.adContainer.layout.touch.TouchController;
import tv.melsadex.sdk.adContainer.layout.touch.TouchEventListener;
import tv.melsadex.sdk.adContent.video.ui.views.ViewRestorable;
import tv.melsadex.sdk.publisher.PublicInterface;
import tv.melsadex.sdk.publisher.MelsadexAd;
import tv.melsadex.utils.MelsadexRes;

public abstract class BaseInReadTopAdView extends AnimatedAdContentView implements PublicInterface {

    private static final String TAG = BaseInReadTopAdView.class.getSimpleName();
    /**
     * Default topView resource id, meaning that no top view was given.
     */
    public static final int ATTR_DEFAULT_TOPVIEW = -1;
    /**
     * Created by the first setTouchListener call and reused by later calls.
     */
    protected TouchController touchController;
    @Nullable
    protected MelsadexAd melsadexAd;
    /**
     * Pixels from the melsadex_maxHeight attribute, or 0 when it is absent.
     */
    protected int maxHeight;

    /**
     * Resource id from the melsadex_topView attribute, or ATTR_DEFAULT_TOPVIEW when none was
     * given. It is resolved into topView on each attach.
     */
    private int topViewId;
    private View topView;
    /**
     * Defaults to true when the attribute is absent.
     */
    private boolean autoLoad;
    @Nullable
    private String pid;

    public BaseInReadTopAdView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public BaseInReadTopAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public BaseInReadTopAdView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    /**
     * Called by every constructor after super. Views made in code pass null attrs, so every value
     * falls back to its default. The TypedArray must be recycled once read.
     */
    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.melsadex_LiteAdContentVideoView, defStyleAttr, 0);
        pid = a.getString(R.styleable.melsadex_LiteAdContentVideoView_melsadex_pid);
        autoLoad = a.getBoolean(R.styleable.melsadex_LiteAdContentVideoView_melsadex_autoload, true);
        topViewId = a.getResourceId(R.styleable.melsadex_LiteAdContentVideoView_melsadex_topView, ATTR_DEFAULT_TOPVIEW);
        maxHeight = a.getDimensionPixelSize(R.styleable.melsadex_LiteAdContentVideoView_melsadex_maxHeight, 0);
        a.recycle();
        // This is a static field, so the change applies to every user of ViewRestorable, not only
        // this view.
        ViewRestorable.restorable = false;
        // The collapsed state keeps this view VISIBLE at the 1 px height, instead of the parent's
        // INVISIBLE.
        collapsedVisibility = View.VISIBLE;
        scale = 1.8;

    }

    @Override
    public void configure(AdContentData ad) {
        super.configure(ad);

        // Raises both durations to at least 500 ms after the parent has read them: an ad that
        // gives 0.2 s ends at 500, and the parent's 1 ms expand default also becomes 500. The
        // fields are set directly because the parent's setters are private.
        if (expandDuration < 500) {
            expandDuration = 500;
        }

        if (collapseDuration < 500) {
            collapseDuration = 500;
        }
    }

    @Nullable
    public MelsadexAd getMelsadexAd() {
        return melsadexAd;
    }

    public void setMelsadexAd(@Nullable MelsadexAd melsadexAd) {
        this.melsadexAd = melsadexAd;
    }

    @Nullable
    public String getPid() {
        return pid;
    }

    public void setPid(@Nullable String pid) {
        this.pid = pid;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    @Override
    public void load() {
        // An existing ad is reloaded. Otherwise an ad is created only from a non-empty pid and an
        // Activity context, and the warning names the failed condition, with the context check
        // taking precedence.
        if (melsadexAd != null) {
            melsadexAd.load();
        } else if (!TextUtils.isEmpty(pid) && getContext() instanceof Activity) {
            melsadexAd = createMelsadexAd((Activity) getContext(), pid, this);
            melsadexAd.load();
        } else {
            if (getContext() instanceof Activity) {
                ConsoleLog.w(TAG, "Unable to load the ad, no pid supplied.");
            } else {
                ConsoleLog.w(TAG, "Unable to instantiate MelsadexVideo, context is not an Activity");
            }
        }
    }

    protected abstract MelsadexAd createMelsadexAd(Activity activity, String pid, BaseInReadTopAdView adContentView);

    /**
     * reset, clean and the pause, resume and state queries forward to the ad. They do nothing, or
     * return false, until an ad exists.
     */
    @Override
    public void reset() {
        if (melsadexAd != null) {
            melsadexAd.reset();
        }
    }

    @Override
    public void clean() {
        if (melsadexAd != null) {
            melsadexAd.clean();
        }
    }

    /**
     * Request the pause of the ad, if there is one.
     */
    @Override
    public void requestPause() {
        if (melsadexAd != null) {
            melsadexAd.requestPause();
        }
    }

    /**
     * Request the resume of the ad, if there is one.
     */
    @Override
    public void requestResume() {
        if (melsadexAd != null) {
            melsadexAd.requestResume();
        }
    }

    /**
     * Check if the MelsadexAd is loading.
     *
     * @return true if the MelsadexAd is currently loading, false otherwise.
     */
    @Override
    public boolean isLoading() {
        return melsadexAd != null && melsadexAd.isLoading();
    }

    /**
     * Check if the MelsadexAd is loaded.
     *
     * @return true if it is loaded, false otherwise.
     */
    @Override
    public boolean isLoaded() {
        return melsadexAd != null && melsadexAd.isLoaded();
    }

    @Override
    public boolean isSoundEnable() {
        return melsadexAd != null && melsadexAd.isSoundEnable();
    }

    @Override
    public void setViewHierarchy() {

        // Unlike the parent, this starts GONE and takes no layout space, rather than using
        // collapsedVisibility.
        setVisibility(View.GONE);
        setKeepScreenOn(true);

        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(MelsadexRes.getResId(getContext(), "layout", "melsadex_ad_view"), this);
        // When inflation returns null, viewHierarchySet stays false.
        if (view != null) {
            mediaContainer = (FrameLayout) view
                    .findViewById(MelsadexRes.getResId(getContext(), "id",
                            "melsadex_VideoContainerFrameLayout"));
            setControlViews(view);

            requestLayout();
            viewHierarchySet = true;
        }
    }

    @Override
    public void updateSize(@Nullable View view) {
        // The argument is ignored: sizes are computed against topView, which is null until
        // onAttachedToWindow resolves it.
        super.updateSize(topView);
    }

    @Override
    public void setTouchListener(ViewGroup entireLayout, TouchEventListener touchEventListener) {
        // A second call only swaps the listener; the controller keeps the layout it was first
        // built with.
        if (touchController != null) {
            touchController.setListener(touchEventListener);
            return;
        }

        touchController = new TouchController(entireLayout, touchEventListener);
    }

    @Override
    public void removeTouchListener() {
        if (touchController != null) {
            touchController.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only views inflated from XML reach this, so views made in code must call
        // setViewHierarchy themselves.
        setViewHierarchy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Without a parent, no top view is resolved and no ad is created.
        if (getParent() == null) {
            ConsoleLog.e(TAG, "No parent View, aborting MelsadexVideo construction");
            return;
        }

        topView = null;

        // Walk up the parents until the view with the given top view id is found
        if (topViewId != ATTR_DEFAULT_TOPVIEW) {
            ViewParent parent = getParent();
            while (parent != null && parent instanceof View
                    && ((View) parent).getId() != topViewId) {
                parent = parent.getParent();
            }
            if (parent != null && parent instanceof View) {
                topView = (View) parent;
            } else {
                ConsoleLog.w(TAG, "Unable to find topView");
            }
        }

        // With no top view id, or none found, the direct parent serves as the top view.
        if (topView == null) {
            topView = (View) getParent();
        }

        if (!TextUtils.isEmpty(pid)) {
            if (getContext() instanceof Activity) {
                ConsoleLog.i(TAG, "Instantiate MelsadexVideo");
                // Each attach with a pid cleans any previous ad and creates a new one, so
                // reattaching replaces the ad rather than reusing it.
                clean();
                melsadexAd = createMelsadexAd((Activity) getContext(), pid, this);
                if (autoLoad) {
                    ConsoleLog.i(TAG, "Autoloading MelsadexVideo");
                    if (melsadexAd != null) {
                        melsadexAd.load();
                    }
                }
            } else {
                ConsoleLog.e(TAG, "Unable to instantiate MelsadexVideo, context is not an Activity");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (melsadexAd != null) {
            // The ad is reset but kept; the next attach cleans and replaces it when a pid is set.
            melsadexAd.reset();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The layout listener is told before this view's state is saved.
        if (layoutListener != null) {
            layoutListener.onSaveState();
        }

        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }
}
