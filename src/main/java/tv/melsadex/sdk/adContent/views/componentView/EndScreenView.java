/*
 * Builds the overlay shown at the end of an ad, with a countdown donut, replay and call-to-action
 * buttons, a background image view and a coloured overlay. The child views are looked up by
 * resource name in onFinishInflate, so every setter that touches them needs inflation to have
 * finished first. configure copies the server end-screen settings (autoclose, countdown seconds,
 * button texts, call type) and applies dark styling. setStyleMode can then restyle the buttons,
 * overlay and donut for light or dark. Both button listeners are wrapped so that any tap hides the
 * countdown before the caller's listener runs.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.melsadex.adserver.adData.setting.components.EndScreen;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.utils.MelsadexRes;

public class EndScreenView extends RelativeLayout {


    public static int sAnimDuration = 500;
    public boolean mAutoclose;
    public int mCountDown;
    /**
     * Selects the call button icon in configureButtonStyle. "watchMore" and any unknown value both
     * get the learn-more icon.
     */
    private String mCallButtonType = "watchMore";
    private ImageView mBlurringView;
    private DonutProgress mDonutProgress;
    private TextView mReplayBtn;
    private TextView mCallBtn;
    private View mOverlayView;

    public EndScreenView(Context context) {
        super(context);
    }

    public EndScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EndScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each child is resolved by name through MelsadexRes. These fields stay null until this
        // runs, and a name missing from the layout also leaves its field null.
        mDonutProgress = (DonutProgress) findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_end_screen_donut_progress"));
        mReplayBtn = (TextView) findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_end_screen_replay_btn"));
        mCallBtn = (TextView) findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_end_screen_call_btn"));
        mBlurringView = (ImageView) findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_end_screen_blurring_view"));
        mOverlayView = findViewById(MelsadexRes.getResId(getContext(), "id", "melsadex_end_screen_overlay_view"));

    }

    public void setCountDown(int countdown) {
        mCountDown = countdown;
        // The donut works in milliseconds, so a countdown of 5 seconds gives a maximum of 5000.
        mDonutProgress.setMax(mCountDown * 1000);
    }


    public void setReplayClickListener(OnClickListener clickListener) {
        // The wrapper hides the countdown before it forwards the click, so the replay and call
        // buttons behave the same way.
        mReplayBtn.setOnClickListener(new OnClickEndScreenListener(clickListener));
    }

    public void setCallClickListener(OnClickListener clickListener) {
        mCallBtn.setOnClickListener(new OnClickEndScreenListener(clickListener));
    }

    public void setReplayText(String newText) {
        mReplayBtn.setText(newText);
    }

    public void setCallButtonText(String newText) {
        mCallBtn.setText(newText);
    }

    /**
     * Brings the countdown back after a click removed it, and clears the background image to
     * transparent. Only the image view is null-checked here.
     */
    public void resetView() {
        mDonutProgress.setVisibility(View.VISIBLE);
        if (mBlurringView != null) {
            mBlurringView.setImageResource(android.R.color.transparent);
        }
    }


    public void setDrawableResCallBtn(Drawable drawable) {
        mCallBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setDrawableResReplayBtn(Drawable drawable) {
        mReplayBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void removeCountdown() {
        mDonutProgress.setVisibility(View.GONE);
    }

    public boolean countdownIsVisible() {
        // The null check lets this be called before inflation, in which case it returns false.
        return (mDonutProgress != null && mDonutProgress.getVisibility() == View.VISIBLE);
    }

    public int getCountDown() {
        return mCountDown;
    }

    public boolean isAutoclose() {
        return mAutoclose;
    }

    public void setAutoclose(boolean autoclose) {
        mAutoclose = autoclose;
    }

    public DonutProgress getDonutProgress() {
        return mDonutProgress;
    }

    /**
     * A null setting leaves the view untouched. The button texts replace the layout text only when
     * they are non-null. getReplayButton and getCallButton are dereferenced directly, so both must
     * be present.
     */
    public void configure(EndScreen endScreen) {
        if (endScreen != null) {
            setAutoclose(endScreen.getAutoclose());
            setCountDown(endScreen.getCountdown());
            String replayText = endScreen.getReplayButton().mText;
            if (replayText != null) {
                setReplayText(replayText);
            }
            String callText = endScreen.getCallButton().mText;
            if (callText != null) {
                setCallButtonText(callText);
            }
            mCallButtonType = endScreen.getCallButton().mType;
            // Always starts with dark styling. A later setStyleMode call switches to light.
            configureButtonStyle(MelsadexConfiguration.DARK_MODE);
        }
    }

    private void configureButtonStyle(int mode) {
        int normalDraw;
        // A switch on a String throws on null, so the call type taken from the settings must be
        // non-null.
        switch (mCallButtonType) {
            case "bookNow":
                normalDraw = MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_book_now");
                break;
            case "contactUs":
                normalDraw = MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_contact_us");
                break;
            case "download":
                normalDraw = MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_download");
                break;
            case "learnMore":
                normalDraw = MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_learn_more");
                break;
            case "shopNow":
                normalDraw = MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_shop_now");
                break;
            case "subscribe":
                normalDraw = MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_subscribe");
                break;
            case "watchMore":
                normalDraw = MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_learn_more");
                break;
            default:
                normalDraw = MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_learn_more");
                break;
        }

        Drawable drawNormal, drawReplay;
        // check if build is API21 or greater
        if (Build.VERSION.SDK_INT >= 21) {
            drawNormal = getResources().getDrawable(normalDraw, null);
            drawReplay = getResources().getDrawable(MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_replay"), null);
        } else {
            drawNormal = getResources().getDrawable(normalDraw);
            drawReplay = getResources().getDrawable(MelsadexRes.getResId(getContext(), "drawable", "ic_melsadex_sdk_replay"));
        }

        int color;
        // Light mode reads the dark text colour as a string and parses it. Any other mode ends
        // with plain white.
        if (mode == MelsadexConfiguration.LIGHT_MODE) {
            color = Color.parseColor(getResources().getString(MelsadexRes.getResId(getContext(), "color", "melsadex_endscreen_text_dark")));

        } else {
            Color.parseColor(getResources().getString(MelsadexRes.getResId(getContext(), "color", "melsadex_endscreen_text_light")));
            color = Color.WHITE;
        }

        // MULTIPLY tints each icon with the text colour. The icons are set only when both
        // drawables loaded, but the text colour is applied in every case.
        if (drawNormal != null && drawReplay != null) {
            drawNormal.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            drawReplay.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            setDrawableResCallBtn(drawNormal);
            setDrawableResReplayBtn(drawReplay);
        }
        mReplayBtn.setTextColor(color);
        mCallBtn.setTextColor(color);

    }

    /**
     * Restyles the buttons first, then the overlay and the donut. The donut colour defaults to the
     * light text colour and is replaced with the dark one in light mode.
     */
    public void setStyleMode(final int mode) {

        configureButtonStyle(mode);
        int textGreyColor = Color.parseColor(getResources().getString(MelsadexRes.getResId(getContext(), "color", "melsadex_endscreen_text_light")));

        if (mode == MelsadexConfiguration.LIGHT_MODE) {
            mOverlayView.setBackgroundResource(MelsadexRes.getResId(getContext(), "color", "melsadex_endscreen_background_light"));
            textGreyColor = Color.parseColor(getResources().getString(MelsadexRes.getResId(getContext(), "color", "melsadex_endscreen_text_dark")));
        } else {
            mOverlayView.setBackgroundResource(MelsadexRes.getResId(getContext(), "color", "melsadex_endscreen_background_dark"));
        }

        mDonutProgress.setTextColor(textGreyColor);
        mDonutProgress.setFinishedStrokeColor(textGreyColor);
        mDonutProgress.setInnerBottomTextColor(textGreyColor);
        mDonutProgress.setTextColor(textGreyColor);
    }

    /**
     * Adds 2 px to both sides. For example, height 360 with ratio 1.777 gives width (int)639.72 +
     * 2 = 641 and height 362. A null ratio keeps the current width. The view needs layout params,
     * meaning it already has a parent, and setting them again requests a new layout.
     */
    public void setHeight(int height, Float videoRatioWH) {
        getLayoutParams().height = height + 2;
        if (videoRatioWH != null) {
            getLayoutParams().width = (int) (height * videoRatioWH) + 2;
        }
        setLayoutParams(getLayoutParams());
    }

    public void updateImageBackground(Bitmap bitmap) {
        // A null bitmap keeps whatever image is already shown.
        if (bitmap != null && mBlurringView != null) {
            mBlurringView.setImageBitmap(bitmap);
        }
    }

    public interface EndScreenListener {
        void countdownEndScreenFinished();
    }

    /**
     * Decorates a caller's listener so that the countdown is removed before that listener runs.
     * The wrapped listener is called without a null check.
     */
    private class OnClickEndScreenListener implements OnClickListener {

        private OnClickListener listener;

        public OnClickEndScreenListener(OnClickListener lister) {
            listener = lister;
        }

        @Override
        public void onClick(View v) {
            removeCountdown();
            listener.onClick(v);
        }
    }
}
