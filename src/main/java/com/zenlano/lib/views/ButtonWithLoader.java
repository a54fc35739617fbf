/*
 * Shows a text label and a Lottie loading animation inside a constraint layout, acting as a button
 * that can swap its label for the animation while work runs. Construction inflates the layout,
 * binds the two child views, applies a Roboto font and leaves the view disabled, so callers must
 * call enable() before it takes clicks. startLoadingMode and stopLoadingMode share the label saved
 * in currentText so the text can be put back afterwards.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.zenlano.lib.R;

public class ButtonWithLoader extends ConstraintLayout {

    private static final String ROBOTO_REGULAR = "fonts/roboto/Roboto-Regular.ttf";

    @BindView(R.id.text)
    TextView text;

    @BindView(R.id.loader_btn_view)
    LottieAnimationView loadingView;

    private boolean loadingMode;

    private CharSequence currentText;

    public ButtonWithLoader(Context context) {
        super(context);
        // The one-argument constructor reads no attributes, so the label stays as the inflated
        // layout sets it.
        init();
    }

    public ButtonWithLoader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        initAttrs(attrs);
    }

    public ButtonWithLoader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initAttrs(attrs);
    }

    private void init() {
        inflate(getContext(), R.layout.button_with_loader, this);
        ButterKnife.bind(this);
        // A Typeface is built from the asset path on each construction, once per instance.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), ROBOTO_REGULAR);
        text.setTypeface(typeface);

        disable();
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs == null)
            return;

        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ButtonWithLoader, 0, 0);

        try {
            // Index 0 is the first entry of the ButtonWithLoader styleable; an absent attribute
            // gives null, which TextView shows as an empty label.
            String textValue = a.getString(0);
            text.setText(textValue);
        } finally {
            // Recycling in finally returns the TypedArray even if setText throws.
            a.recycle();
        }
    }

    public void startLoadingMode() {
        // The guard keeps a second call from saving the already blank label over the real one.
        if (loadingMode)
            return;
        loadingMode = true;
        loadingView.setVisibility(VISIBLE);
        currentText = text.getText();
        text.setText("");
    }

    public void stopLoadingMode() {
        loadingMode = false;
        loadingView.setVisibility(GONE);
        // With no guard, repeated calls just rewrite the same saved text; before any start,
        // currentText is still null and the label ends up empty.
        text.setText(currentText);
    }

    public void enable() {
        setEnabled(true);
        setClickable(true);
        setAlpha(1f);
    }

    public void disable() {
        setEnabled(false);
        setClickable(false);
        // Alpha applies to the whole layout, so the label and the loader are both dimmed.
        setAlpha(0.3f);
    }

    public boolean isLoadingMode() {
        return loadingMode;
    }

    public CharSequence getText() {
        return text.getText();
    }

    public void setText(@StringRes int res) {
        text.setText(res);
    }

    public void setText(String res) {
        text.setText(res);
    }
}
