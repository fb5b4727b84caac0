/*
 * Binds and unbinds BannerActivity's pager. The constructor looks up ic_view_pager in the source
 * view and stores it in the target's field, and unbind clears that field and the target reference.
 */
package com.evtebex.android.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evtebex.android.R;

public class BannerActivity_ViewBinding implements Unbinder {
    private BannerActivity target;

    public BannerActivity_ViewBinding(BannerActivity target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.ic_view_pager, "field 'mViewPager'", ViewPager.class);
    }

    /**
     * @see butterknife.Unbinder#unbind()
     */
    @Override
    public void unbind() {
        BannerActivity target = this.target;
        // A second unbind throws, because the first call already cleared the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
    }
}
