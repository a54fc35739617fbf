/*
 * Connects a CHTopBar to its children: it finds the right-hand text and the close control by id,
 * stores the text view in the bar's field and routes clicks on both to the bar's handler methods.
 * Both views are kept so unbind can detach their click listeners and drop every reference it set.
 */
package com.zenlano.lib.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlano.lib.R;

public class CHTopBar_ViewBinding implements Unbinder {
  private CHTopBar target;

  private View rightTextView;

  private View closeView;

  @UiThread
  public CHTopBar_ViewBinding(CHTopBar target) {
    // The bar itself serves as the root searched for the child ids.
    this(target, target);
  }

  @UiThread
  public CHTopBar_ViewBinding(final CHTopBar target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the message names the field and method that
    // depend on it.
    view = Utils.findRequiredView(source, R.id.top_bar_right_text, "field 'rightText' and method 'onRightTextClick'");
    target.rightText = Utils.castView(view, R.id.top_bar_right_text, "field 'rightText'", TextView.class);
    rightTextView = view;
    // DebouncingOnClickListener can drop a click that follows another very closely, so a quick
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightTextClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_top_bar, "method 'onCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CHTopBar target = this.target;
    // A second unbind fails fast instead of touching fields already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rightText = null;

    rightTextView.setOnClickListener(null);
    rightTextView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
