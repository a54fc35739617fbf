/*
 * Binds MyAccountActivity's view fields to the views under a root view and routes their clicks and
 * text edits to the activity's handler methods, then undoes all of it in unbind. The constructor
 * looks up each view by id and assigns it to the matching activity field, and for interactive
 * views also attaches a listener that calls back into the activity. Views that received a listener
 * are also kept in private fields, together with each text watcher, so that unbind can detach
 * exactly those listeners. unbind may run only once per binding: it nulls the activity's fields,
 * detaches every listener and then refuses any further call.
 */
package com.zenlano.lib.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlano.lib.R;
import com.zenlano.lib.views.ButtonWithLoader;
import com.zenlano.lib.views.CHTopBar;
import com.zenlano.lib.views.ValidTextInputEditText;

public class MyAccountActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and whose handlers the listeners call; unbind sets it to
   * null, which is how a repeated unbind is detected.
   */
  private MyAccountActivity target;

  /**
   * Each View field like this one is kept only so unbind can remove the listener attached to it;
   * bound views without listeners are not stored here.
   */
  private View view2131231201;

  private View view2131231185;

  private View view2131231186;

  private View view2131231182;

  private View view2131231200;

  private View view2131231176;

  private View view2131231190;

  private View view2131231192;

  private View view2131231196;

  /**
   * The watcher instance is kept because removeTextChangedListener needs the same object that was
   * added, not an equal one.
   */
  private TextWatcher view2131231197TextWatcher;

  private View view2131231197;

  private TextWatcher view2131231175TextWatcher;

  private View view2131231175;

  private TextWatcher view2131231174TextWatcher;

  private View view2131231174;

  /**
   * Binds against the window's decor view, so lookups search the whole window; the activity must
   * already have set its content view or the required lookups fail.
   */
  @UiThread
  public MyAccountActivity_ViewBinding(MyAccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so the anonymous listeners below can capture it and call its handler methods.
   */
  @UiThread
  public MyAccountActivity_ViewBinding(final MyAccountActivity target, View source) {
    this.target = target;

    // Reused as a temporary for each view that needs both a typed field and a listener.
    View view;
    // findRequiredViewAsType finds and casts in one step and throws an IllegalStateException if
    // the id is absent or of the wrong type; the quoted text only names the field in that error.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", CHTopBar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.my_account_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.my_account_subtitle, "field 'subtitle'", TextView.class);
    // Two steps here instead of one: the untyped View is needed both for the cast into the field
    // and for storing it so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.my_account_validate, "field 'validateButton' and method 'onValidateClick'");
    target.validateButton = Utils.castView(view, R.id.my_account_validate, "field 'validateButton'", ButtonWithLoader.class);
    view2131231201 = view;
    // ButterKnife's debouncing listener drops a click that arrives before an earlier debounced
    // click has finished, so a rapid double tap calls onValidateClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidateClick(p0);
      }
    });
    target.myId = Utils.findRequiredViewAsType(source, R.id.my_account_my_id, "field 'myId'", TextView.class);
    target.myIdText1 = Utils.findRequiredViewAsType(source, R.id.my_account_my_id_text_1, "field 'myIdText1'", TextView.class);
    // Tapping this text view calls onChangeEmailClick; it is both a field and a click target.
    view = Utils.findRequiredView(source, R.id.my_account_my_id_text_2, "field 'myIdText2' and method 'onChangeEmailClick'");
    target.myIdText2 = Utils.castView(view, R.id.my_account_my_id_text_2, "field 'myIdText2'", TextView.class);
    view2131231185 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeEmailClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_account_my_id_text_3, "field 'myIdText3' and method 'onChangePasswordClick'");
    target.myIdText3 = Utils.castView(view, R.id.my_account_my_id_text_3, "field 'myIdText3'", TextView.class);
    view2131231186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePasswordClick(p0);
      }
    });
    target.myAbo = Utils.findRequiredViewAsType(source, R.id.my_account_my_abo, "field 'myAbo'", TextView.class);
    target.myAboText1 = Utils.findRequiredViewAsType(source, R.id.my_account_my_abo_text_1, "field 'myAboText1'", TextView.class);
    target.myAboText2 = Utils.findRequiredViewAsType(source, R.id.my_account_my_abo_text_2, "field 'myAboText2'", TextView.class);
    target.myAboText4 = Utils.findRequiredViewAsType(source, R.id.my_account_my_abo_text_4, "field 'myAboText4'", TextView.class);
    // myAboText5 is the clickable entry of this group and calls onMagazineClick, while the other
    // myAbo text views are only bound as fields.
    view = Utils.findRequiredView(source, R.id.my_account_my_abo_text_5, "field 'myAboText5' and method 'onMagazineClick'");
    target.myAboText5 = Utils.castView(view, R.id.my_account_my_abo_text_5, "field 'myAboText5'", TextView.class);
    view2131231182 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMagazineClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_account_unsub, "field 'unsub' and method 'onUnsubClick'");
    target.unsub = Utils.castView(view, R.id.my_account_unsub, "field 'unsub'", TextView.class);
    view2131231200 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnsubClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_account_legals, "field 'legals' and method 'onLegalsClick'");
    target.legals = Utils.castView(view, R.id.my_account_legals, "field 'legals'", TextView.class);
    view2131231176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLegalsClick(p0);
      }
    });
    target.noAbo = Utils.findRequiredViewAsType(source, R.id.my_account_no_abo, "field 'noAbo'", TextView.class);
    target.noAboText1 = Utils.findRequiredViewAsType(source, R.id.my_account_no_abo_text_1, "field 'noAboText1'", TextView.class);
    // In the noAbo group only text 2 (onDiscoverClick) and text 4 (onPaperActivateClick) get click
    // listeners.
    view = Utils.findRequiredView(source, R.id.my_account_no_abo_text_2, "field 'noAboText2' and method 'onDiscoverClick'");
    target.noAboText2 = Utils.castView(view, R.id.my_account_no_abo_text_2, "field 'noAboText2'", TextView.class);
    view2131231190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiscoverClick(p0);
      }
    });
    target.noAboText3 = Utils.findRequiredViewAsType(source, R.id.my_account_no_abo_text_3, "field 'noAboText3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.my_account_no_abo_text_4, "field 'noAboText4' and method 'onPaperActivateClick'");
    target.noAboText4 = Utils.castView(view, R.id.my_account_no_abo_text_4, "field 'noAboText4'", TextView.class);
    view2131231192 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaperActivateClick(p0);
      }
    });
    target.paper1 = Utils.findRequiredViewAsType(source, R.id.my_account_paper_text_1, "field 'paper1'", TextView.class);
    target.paper2 = Utils.findRequiredViewAsType(source, R.id.my_account_paper_text_2, "field 'paper2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.my_account_paper_text_3, "field 'paper3' and method 'onPaperClick'");
    target.paper3 = Utils.castView(view, R.id.my_account_paper_text_3, "field 'paper3'", TextView.class);
    view2131231196 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaperClick(p0);
      }
    });
    // pseudo, lastName and firstName all call the same target.onTextChanged, which receives the
    // new text but not which of the three fields produced it.
    view = Utils.findRequiredView(source, R.id.my_account_pseudo, "field 'pseudo' and method 'onTextChanged'");
    target.pseudo = Utils.castView(view, R.id.my_account_pseudo, "field 'pseudo'", ValidTextInputEditText.class);
    view2131231197 = view;
    view2131231197TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam casts the CharSequence to Editable and throws with the method and parameter
        // description if it is not one; an EditText's text is normally an Editable.
        target.onTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      // Only onTextChanged is forwarded; the other two TextWatcher callbacks are intentionally
      // empty.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131231197TextWatcher);
    view = Utils.findRequiredView(source, R.id.my_account_lastname, "field 'lastName' and method 'onTextChanged'");
    target.lastName = Utils.castView(view, R.id.my_account_lastname, "field 'lastName'", ValidTextInputEditText.class);
    view2131231175 = view;
    view2131231175TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131231175TextWatcher);
    view = Utils.findRequiredView(source, R.id.my_account_firstname, "field 'firstName' and method 'onTextChanged'");
    target.firstName = Utils.castView(view, R.id.my_account_firstname, "field 'firstName'", ValidTextInputEditText.class);
    view2131231174 = view;
    view2131231174TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131231174TextWatcher);
    // The three containers get no listeners, so they are bound as fields only and never stored for
    // unbind.
    target.myAboContainer = Utils.findRequiredViewAsType(source, R.id.my_account_my_abo_container, "field 'myAboContainer'", LinearLayout.class);
    target.noAboContainer = Utils.findRequiredViewAsType(source, R.id.my_account_no_abo_container, "field 'noAboContainer'", LinearLayout.class);
    target.paperContainer = Utils.findRequiredViewAsType(source, R.id.my_account_paper_container, "field 'paperContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountActivity target = this.target;
    // A second call fails here with "Bindings already cleared." rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later call trips the guard above.
    this.target = null;

    // Nulling every field stops the activity from holding views once the binding is released.
    target.topBar = null;
    target.title = null;
    target.subtitle = null;
    target.validateButton = null;
    target.myId = null;
    target.myIdText1 = null;
    target.myIdText2 = null;
    target.myIdText3 = null;
    target.myAbo = null;
    target.myAboText1 = null;
    target.myAboText2 = null;
    target.myAboText4 = null;
    target.myAboText5 = null;
    target.unsub = null;
    target.legals = null;
    target.noAbo = null;
    target.noAboText1 = null;
    target.noAboText2 = null;
    target.noAboText3 = null;
    target.noAboText4 = null;
    target.paper1 = null;
    target.paper2 = null;
    target.paper3 = null;
    target.pseudo = null;
    target.lastName = null;
    target.firstName = null;
    target.myAboContainer = null;
    target.noAboContainer = null;
    target.paperContainer = null;

    // Listeners are removed before the view references are dropped, since each anonymous listener
    // holds the activity and the views may outlive the binding.
    view2131231201.setOnClickListener(null);
    view2131231201 = null;
    view2131231185.setOnClickListener(null);
    view2131231185 = null;
    view2131231186.setOnClickListener(null);
    view2131231186 = null;
    view2131231182.setOnClickListener(null);
    view2131231182 = null;
    view2131231200.setOnClickListener(null);
    view2131231200 = null;
    view2131231176.setOnClickListener(null);
    view2131231176 = null;
    view2131231190.setOnClickListener(null);
    view2131231190 = null;
    view2131231192.setOnClickListener(null);
    view2131231192 = null;
    view2131231196.setOnClickListener(null);
    view2131231196 = null;
    ((TextView) view2131231197).removeTextChangedListener(view2131231197TextWatcher);
    // The watcher reference is cleared only after the removal above, which needed the exact
    // instance that was added.
    view2131231197TextWatcher = null;
    view2131231197 = null;
    ((TextView) view2131231175).removeTextChangedListener(view2131231175TextWatcher);
    view2131231175TextWatcher = null;
    view2131231175 = null;
    ((TextView) view2131231174).removeTextChangedListener(view2131231174TextWatcher);
    view2131231174TextWatcher = null;
    view2131231174 = null;
  }
}
