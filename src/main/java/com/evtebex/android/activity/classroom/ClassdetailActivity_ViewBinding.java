/*
 * Binds the activity's view pager from the inflated layout: the constructor finds the required
 * R.id.ic_view_pager view and assigns it to the target, and unbind clears it again.
 */
package com.evtebex.android.activity.classroom;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtebex.android.R;
import android.support.v4.view.ViewPager;

public class ClassdetailActivity_ViewBinding implements Unbinder {
  private ClassdetailActivity target;

  public ClassdetailActivity_ViewBinding(ClassdetailActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.ic_view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ClassdetailActivity target = this.target;
    // A second unbind throws, because the target reference is dropped on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
