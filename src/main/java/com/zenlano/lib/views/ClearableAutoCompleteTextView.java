/*
 * Auto-complete field that can show a clear icon as its right compound drawable and turns a
 * finger-up on that icon into an onClear call instead of normal text handling. showClearButton and
 * hideClearButton set both the drawable and the flag that onTouchEvent reads, so they should be
 * kept as the only way to toggle the icon.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenlano.lib.R;

/**
 * Search field with a clear button ("×") drawn at its right; a tap on the button
 * calls the {@link OnClearListener}.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public static final String TAG = ClearableAutoCompleteTextView.class.getSimpleName();

    /**
     * Listener called when the clear button is tapped
     */
    public interface OnClearListener {
        void onClear();
    }

    private Drawable mClearButton;
    private boolean mClearButtonShown;
    private OnClearListener mOnClearListener;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClearButton = ContextCompat.getDrawable(getContext(), R.drawable.election_clear);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set once
        // here; their width is also the hit width in onTouchEvent.
        mClearButton.setBounds(0, 0, mClearButton.getIntrinsicWidth(), mClearButton.getIntrinsicHeight());
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        mOnClearListener = onClearListener;
    }

    public void showClearButton() {
        mClearButtonShown = true;
        // Index 0 is the left drawable, which is kept; the top and bottom ones are dropped.
        setCompoundDrawables(getCompoundDrawables()[0], null, mClearButton, null);
    }

    public void hideClearButton() {
        mClearButtonShown = false;
        setCompoundDrawables(getCompoundDrawables()[0], null, null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-up is tested, so down and move still reach the base class. The hit zone runs
        // from width minus right padding minus icon width to the edge: width 600, padding 20 and
        // icon 48 give x ≥ 532.
        if (mClearButtonShown && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - mClearButton.getBounds().width()) {
            if (mOnClearListener != null) {
                mOnClearListener.onClear();
            }
            // The event is consumed even with no listener, so the tap on the icon is never passed
            // to the text field's own handling.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
