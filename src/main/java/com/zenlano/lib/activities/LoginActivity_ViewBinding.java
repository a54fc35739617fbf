/*
 * Binds the login screen's widgets into LoginActivity's fields and routes their events to its
 * handler methods. The constructor looks up each view in the given hierarchy, assigns the field,
 * and attaches listeners that call back into the target. Every view that gets a listener is also
 * kept here, so that unbind can detach those listeners and then clear the target's fields. unbind
 * is meant to run once; after the first call the target reference is null and a second call
 * throws.
 */
package com.zenlano.lib.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlano.lib.R;
import com.zenlano.lib.views.ButtonWithLoader;
import com.zenlano.lib.views.CHTopBar;
import com.zenlano.lib.views.ValidTextInputEditText;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind sets it to null, which is how a repeated
     * unbind is detected.
     */
    private LoginActivity target;

    /**
     * Views that received listeners, kept only so unbind can detach those listeners; views without
     * listeners are not stored.
     */
    private View view2131231139;
    private View view2131231234;
    /**
     * The exact watcher instance must be kept, because removeTextChangedListener removes a watcher
     * by identity and a new instance would not match.
     */
    private TextWatcher view2131231234TextWatcher;
    private View view2131231143;
    private View view2131231140;
    private View view2131231141;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the search root, so lookups cover the activity's whole
        // content hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        target.title = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'title'", TextView.class);
        target.paperSignIn = Utils.findRequiredViewAsType(source, R.id.top_bar_right_text, "field 'paperSignIn'", TextView.class);
        // Found as a plain View first and cast separately, because the uncast reference is also
        // needed to attach the focus listener and to store for unbind.
        view = Utils.findRequiredView(source, R.id.login_edit_text, "field 'email' and method 'onEmailFocusChange'");
        target.email = Utils.castView(view, R.id.login_edit_text, "field 'email'", ValidTextInputEditText.class);
        view2131231139 = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onEmailFocusChange(p0, p1);
            }
        });
        // This one view carries three handlers: editor action, focus change and text change, all
        // removed together in unbind.
        view = Utils.findRequiredView(source, R.id.password_edit_text, "field 'password', method 'onPasswordEditorAction', method 'onPasswordFocusChange', and method 'onPasswordTextChanged'");
        target.password = Utils.castView(view, R.id.password_edit_text, "field 'password'", ValidTextInputEditText.class);
        view2131231234 = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                // The handler's boolean is passed straight back to the TextView, telling it
                // whether the editor action was consumed.
                return target.onPasswordEditorAction(p0, p1, p2);
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean p1) {
                target.onPasswordFocusChange(p0, p1);
            }
        });
        view2131231234TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only onTextChanged forwards; the CharSequence is cast to Editable to match the
                // handler's parameter type, and the before and after callbacks do nothing.
                target.onPasswordTextChanged(Utils.castParam(s, "onTextChanged", 0, "onPasswordTextChanged", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(view2131231234TextWatcher);
        view = Utils.findRequiredView(source, R.id.login_validate, "field 'validateButton' and method 'onValidateClick'");
        target.validateButton = Utils.castView(view, R.id.login_validate, "field 'validateButton'", ButtonWithLoader.class);
        view2131231143 = view;
        // The debouncing listener filters clicks that arrive in quick succession before calling
        // doClick, so a rapid double tap does not trigger validation twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onValidateClick();
            }
        });
        // The top bar only fills a field and has no listener, so no reference is kept for unbind.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", CHTopBar.class);
        // Bound only for its click handler; the activity has no field for this view.
        view = Utils.findRequiredView(source, R.id.login_forgot_password, "method 'onForgotPasswordClick'");
        view2131231140 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onForgotPasswordClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_no_account, "method 'onSignUpClick'");
        view2131231141 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSignUpClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so even if a later step fails, this binding counts
        // as already unbound.
        this.target = null;

        target.title = null;
        target.paperSignIn = null;
        target.email = null;
        target.password = null;
        target.validateButton = null;
        target.topBar = null;

        // Detaching the listeners drops the views' references to the anonymous classes, which hold
        // the activity.
        view2131231139.setOnFocusChangeListener(null);
        view2131231139 = null;
        ((TextView) view2131231234).setOnEditorActionListener(null);
        view2131231234.setOnFocusChangeListener(null);
        ((TextView) view2131231234).removeTextChangedListener(view2131231234TextWatcher);
        view2131231234TextWatcher = null;
        view2131231234 = null;
        view2131231143.setOnClickListener(null);
        view2131231143 = null;
        view2131231140.setOnClickListener(null);
        view2131231140 = null;
        view2131231141.setOnClickListener(null);
        view2131231141 = null;
    }
}
