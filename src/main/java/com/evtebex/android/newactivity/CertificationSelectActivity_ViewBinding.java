/*
 * Binds CertificationSelectActivity's three views in the constructor and clears them in unbind.
 * The constructor requires each id to exist with the expected type, or the lookup throws.
 */
package com.evtebex.android.newactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtebex.android.R;

public class CertificationSelectActivity_ViewBinding implements Unbinder {
  private CertificationSelectActivity target;

  public CertificationSelectActivity_ViewBinding(CertificationSelectActivity target, View view) {
    this.target = target;
    target.imageView_back = Utils.findRequiredViewAsType(view, R.id.certification_select_image_btn, "field 'imageView_back'", ImageView.class);
    target.select_user_linearLayout = Utils.findRequiredViewAsType(view, R.id.certification_select_user_ll, "field 'select_user_linearLayout'", LinearLayout.class);
    target.select_hairdresser_ll = Utils.findRequiredViewAsType(view, R.id.certification_select_hairdresser_ll, "field 'select_hairdresser_ll'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CertificationSelectActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared before its fields, so a failure while nulling the fields still
    // leaves the binding marked as unbound.
    this.target = null;

    target.imageView_back = null;
    target.select_user_linearLayout = null;
    target.select_hairdresser_ll = null;
  }
}
