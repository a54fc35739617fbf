/*
 * Radio group with a man and a woman option: it inflates its own two-button layout into itself,
 * then binds the buttons to the fields.
 */
package com.zenlano.lib.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlano.lib.R;

/**
 * Choix de la civilité (Monsieur / Madame) du formulaire de création de compte
 */
public class GenderRadioGroup extends RadioGroup {

    @BindView(R.id.radio_man)
    AppCompatRadioButton manRadioBtn;

    @BindView(R.id.radio_woman)
    AppCompatRadioButton womanRadioBtn;

    public GenderRadioGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflation must come before binding, since the ids are looked up among the children just
        // added.
        inflate(getContext(), R.layout.gender_radio_group, this);
        ButterKnife.bind(this);
    }
}
