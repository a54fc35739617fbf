/*
 * Finds the AppCompatCheckBox with id checkbox under a RedCheckBox and stores it in its checkBox
 * field; unbind clears that field again.
 */
package com.zenlano.lib.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlano.lib.R;

public class RedCheckBox_ViewBinding implements Unbinder {
  private RedCheckBox target;

  @UiThread
  public RedCheckBox_ViewBinding(RedCheckBox target) {
    this(target, target);
  }

  @UiThread
  public RedCheckBox_ViewBinding(RedCheckBox target, View source) {
    this.target = target;

    // Throws if the view is missing or of another type, with a message naming the field.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedCheckBox target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
  }
}
