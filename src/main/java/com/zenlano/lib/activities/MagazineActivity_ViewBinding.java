/*
 * Binds MagazineActivity's seven view fields from a view hierarchy and clears them again on
 * unbind. No listeners are attached, so unbind only resets the target's fields. A second unbind
 * throws because the target reference has already been cleared.
 */
package com.zenlano.lib.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlano.lib.R;

public class MagazineActivity_ViewBinding implements Unbinder {
    private MagazineActivity target;

    @UiThread
    public MagazineActivity_ViewBinding(MagazineActivity target) {
        // Searches from the window's decor view, so the lookup covers the whole content hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MagazineActivity_ViewBinding(MagazineActivity target, View source) {
        this.target = target;

        // viewRoot is a plain View, so no cast is applied to it, unlike the typed lookups that
        // follow.
        target.viewRoot = Utils.findRequiredView(source, R.id.mag_root, "field 'viewRoot'");
        target.text1View = Utils.findRequiredViewAsType(source, R.id.mag_text1, "field 'text1View'", TextView.class);
        target.text2View = Utils.findRequiredViewAsType(source, R.id.mag_text2, "field 'text2View'", TextView.class);
        target.downloadView = Utils.findRequiredViewAsType(source, R.id.mag_download, "field 'downloadView'", TextView.class);
        target.magSmall = Utils.findRequiredViewAsType(source, R.id.mag_small, "field 'magSmall'", ImageView.class);
        target.magLarge = Utils.findRequiredViewAsType(source, R.id.mag_large, "field 'magLarge'", ImageView.class);
        target.magImg = Utils.findRequiredViewAsType(source, R.id.mag_img, "field 'magImg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MagazineActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that a later unbind call is rejected.
        this.target = null;

        target.viewRoot = null;
        target.text1View = null;
        target.text2View = null;
        target.downloadView = null;
        target.magSmall = null;
        target.magLarge = null;
        target.magImg = null;
    }
}
