/*
 * Linear layout that inflates a layout holding one check box and exposes only its checked state
 * through isCheck and setCheck.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlano.lib.R;

/**
 * Case à cocher rouge des formulaires du compte client
 */
public class RedCheckBox extends LinearLayout {

    @BindView(R.id.checkbox)
    AppCompatCheckBox checkBox;

    public RedCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.red_check_box, this);
        ButterKnife.bind(this);
    }

    /**
     * Relies on the binding done in init; the layout must hold a view with id checkbox of this
     * class, or bind throws.
     */
    public boolean isCheck() {
        return checkBox.isChecked();
    }

    public void setCheck(boolean check) {
        checkBox.setChecked(check);
    }
}
