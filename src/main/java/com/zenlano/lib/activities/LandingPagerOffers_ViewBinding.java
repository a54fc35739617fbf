/*
 * Binds LandingPagerOffers' four clickable views to its click handlers and keeps each view so that
 * unbind can detach it later. The one-argument constructor searches the activity's window decor
 * view. Every view must exist in the layout, and each listener is a debouncing listener, so quick
 * repeated taps do not reach the handler again.
 */
package com.zenlano.lib.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlano.lib.R;

public class LandingPagerOffers_ViewBinding implements Unbinder {
  private LandingPagerOffers target;

  private View view2131231072;

  private View view2131231080;

  private View view2131231079;

  private View view2131231074;

  @UiThread
  public LandingPagerOffers_ViewBinding(LandingPagerOffers target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LandingPagerOffers_ViewBinding(final LandingPagerOffers target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the description names the handler in the
    // error.
    view = Utils.findRequiredView(source, R.id.landing_page_button, "method 'onBuyClick'");
    view2131231072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.landing_page_toolbar_text_account, "method 'onAccountClick'");
    view2131231080 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.landing_page_toolbar_icon_close, "method 'onQuitClick'");
    view2131231079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuitClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.landing_page_help, "method 'onHelpClick'");
    view2131231074 = view;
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
    // unbind works only once; a second call throws. The listeners are removed so the views no
    // longer call into the activity, and the view references are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131231072.setOnClickListener(null);
    view2131231072 = null;
    view2131231080.setOnClickListener(null);
    view2131231080 = null;
    view2131231079.setOnClickListener(null);
    view2131231079 = null;
    view2131231074.setOnClickListener(null);
    view2131231074 = null;
  }
}
