/*
 * Binds the views of a SignInActivity layout to the activity's fields and sends their click,
 * focus, editor-action and text-change events to its handler methods, following ButterKnife's
 * Unbinder contract. The constructor looks up each view under the given root, casts it and stores
 * it on the target. It also keeps a private reference to each view that received a listener.
 * unbind later nulls the fields it set and detaches those listeners through the same references,
 * and it may run only once per instance.
 */
package com.zenlano.lib.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlano.lib.R;
import com.zenlano.lib.views.ButtonWithLoader;
import com.zenlano.lib.views.CHTopBar;
import com.zenlano.lib.views.RedCheckBox;
import com.zenlano.lib.views.ValidTextInputEditText;

public class SignInActivity_ViewBinding implements Unbinder {
  /**
   * Activity being wired. unbind sets this to null, which is how a second unbind call is detected.
   */
  private SignInActivity target;

  /**
   * Each view that gets a listener is kept here so unbind can detach exactly those listeners, even
   * after the target's own fields have been nulled.
   */
  private View view2131230843;

  private View view2131230980;

  private View view2131231082;

  private View view2131230960;

  private View view2131231234;

  /**
   * Kept because removeTextChangedListener needs the same watcher instance that was added; a newly
   * built watcher would not match and would stay attached.
   */
  private TextWatcher view2131231234TextWatcher;

  private View view2131231325;

  private View view2131230849;

  private View view2131230848;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity window. The
    // content view must already be set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener: it is looked up once, cast for
    // the field, then stored for unbind.
    View view;
    // findRequiredViewAsType throws if the id is absent under source or the view is not of the
    // given class. The quoted description is placed in that exception's message.
    target.title = Utils.findRequiredViewAsType(source, R.id.subscribe_title, "field 'title'", TextView.class);
    target.informations = Utils.findRequiredViewAsType(source, R.id.subscribe_informations, "field 'informations'", TextView.class);
    target.alreadySignIn = Utils.findRequiredViewAsType(source, R.id.top_bar_right_text, "field 'alreadySignIn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cgu, "field 'cgu' and method 'onCGUClick'");
    target.cgu = Utils.castView(view, R.id.cgu, "field 'cgu'", TextView.class);
    view2131230843 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks and calls doClick for the
    // accepted ones, which then forwards to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCGUClick(p0);
      }
    });
    target.checkBoxNews = Utils.findRequiredViewAsType(source, R.id.checkbox_news, "field 'checkBoxNews'", RedCheckBox.class);
    target.checkBoxNewsTmp = Utils.findRequiredViewAsType(source, R.id.checkbox_news_tmp, "field 'checkBoxNewsTmp'", RedCheckBox.class);
    target.radioMan = Utils.findRequiredViewAsType(source, R.id.radio_man, "field 'radioMan'", AppCompatRadioButton.class);
    target.radioWoman = Utils.findRequiredViewAsType(source, R.id.radio_woman, "field 'radioWoman'", AppCompatRadioButton.class);
    view = Utils.findRequiredView(source, R.id.first_name_edit_text, "field 'firstName' and method 'onFirstNameFocusChange'");
    target.firstName = Utils.castView(view, R.id.first_name_edit_text, "field 'firstName'", ValidTextInputEditText.class);
    view2131230980 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFirstNameFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.last_name_edit_text, "field 'lastName' and method 'onLastNameFocusChange'");
    target.lastName = Utils.castView(view, R.id.last_name_edit_text, "field 'lastName'", ValidTextInputEditText.class);
    view2131231082 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onLastNameFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.email_edit_text, "field 'email' and method 'onEmailFocusChange'");
    target.email = Utils.castView(view, R.id.email_edit_text, "field 'email'", ValidTextInputEditText.class);
    view2131230960 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onEmailFocusChange(p0, p1);
      }
    });
    // The password field carries three handlers, which is why its description names every method;
    // unbind detaches all three.
    view = Utils.findRequiredView(source, R.id.password_edit_text, "field 'password', method 'onPasswordEditorAction', method 'onPasswordFocusChange', and method 'onPasswordTextChanged'");
    target.password = Utils.castView(view, R.id.password_edit_text, "field 'password'", ValidTextInputEditText.class);
    view2131231234 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onPasswordEditorAction(p0, p1, p2);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onPasswordFocusChange(p0, p1);
      }
    });
    // Only onTextChanged forwards to the activity; the before and after callbacks are left empty.
    view2131231234TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam casts the CharSequence to the Editable type the handler expects, and fails
        // with a message naming both methods if the text is not an Editable.
        target.onPasswordTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onPasswordTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131231234TextWatcher);
    view = Utils.findRequiredView(source, R.id.subscribe_validate, "field 'validateButton' and method 'onValidateClick'");
    target.validateButton = Utils.castView(view, R.id.subscribe_validate, "field 'validateButton'", ButtonWithLoader.class);
    view2131231325 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidateClick(p0);
      }
    });
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", CHTopBar.class);
    target.svSignIn = Utils.findRequiredViewAsType(source, R.id.sv_sign_in, "field 'svSignIn'", ScrollView.class);
    // The two checkbox label texts bind only a click method and no field, so only this binding
    // holds a reference to them.
    view = Utils.findRequiredView(source, R.id.checkbox_news_txt, "method 'onNewsClick'");
    view2131230849 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox_news_tmp_txt, "method 'onNewsTmpClick'");
    view2131230848 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewsTmpClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInActivity target = this.target;
    // The first call nulls this.target, so a second call throws IllegalStateException here instead
    // of failing on the already-nulled view references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.informations = null;
    target.alreadySignIn = null;
    target.cgu = null;
    target.checkBoxNews = null;
    target.checkBoxNewsTmp = null;
    target.radioMan = null;
    target.radioWoman = null;
    target.firstName = null;
    target.lastName = null;
    target.email = null;
    target.password = null;
    target.validateButton = null;
    target.topBar = null;
    target.svSignIn = null;

    // Detaching the listeners drops the anonymous classes, which capture target as a final
    // variable, so the views no longer keep the activity reachable.
    view2131230843.setOnClickListener(null);
    view2131230843 = null;
    view2131230980.setOnFocusChangeListener(null);
    view2131230980 = null;
    view2131231082.setOnFocusChangeListener(null);
    view2131231082 = null;
    view2131230960.setOnFocusChangeListener(null);
    view2131230960 = null;
    ((TextView) view2131231234).setOnEditorActionListener(null);
    view2131231234.setOnFocusChangeListener(null);
    ((TextView) view2131231234).removeTextChangedListener(view2131231234TextWatcher);
    view2131231234TextWatcher = null;
    view2131231234 = null;
    view2131231325.setOnClickListener(null);
    view2131231325 = null;
    view2131230849.setOnClickListener(null);
    view2131230849 = null;
    view2131230848.setOnClickListener(null);
    view2131230848 = null;
  }
}
