/*
 * Activity base that reports every pause and resume to the Bugtags library; its other overrides
 * pass straight through to Activity.
 */
package com.evtebex.android.Common.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class BaseActivity2 extends Activity {

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private boolean keyHandled;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyHandled) {
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Subclasses that override onPause or onResume must call super so these two reports stay
		// paired.
		com.bugtags.library.Bugtags.onPause(BaseActivity2.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.bugtags.library.Bugtags.onResume(BaseActivity2.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
