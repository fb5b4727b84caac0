/*
 * Abstract holder of an OfflineMapActivity for subclasses that implement four abstract hooks.
 * Attach the activity with a(OfflineMapActivity) before calling e(); dip conversion falls back to
 * the raw value without it.
 */
package com.amap.api.a;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

public abstract class b{
	protected OfflineMapActivity a = null;
	public abstract RelativeLayout b();
	public abstract void a();
	public abstract void a(View contentView);
	public abstract void c();
	
	public final void a(OfflineMapActivity activity) {
		this.a = activity;
	}

	public final void e(){

		a.showScr();
	}
	
	public  boolean d(){
		return true;
	}
	
	/**
	 * 把dip像素值转换为屏幕的逻辑位置
	 */
	public final int a(float dip) {
		if(a!=null){
		final float densityDpi = a.getResources().getDisplayMetrics().densityDpi;
		// Scales by densityDpi/160 and rounds half up: 10 dip at 480 dpi gives 30.5, which the
		// cast truncates to 30.
		return (int) (dip * (densityDpi / DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
		}else{
	    return (int) dip;
		}

	}
}
