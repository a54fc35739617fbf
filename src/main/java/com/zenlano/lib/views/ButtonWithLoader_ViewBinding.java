/*
 * Binds the text view and the LottieAnimationView of a ButtonWithLoader into its fields by id, and
 * clears them again on unbind. An instance serves one target, and a second unbind throws.
 */
package com.zenlano.lib.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.zenlano.lib.R;

public class ButtonWithLoader_ViewBinding implements Unbinder {
  private ButtonWithLoader target;

  @UiThread
  public ButtonWithLoader_ViewBinding(ButtonWithLoader target) {
    // Uses the target itself as the view tree in which the ids are looked up.
    this(target, target);
  }

  @UiThread
  public ButtonWithLoader_ViewBinding(ButtonWithLoader target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another class, so a bad
    // layout fails here rather than leaving a null field.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loader_btn_view, "field 'loadingView'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ButtonWithLoader target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.loadingView = null;
  }
}
