/*
 * A WebView that plays a VPAID ad inside a container HTML page and passes the page's events to
 * player listeners. The expected order is as follows. The four-argument constructor supplies the
 * media file, ad parameters and main-thread handler, and init() configures the WebView. preLoad()
 * loads the container page, whose finished load calls loadVpaid, and the page answers through
 * vpaidLoaded(). initAdIfReady() sends initAd once both vpaidLoaded and attach() have happened.
 * startAdIfReady() sends startAd once both start() and the AdLoaded event have happened.
 * Native-to-page commands go through evaluateJs on the handler. Page-to-native calls arrive on a
 * WebView bridge thread, so listener callbacks are posted back to the handler.
 */
package tv.melsadex.sdk.adContent.video.ui.player.vpaidPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.melsadex.adserver.adData.MediaFile;
import tv.melsadex.logger.ConsoleLog;
import tv.melsadex.network.NetworkClient;
import tv.melsadex.sdk.adContent.video.ui.player.MelsadexVideoPlayer;
import tv.melsadex.sdk.adContent.video.ui.player.MelsadexVideoPlayerListener;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.util.ViewUtils;
import tv.melsadex.utils.MelsadexRes;

/**
 * Acts as its own touch listener while not fullscreen, and as the object exposed to page
 * JavaScript.
 */
public class VPAIDPlayer extends WebView implements View.OnTouchListener, MelsadexVideoPlayer {

    public static final String LOG_TAG = "VPAIDPlayer";
    /**
     * Scripts run in the container page through evaluateJs; they call the page's global vpaidAd
     * object or replayAd function.
     */
    public static final String JS_MUTE_AD = "vpaidAd.setAdVolume(0);";
    public static final String JS_UNMUTE_AD = "vpaidAd.setAdVolume(1);";
    public static final String JS_PAUSE_AD = "vpaidAd.pauseAd();";
    public static final String JS_RESUME_AD = "vpaidAd.resumeAd();";
    public static final String JS_REPLAY_AD = "replayAd();";
    /**
     * Default display ratio, about 1.778, which onMeasure enforces.
     */
    public static final float VPAID_RATIO = 16f / 9f;


    /**
     * Null after release(). The copy-on-write list lets posted runnables iterate while listeners
     * are added or removed from another thread.
     */
    @Nullable
    protected CopyOnWriteArrayList<MelsadexVideoPlayerListener> listeners;
    /**
     * Main-looper handler, created only by the four-argument constructor; evaluateJs and every
     * listener notification depend on it.
     */
    protected Handler handler;
    /**
     * The child of container found by resource name; this view is added to it and taps are
     * hit-tested against it.
     */
    protected ViewGroup videoContainer;
    protected ViewGroup container;

    protected MediaFile mediaFile;
    protected String adParameters;
    /**
     * Ratio used by onMeasure; videoRatio comes from the media file and is pushed to the container
     * instead.
     */
    protected float ratio = VPAID_RATIO;
    protected float videoRatio;
    /**
     * Ad duration in seconds as last reported by AdDurationChange; elapsedTime is the last
     * reported progress in milliseconds.
     */
    protected long adDuration = 0;
    protected long elapsedTime = 0;

    protected boolean autoPlay = false;
    protected boolean attached = false;
    protected boolean hasError = false;
    protected boolean adInitialized = false;
    /**
     * vpaidLoaded and attached together gate initAd, and adInitialized makes it run once.
     * startRequested and adLoaded together gate startAd.
     */
    protected boolean vpaidLoaded = false;
    protected boolean adLoaded = false;
    protected boolean startRequested = false;
    protected boolean playing = false;
    protected boolean adEnded = false;
    /**
     * Starts true, so the first startAdIfReady mutes the ad unless unMute or setSoundVolume ran
     * before it.
     */
    protected boolean muted = true;

    private float touchStartX;
    private float touchStartY;
    private boolean tapPending = false;

    /**
     * Last volume reported by AdLoaded or AdVolumeChange; null until one of them carries a
     * readable volume.
     */
    private Double adVolume;

    /**
     * Used while fullscreen: only move events are consumed, so drags do not reach the WebView and
     * taps produce no listener notifications.
     */
    View.OnTouchListener fullscreenTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            return (ev.getAction() == MotionEvent.ACTION_MOVE);
        } // onTouch()

    };

    /**
     * Shrinks one side so the view matches ratio. For example, with ratio 1.778 and 1000x1000
     * measured, measuredRatio is 1 and diff is 0.778, so height becomes 562. With 1000x400
     * measured, measuredRatio is 2.5 and diff is -0.289, so width becomes 711.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio != 0) {
            int measureWidth = this.getMeasuredWidth();
            int measureHeight = this.getMeasuredHeight();

            // measured ratio
            float measuredRatio = (float) measureWidth / measureHeight;

            // A zero measured height gives an infinite or NaN ratio; either way the else branch
            // runs and the width becomes 0.
            float diff = (ratio / measuredRatio) - 1;

            // Within 1% of the target ratio, the first measurement is kept.
            if (!(Math.abs(diff) <= .01f)) {
                if (diff > 0) {
                    measureHeight = (int) (measureWidth / ratio);

                } else {
                    measureWidth = (int) (measureHeight * ratio);
                }
                // Measuring again with EXACTLY specs makes the corrected size the final measured
                // size.
                super.onMeasure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * Separates taps from drags. DOWN records the position, MOVE beyond the slop cancels the tap,
     * and UP with a tap still pending notifies listeners. Returning true marks the event as
     * handled, so the WebView's own touch handling does not receive it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                tapPending = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (tapPending) {
                    // Raw screen coordinates are checked against videoContainer. Listeners receive
                    // onPlayerTouch(false) for a tap inside it and onPlayerTouch(true) for a tap
                    // outside it.
                    if (!isReleased() && listeners != null) {
                        // tap inside the video container or on the background around it
                        if(ViewUtils.isPointInView(event.getRawX(), event.getRawY(), videoContainer)) {
                            ConsoleLog.d(LOG_TAG, "vpaidVideoPlayerDidTouch");
                            for (MelsadexVideoPlayerListener listener : listeners) {
                                listener.onPlayerTouch(false);
                            }
                        } else {
                            ConsoleLog.d(LOG_TAG, "vpaidVideoPlayerDidTouchBackground");
                            for (MelsadexVideoPlayerListener listener : listeners) {
                                listener.onPlayerTouch(true);
                            }
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tapPending) {
                    // A movement of more than 10 pixels on either axis turns the gesture into a
                    // drag.
                    if (Math.abs(touchStartX - event.getX()) > 10
                            || Math.abs(touchStartY - event.getY()) > 10) {
                        tapPending = false;
                    }
                }
                break;
            default:
                break;
        }

        // Unconsumed events, such as UP after a drag, go on to the WebView.
        return false;
    }

    public VPAIDPlayer(Context context) {
        super(context);
    }

    public VPAIDPlayer(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public VPAIDPlayer(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * Registers the first listener, sets the accessibility description from a string resource
     * looked up by name, and creates the handler on the main looper. The other constructors leave
     * mediaFile, listeners and handler unset.
     */
    public VPAIDPlayer(Context context, @NonNull MediaFile mediaFile, @Nullable String adParameters, MelsadexVideoPlayerListener playerListener) {
        super(context);
        this.mediaFile = mediaFile;
        this.adParameters = adParameters;
        this.listeners = new CopyOnWriteArrayList<>();
        this.listeners.add(playerListener);
        this.setContentDescription(context.getString(MelsadexRes.getResId(context, "string", "melsadex_playerdescription")));
        handler = new Handler(context.getMainLooper());
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init() {
        ConsoleLog.d(LOG_TAG, "init");
        attached = false;
        vpaidLoaded = false;
        hasError = false;
        getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 19 && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // Exposes the @JavascriptInterface methods below to the page as nativeInterface.
        addJavascriptInterface(this, "nativeInterface");
        this.setOnTouchListener(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // A main-frame load error sets hasError and posts a VPAIDException to every listener.
        // onPageFinished continues the VPAID flow only when no such error occurred, since it also
        // fires after a failed load.
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources inside the page do not stop the ad.
                if (!request.isForMainFrame()) {
                    return;
                }
                ConsoleLog.w(LOG_TAG, "onReceivedError");
                hasError = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners != null)
                            for (MelsadexVideoPlayerListener playerListener : listeners) {
                                playerListener.onPlayerError(new VPAIDException(error.toString()));
                            } // for : listeners
                    } // run()
                }); // post
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!hasError) {
                    onPageLoaded();
                }
            }
        });

    } // init()

    @Override
    public void attach(Context context, ViewGroup container) {
        ConsoleLog.d(LOG_TAG, "attach");
        this.container = container;
        if (this.container == null) {
            new NullPointerException("Trying to attach a null view, aborting now").printStackTrace();
            return;
        }
        videoContainer = (ViewGroup)this.container.findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_VideoContainerFrameLayout"));
        // A view may have only one parent; adding it while it still has one would throw.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (videoContainer != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            videoContainer.addView(this, lp);
        }

        if (videoContainer != null) {
            videoContainer.requestLayout();
        }

        // Computed once from the media file: 640x360 gives 1.778. A zero height leaves it 0, and
        // the container is not updated.
        if (videoRatio == 0 && mediaFile != null && mediaFile.height != 0) {
            videoRatio = (float) mediaFile.width / mediaFile.height;
        } // if : not video ratio

        if (videoRatio != 0) {
            updateVideoRatio();
        } // if : videoRatio != 0

        // autoPlay is only logged here; playback still waits for start().
        if (autoPlay) {
            ConsoleLog.d(LOG_TAG, "AutoPlay after attach called");
        } // if : autoPlay

        attached = true;
        initAdIfReady();

    } // attach()

    public void updateVideoRatio() {
        // Only an AdContentView container receives the ratio; this view's own ratio field is not
        // changed.
        if (container instanceof AdContentView) {
            ((AdContentView) container).setRatio(videoRatio);
        } // if : adContentView container
    } // updateVideoRatio()

    public void onVideoSizeChanged(int width, int height, int rotation, float v) {

    } // onVideoSizeChanged()

    @Override
    public void preLoad() {
        if (this.mediaFile == null) {
            ConsoleLog.w(LOG_TAG, "preLoad error: media file null");
            return;
        }
        ConsoleLog.d(LOG_TAG, "preLoad");
        loadUrl(NetworkClient.backendUrl("https://cdn.adsdk.example/media/sdk/1.0.3/vpaidcontainer.html"));
    } // preLoad()

    @Override
    public void start() {
        ConsoleLog.d(LOG_TAG, "start");

        if (startRequested && adLoaded) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    evaluateJs(JS_RESUME_AD);
                }
            }, 500);
        }

        else {
            startRequested = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAdIfReady();
                }
            }, 700);
        }

    } // start()

    @Override
    public void pause() {
        ConsoleLog.d(LOG_TAG, "pause");
        evaluateJs(JS_PAUSE_AD);
        playing = false;
    } // pause()

    @Override
    public void restart() {
        // Only acts after AdVideoComplete or AdStopped. adEnded is never cleared, so each later
        // call replays again.
        if (adEnded) {
            ConsoleLog.d(LOG_TAG, "restart");
            evaluateJs(JS_REPLAY_AD);
            playing = true;
        }
    } // restart()

    @Override
    public void rewind() {
    } // rewind

    @Override
    public void mute() {
        mute(0);

    } // mute()

    /**
     * fadeDuration is only logged; the volume drops to 0 at once.
     */
    public void mute(int fadeDuration) {
        ConsoleLog.d(LOG_TAG, "mute: " + fadeDuration);
        evaluateJs(JS_MUTE_AD);
        this.muted = true;
    } // mute()

    @Override
    public void unMute(int fadeDuration) {
        ConsoleLog.d(LOG_TAG, "unMute");
        muted = false;
        evaluateJs(JS_UNMUTE_AD);
    } // unMute()

    @Override
    public void setSoundVolume(float v) {
        if (v > 0) {
            unMute(0);
        } else {
            mute();
        }
    } // setSoundVolume()

    /**
     * Derived from the muted flag rather than adVolume, so it returns only 0 or 1.
     */
    public float getSoundVolume() {
        return muted ? 0.0f : 1.0f;
    } // getSoundVolume

    @Override
    public void release() {
        listeners = null;
        loadUrl("about:blank");
    } // release()

    @Override
    public boolean isReleased() {
        return false;
    } // isReleased()

    @Override
    public boolean isPlaying() {
        return playing;
    } // isPlaying()

    @Override
    public boolean isAutoPlay() {
        return false;
    } // isAutoPlay()

    @Override
    public boolean isMuted() {
        return muted;
    } // isMuted()

    public boolean isFullscreen() {
        return false;
    }

    @Override
    public long getDuration() { //Return res in millisecond
        return adDuration*1000;
    } // getDuration()

    @Override
    public void setAutoStart(boolean autoStart) {
    } // setAutoStart()

    @Override
    public float getRatio() {
        return this.ratio;
    } // getRatio

    @Override
    public void onGoInFullscreen() {
        this.setOnTouchListener(fullscreenTouchListener);
    } // onGoInFullscreen

    @Override
    public void onComeBackFromFullscreen() {
        this.setOnTouchListener(this);
    } // onComeBackFromFullscreen()


    @Override
    public void addPlayerListener(MelsadexVideoPlayerListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        listeners.add(listener);
    } // addPlayerListener(MelsadexVideoPlayerListener listener)

    @Override
    public void removePlayerListener(MelsadexVideoPlayerListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public Bitmap getCurrentFrame() {
        return null;
    }


    /**
     * JSONObject.quote turns the URI into a double-quoted, escaped JavaScript string literal.
     * Requires a non-null mediaFile.
     */
    public void onPageLoaded() {
        ConsoleLog.d(LOG_TAG, "onPageLoaded");
        evaluateJs("loadVpaid(" + JSONObject.quote(mediaFile.getMediaFileURI().toString()) + ");");
    }

    @JavascriptInterface
    public void vpaidLoaded() {
        ConsoleLog.d(LOG_TAG, "vpaidLoaded");
        vpaidLoaded = true;
        if (listeners != null) {
            for(final MelsadexVideoPlayerListener listener : listeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlayerPrepared();
                    }
                });
            }
        }
        initAdIfReady();
    }

    @JavascriptInterface
    public void loadError(String data) {
        ConsoleLog.d(LOG_TAG, "error: " + data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners != null) {
                    for (MelsadexVideoPlayerListener playerListener : listeners) {
                        playerListener.onPlayerError(new VPAIDException(data));
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void handleVpaidEvent(String data) {
        final String type;
        try {
            JSONObject jsonObj = new JSONObject(data);
            type = jsonObj.getString("type");
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        switch (type) {
            // Whichever of start() and this event comes second triggers startAd.
            case "AdLoaded": {
                adLoaded = true;
                // A missing or unreadable volume keeps the previous adVolume.
                Double adVolume = parseAdVolume(data);
                if(adVolume != null) {
                    this.adVolume = adVolume;
                }
                startAdIfReady();
                break;
            }

            case "AdImpression":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners != null) {
                            for (MelsadexVideoPlayerListener listener : listeners) {
                                listener.onImpression();
                            }
                        }
                    }
                });
                break;

            case "AdVideoFirstQuartile":
                // The null check is repeated inside the runnable because release() may run before
                // it executes.
                if (listeners != null && listeners.size() > 0 && listeners.get(0) != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners == null) return;
                            listeners.get(0).onFirstQuartile();
                        }
                    });
                }
                break;

            case "AdVideoMidpoint":
                if (listeners != null && listeners.size() > 0 && listeners.get(0) != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners == null) return;
                            listeners.get(0).onMidpoint();
                        }
                    });

                }
                break;

            case "AdVideoThirdQuartile":
                if (listeners != null && listeners.size() > 0 && listeners.get(0) != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners == null) return;
                            listeners.get(0).onThirdQuartile();
                        }
                    });
                }
                break;

            case "AdStarted":
                playing = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners != null) {
                            for (MelsadexVideoPlayerListener listener : listeners) {
                                listener.onPlayerStarted();
                            }
                        }
                    }
                });
                break;

            // Either end event enables restart().
            case "AdVideoComplete":
            case "AdStopped":
                this.adEnded = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners != null) {
                            for (MelsadexVideoPlayerListener listener : listeners) {
                                listener.onPlayerComplete();
                            }
                        }
                    }
                });
                break;

            case "AdPaused":
                if (listeners != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners == null) return;
                            for (MelsadexVideoPlayerListener listener : listeners) {
                                listener.onPlayerPaused();
                            }
                        }
                    });
                }
                playing = false;
                break;

            // startAdIfReady already sets playing, so only a transition from paused counts as a
            // resume.
            case "AdPlaying":
                if (!playing) {
                    playing = true;
                    if (listeners != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listeners == null) return;
                                for (MelsadexVideoPlayerListener listener : listeners) {
                                    listener.onPlayerResumed();
                                }
                            }
                        });
                    }
                }
                break;

            // Both values are in seconds. For example, adDuration 30 and adRemainingTime 18 give
            // elapsed 12000 ms. Progress is sent only when that value changes. If adRemainingTime
            // is missing, the duration is still stored but no progress is sent.
            case "AdDurationChange":
                Long adDuration = null, adRemainingTime = null;
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    adDuration = dataObj.getLong("adDuration");
                    adRemainingTime = dataObj.getLong("adRemainingTime");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (adDuration != null) {
                    this.adDuration = adDuration;
                }

                if (listeners != null && listeners.size() > 0 && listeners.get(0) != null && adDuration != null && adRemainingTime != null && (adDuration - adRemainingTime)*1000 != elapsedTime) {
                    elapsedTime = (adDuration - adRemainingTime)*1000;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners == null) return;
                            // Reads the field when the runnable runs, so a newer value may already
                            // have replaced the one computed above.
                            listeners.get(0).onPlayerProgress(elapsedTime);
                        }
                    });
                }
                break;

            // muted follows the volume: 0 or below counts as muted. Listeners get the event type
            // only once some volume is known.
            case "AdVolumeChange":
                Double updatedVolume = parseAdVolume(data);
                if(updatedVolume != null) {
                    adVolume = updatedVolume;
                }
                if(adVolume != null) {
                    muted = adVolume <= 0.0;
                    if (listeners != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listeners == null) return;
                                for (MelsadexVideoPlayerListener listener : listeners) {
                                    listener.onVpaidEvent(type, new String[0]);
                                }
                            }
                        });
                    }
                }

                break;

            // These event types produce no action.
            case "AdError":
            case "AdLog":
            case "AdRemainingTimeChange":
            case "AdVideoStart":
            case "AdExpandedChange":
            case "AdSizeChange":
            case "AdLinearChange":
                break;

            // Defaults are an empty url and playerHandles true. A missing url skips reading
            // playerHandles, so it stays true. Listeners receive the url and "true" or "false".
            case "AdClickThru":
                String clickUrl = "";
                boolean playerHandles = true;
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    clickUrl = dataObj.getString("url");
                    playerHandles = dataObj.getBoolean("playerHandles");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (listeners != null) {
                    final String url = clickUrl;
                    final boolean handledByPlayer = playerHandles;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners == null) return;
                            for (MelsadexVideoPlayerListener listener : listeners) {
                                listener.onVpaidEvent(type, new String[]{url, String.valueOf(handledByPlayer)});
                            }
                        }
                    });
                }
                break;

            // Forwarded to every listener with the type only.
            case "AdSkipped":
            case "AdSkippableStateChange":
            case "AdInteraction":
            case "AdUserAcceptInvitation":
            case "AdUserClose":
            case "AdUserMinimize":
                if (listeners != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listeners == null) return;
                            for (MelsadexVideoPlayerListener listener : listeners) {
                                listener.onVpaidEvent(type, new String[0]);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }

    }

    @Nullable
    private Double parseAdVolume(String data) {
        Double adVolume = null;
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONObject dataObj = jsonObj.getJSONObject("data");
            adVolume = dataObj.getDouble("adVolume");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return adVolume;
    }

    /**
     * Synchronized because it is reached from attach on the main thread and from vpaidLoaded on
     * the bridge thread; adInitialized makes initAd go out once. Null parameters become
     * initAd(""). The escaping rewrites adParameters in place, so that a"b becomes a\"b.
     */
    protected synchronized void initAdIfReady() {

        if (vpaidLoaded && attached && !adInitialized) {
            // Backslashes are doubled first; otherwise the backslashes added for quotes would be
            // doubled too. U+2028 and U+2029 are escaped because older JavaScript engines treat
            // them as line breaks inside string literals.
            if (adParameters != null) {
                // escape for use inside a double-quoted JS string literal
                adParameters = adParameters.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
            }
            adInitialized = true;
            evaluateJs("initAd(\"" + (adParameters != null ? adParameters : "") + "\");");
        }

    }

    /**
     * After startAd, the current mute state is sent to the page, then playing is set without
     * waiting for AdStarted.
     */
    protected void startAdIfReady() {
        if (startRequested && adLoaded) {
            evaluateJs("vpaidAd.startAd();");
            if (muted) {
                mute(0);
            } else {
                unMute(1);
            }
            playing = true;
        }
    }

    /**
     * WebView calls must happen on the main thread, so each script is posted to the handler. Below
     * API 19, where evaluateJavascript does not exist, scripts are silently dropped, and any
     * result is ignored.
     */
    protected void evaluateJs(final String script) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 19) {
                    evaluateJavascript(script, null);
                }
            }
        });
    }

}
