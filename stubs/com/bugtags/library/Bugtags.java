/*
 * Stand-in for the Bugtags crash-report SDK (com.bugtags.library, not served here): reports
 * nothing; the lifecycle calls do nothing.
 */
package com.bugtags.library;

import android.app.Activity;

public class Bugtags {

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
