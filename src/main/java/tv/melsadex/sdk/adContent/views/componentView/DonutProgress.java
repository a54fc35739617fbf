/*
 * Draws a circular arc that starts at the top and sweeps clockwise in proportion to progress over
 * max, with a text line centred inside it. The setters only store a value or a paint colour and
 * call invalidate, so onDraw, which reads every field again, repaints with the new state.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring countdown of the end screen: the finished arc shrinks with the remaining time, the remaining
 * seconds are written in the middle.
 */
public class DonutProgress extends View {

    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mMax = 100;
    private float mProgress;
    private String mText = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mStrokePaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // A max of zero or below becomes 1, so the division in onDraw never divides by zero.
        mMax = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    public void setInnerBottomTextColor(int color) {
        // no bottom text drawn
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mStrokePaint.getStrokeWidth();
        // Insetting the oval by the whole stroke width keeps the stroke, which is drawn centred on
        // the oval's edge, inside the view's bounds.
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The sweep starts at -90 degrees, which is twelve o'clock. For example, progress 25 with
        // max 100 gives 360 * 25 / 100 = 90 degrees, a quarter ring. Progress above max is capped
        // at a full circle.
        canvas.drawArc(mRect, -90, 360 * Math.min(mProgress, mMax) / mMax, false, mStrokePaint);
        // The baseline is the view's centre shifted by half the glyph height. ascent is negative,
        // so with a height of 100, ascent -13 and descent 3, the baseline is (100 + 13 - 3) / 2 =
        // 55.
        canvas.drawText(mText, getWidth() / 2f, (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2f, mTextPaint);
    }
}
