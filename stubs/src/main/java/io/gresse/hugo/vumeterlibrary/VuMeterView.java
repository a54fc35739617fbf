/*
 * Stand-in for io.gresse.hugo.vumeterlibrary.VuMeterView (vumeter library, published on jCenter only,
 * not served by the registry): an "equalizer" of three bars that jump about while it plays.
 * stop(animate) brings them down to rest, resume(animate) starts them again; with animate true the
 * bars move there step by step, otherwise at once. It plays from the start, and moves only while
 * it is shown in a window.
 */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {

    private static final int BLOCKS = 3;
    private static final long FRAME_MS = 40;
    /** Share of the height a bar moves in one frame. */
    private static final float STEP = 0.15f;
    /** Bar height at rest, as a share of the view's height. */
    private static final float REST = 0.1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    private final float[] mLevels = new float[BLOCKS];
    private final float[] mTargets = new float[BLOCKS];
    private boolean mPlaying = true;
    private boolean mAnimated = true;
    private boolean mScheduled;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mScheduled = false;
            step();
            invalidate();
            schedule();
        }
    };

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VuMeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.WHITE);
        for (int i = 0; i < BLOCKS; i++) {
            mLevels[i] = REST;
            mTargets[i] = REST;
        }
    }

    public void resume(boolean withAnimation) {
        mPlaying = true;
        mAnimated = withAnimation;
        schedule();
    }

    public void stop(boolean withAnimation) {
        mPlaying = false;
        mAnimated = withAnimation;
        for (int i = 0; i < BLOCKS; i++) {
            mTargets[i] = REST;
            if (!withAnimation) {
                mLevels[i] = REST;
            }
        }
        invalidate();
        schedule();
    }

    private void step() {
        for (int i = 0; i < BLOCKS; i++) {
            if (mPlaying && Math.abs(mLevels[i] - mTargets[i]) < STEP) {
                mTargets[i] = REST + (1 - REST) * mRandom.nextFloat();
            }
            float gap = mTargets[i] - mLevels[i];
            mLevels[i] = !mAnimated || Math.abs(gap) <= STEP ? mTargets[i] : mLevels[i] + Math.signum(gap) * STEP;
        }
    }

    private boolean moving() {
        for (int i = 0; i < BLOCKS; i++) {
            if (mLevels[i] != mTargets[i]) {
                return true;
            }
        }
        return mPlaying;
    }

    private void schedule() {
        if (!mScheduled && isAttachedToWindow() && isShown() && moving()) {
            mScheduled = true;
            postDelayed(mFrame, FRAME_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFrame);
        mScheduled = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float spacing = width / (BLOCKS * 4);
        float block = (width - spacing * (BLOCKS - 1)) / BLOCKS;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BLOCKS; i++) {
            float left = getPaddingLeft() + i * (block + spacing);
            canvas.drawRect(left, bottom - height * mLevels[i], left + block, bottom, mPaint);
        }
    }
}
