/*
 * Looks up the man and woman radio buttons by id under a GenderRadioGroup and assigns them to its
 * fields; unbind sets both back to null. Each lookup throws if the id is missing or the view is
 * not an AppCompatRadioButton.
 */
package com.zenlano.lib.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlano.lib.R;

public class GenderRadioGroup_ViewBinding implements Unbinder {
  private GenderRadioGroup target;

  @UiThread
  public GenderRadioGroup_ViewBinding(GenderRadioGroup target) {
    this(target, target);
  }

  @UiThread
  public GenderRadioGroup_ViewBinding(GenderRadioGroup target, View source) {
    this.target = target;

    target.manRadioBtn = Utils.findRequiredViewAsType(source, R.id.radio_man, "field 'manRadioBtn'", AppCompatRadioButton.class);
    target.womanRadioBtn = Utils.findRequiredViewAsType(source, R.id.radio_woman, "field 'womanRadioBtn'", AppCompatRadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenderRadioGroup target = this.target;
    // Clearing target first makes any later unbind throw, so the fields are nulled at most once
    // per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.manRadioBtn = null;
    target.womanRadioBtn = null;
  }
}
