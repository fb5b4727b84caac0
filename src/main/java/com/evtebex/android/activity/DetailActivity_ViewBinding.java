/*
 * ButterKnife binder for DetailActivity. The constructor finds R.id.ic_view_pager in the source
 * view and stores it in target.viewPager, failing if the view is absent. unbind clears the field
 * once and throws if called again.
 */
package com.evtebex.android.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtebex.android.R;
import android.support.v4.view.ViewPager;

public class DetailActivity_ViewBinding implements Unbinder {
    private DetailActivity target;

    public DetailActivity_ViewBinding(DetailActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.ic_view_pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        DetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
    }
}
