/*
 * Looks up the tab radio group and image view in the given source view and stores them in the
 * HomeActiviy target's fields; unbind() later sets both back to null.
 */
package com.evtebex.android.newactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtebex.android.R;

public class HomeActiviy_ViewBinding implements Unbinder {
  private HomeActiviy target;

  public HomeActiviy_ViewBinding(HomeActiviy target, View source) {
    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.tab_main_radio_group, "field 'radioGroup'", RadioGroup.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.tab_main_iv, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeActiviy target = this.target;
    // A second unbind() call finds the target already cleared and fails instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.imageView = null;
  }
}
