/*
 * Assigns ClassFragment's tab layout, view pager and search field from the inflated source view by
 * resource id. findRequiredViewAsType fails with the quoted field description if a view is missing
 * or of the wrong type.
 */
package com.evtebex.android.newfragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtebex.android.R;

public class ClassFragment_ViewBinding implements Unbinder {
  private ClassFragment target;

  public ClassFragment_ViewBinding(ClassFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.activity_home_list_tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_home_view_pager, "field 'viewPager'", ViewPager.class);
    target.main_search_et_input = Utils.findRequiredViewAsType(source, R.id.main_search_et_input, "field 'main_search_et_input'", EditText.class);
  }

  @Override
  public void unbind() {
    ClassFragment target = this.target;
    // Nulling target first makes any later unbind() throw, so the bindings are cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.main_search_et_input = null;
  }
}
