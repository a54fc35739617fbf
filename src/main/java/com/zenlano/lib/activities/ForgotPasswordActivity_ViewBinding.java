/*
 * Wires a ForgotPasswordActivity's views to its fields and connects its handlers: an editor-action
 * listener and a text watcher on the email field, a click listener on the send button, and click
 * listeners on two help links. Every view that gets a listener, along with the watcher itself, is
 * kept in this object so unbind can detach it. unbind nulls the activity's fields first, then
 * removes the listeners through those saved references, and fails if it is called a second time.
 */
package com.zenlano.lib.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlano.lib.R;
import com.zenlano.lib.views.ButtonWithLoader;
import com.zenlano.lib.views.CHTopBar;
import com.zenlano.lib.views.ValidTextInputEditText;

public class ForgotPasswordActivity_ViewBinding implements Unbinder {
  private ForgotPasswordActivity target;

  private View emailView;

  private TextWatcher emailTextWatcher;

  private View validateButtonView;

  private View needHelpView;

  private View confirmNeedHelpView;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
    // The decor view is searched by default, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.forgot_password_title, "field 'title'", TextView.class);
    target.titleConfirm = Utils.findRequiredViewAsType(source, R.id.forgot_password_confirm_title, "field 'titleConfirm'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.forgot_password_subtitle, "field 'subtitle'", TextView.class);
    target.subtitleConfirm = Utils.findRequiredViewAsType(source, R.id.forgot_password_confirm_subtitle, "field 'subtitleConfirm'", TextView.class);
    target.subtitleConfirmHelp = Utils.findRequiredViewAsType(source, R.id.forgot_password_confirm_help, "field 'subtitleConfirmHelp'", TextView.class);
    // One lookup serves the email field and both of its handlers, so the editor listener and the
    // watcher are attached to the same view that is stored in the field.
    view = Utils.findRequiredView(source, R.id.forgot_password_email, "field 'email', method 'onPasswordEditorAction', and method 'onTextChanged'");
    target.email = Utils.castView(view, R.id.forgot_password_email, "field 'email'", ValidTextInputEditText.class);
    emailView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The activity's return value is passed straight back, so whether the editor action counts
        // as consumed is decided in the activity.
        return target.onPasswordEditorAction(p0, p1, p2);
      }
    });
    emailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The CharSequence is cast to Editable before it reaches the activity; castParam throws if
        // the text is of another type.
        target.onTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      // The other two TextWatcher callbacks are required by the interface but have no bound
      // method, so they are empty.
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(emailTextWatcher);
    view = Utils.findRequiredView(source, R.id.forgot_password_send, "field 'validateButton' and method 'onSendClick'");
    target.validateButton = Utils.castView(view, R.id.forgot_password_send, "field 'validateButton'", ButtonWithLoader.class);
    validateButtonView = view;
    // Debouncing means a rapid double tap calls onSendClick once; the activity's loading-mode
    // check then guards the sends that come later.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.forgotPasswordForm = Utils.findRequiredViewAsType(source, R.id.forgot_password_form, "field 'forgotPasswordForm'", ScrollView.class);
    target.forgotPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.forgot_password_confirm, "field 'forgotPasswordConfirm'", LinearLayout.class);
    target.forgotPasswordEmail = Utils.findRequiredViewAsType(source, R.id.forgot_password_confirm_email, "field 'forgotPasswordEmail'", TextView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", CHTopBar.class);
    // The help links have no field on the activity; the views are kept here only so their
    // listeners can be removed.
    view = Utils.findRequiredView(source, R.id.need_help, "method 'onHelpClick'");
    needHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_need_help, "method 'onHelpClick'");
    confirmNeedHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordActivity target = this.target;
    // The target reference doubles as the "still bound" flag, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.titleConfirm = null;
    target.subtitle = null;
    target.subtitleConfirm = null;
    target.subtitleConfirmHelp = null;
    target.email = null;
    target.validateButton = null;
    target.forgotPasswordForm = null;
    target.forgotPasswordConfirm = null;
    target.forgotPasswordEmail = null;
    target.topBar = null;

    ((TextView) emailView).setOnEditorActionListener(null);
    ((TextView) emailView).removeTextChangedListener(emailTextWatcher);
    // The watcher is nulled only after removeTextChangedListener, which needs the exact instance
    // that was added; nulling it first would leave it attached to the field.
    emailTextWatcher = null;
    emailView = null;
    // Each remaining listener is removed through the saved view, since the activity's fields were
    // nulled above.
    validateButtonView.setOnClickListener(null);
    validateButtonView = null;
    needHelpView.setOnClickListener(null);
    needHelpView = null;
    confirmNeedHelpView.setOnClickListener(null);
    confirmNeedHelpView = null;
  }
}
