/*
 * Inflates a top bar with a close control and a clickable right-hand text whose label can come
 * from XML attributes. Taps on either control reach onCloseClick or onRightTextClick through the
 * binding made in init, and those methods forward to listeners the caller supplies. With no
 * listener set, a tap does nothing.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlano.lib.R;

public class CHTopBar extends LinearLayout {

    @BindView(R.id.top_bar_right_text)
    TextView rightText;

    private OnClickListener onCloseClickListener;
    private OnClickListener onRightTextClickListener;

    public CHTopBar(Context context) {
        super(context);
        // Passing null makes init skip attribute reading.
        init(null);
    }

    public CHTopBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CHTopBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attSet) {
        inflate(getContext(), R.layout.ch_top_bar, this);
        // Binding must follow inflation so the ids it looks up already exist among this view's
        // children.
        ButterKnife.bind(this);

        if (attSet != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attSet, R.styleable.CHTopBar, 0, 0);

            try {
                // Index 0 is the first entry of the CHTopBar styleable; an absent attribute yields
                // null and an empty label.
                String attrRightText = a.getString(0);
                rightText.setText(attrRightText);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * The listener is only stored, not attached to a view; passing null turns forwarding off.
     */
    public void setOnCloseClickListener(OnClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    public void setOnRightTextClickListener(OnClickListener onRightTextClickListener) {
        this.onRightTextClickListener = onRightTextClickListener;
    }

    @OnClick(R.id.close_top_bar)
    public void onCloseClick(View view) {
        // The null check lets taps arrive safely before any listener has been set.
        if (onCloseClickListener != null) {
            onCloseClickListener.onClick(view);
        }
    }

    @OnClick(R.id.top_bar_right_text)
    public void onRightTextClick(View view) {
        if (onRightTextClickListener != null) {
            onRightTextClickListener.onClick(view);
        }
    }
}
