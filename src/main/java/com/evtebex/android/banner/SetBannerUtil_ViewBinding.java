/*
 * Binds SetBannerUtil's pager field. The constructor finds ic_view_pager in the source view and
 * assigns it to the target, and unbind sets that field to null and drops the target.
 */
package com.evtebex.android.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtebex.android.R;

public class SetBannerUtil_ViewBinding implements Unbinder {
    private SetBannerUtil target;

    public SetBannerUtil_ViewBinding(SetBannerUtil target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.ic_view_pager, "field 'mViewPager'", ViewPager.class);
    }

    /**
     * @see butterknife.Unbinder#unbind()
     */
    @Override
    public void unbind() {
        SetBannerUtil target = this.target;
        // Clearing target first makes any later unbind call throw instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
    }
}
