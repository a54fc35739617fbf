/*
 * Binds a ConfirmSubscribeActivity's views to its fields and routes three clickable views to its
 * click handlers, then undoes all of it in unbind. The constructor looks up each view by id inside
 * a source view and casts it to the field's type. It keeps its own reference to every view it
 * gives a listener, so unbind can detach those listeners after the activity's fields have been
 * nulled. unbind may run only once per binding.
 */
package com.zenlano.lib.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlano.lib.R;
import com.zenlano.lib.views.CHTopBar;

public class ConfirmSubscribeActivity_ViewBinding implements Unbinder {
  private ConfirmSubscribeActivity target;

  private View createBtnView;

  private View loginBtnView;

  private View laterView;

  @UiThread
  public ConfirmSubscribeActivity_ViewBinding(ConfirmSubscribeActivity target) {
    // With no explicit source, lookups search the window's decor view, so this constructor only
    // works once the activity's content view is in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmSubscribeActivity_ViewBinding(final ConfirmSubscribeActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.confirm_title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.confirm_subtitle, "field 'subTitle'", TextView.class);
    // findRequiredView fails with an exception naming the field and method when the id is absent
    // from the source, instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.confirm_create, "field 'createBtn' and method 'onCreateClick'");
    target.createBtn = Utils.castView(view, R.id.confirm_create, "field 'createBtn'", AppCompatButton.class);
    // Held here rather than read back from target.createBtn, because unbind nulls the target's
    // fields before it clears the listeners.
    createBtnView = view;
    // The debouncing listener drops further clicks until the next frame, so a fast double tap
    // calls onCreateClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_already, "field 'loginBtn' and method 'onAlreadySignInClick'");
    target.loginBtn = Utils.castView(view, R.id.confirm_already, "field 'loginBtn'", AppCompatButton.class);
    loginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlreadySignInClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_later, "field 'later' and method 'onLaterClick'");
    target.later = Utils.castView(view, R.id.confirm_later, "field 'later'", TextView.class);
    laterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLaterClick(p0);
      }
    });
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", CHTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmSubscribeActivity target = this.target;
    // A second unbind throws here, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subTitle = null;
    target.createBtn = null;
    target.loginBtn = null;
    target.later = null;
    target.topBar = null;

    // Clearing the listeners stops these views from keeping the anonymous listeners, and through
    // them the activity, reachable.
    createBtnView.setOnClickListener(null);
    createBtnView = null;
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    laterView.setOnClickListener(null);
    laterView = null;
  }
}
