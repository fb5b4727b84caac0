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

    target.tabLayout = Utils.a(source, R.id.activity_home_list_tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.a(source, R.id.activity_home_view_pager, "field 'viewPager'", ViewPager.class);
    target.main_search_et_input = Utils.a(source, R.id.main_search_et_input, "field 'main_search_et_input'", EditText.class);
  }
}
