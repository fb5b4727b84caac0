/*
 * Stand-in for linchaolong's ImagePicker (com.linchaolong.android.imagepicker, not served here):
 * startChooser opens the system's image chooser (ACTION_GET_CONTENT for images, under the given
 * title) from the activity, as the library does, so the chosen image comes back to the
 * activity's onActivityResult (the library hands it on to Callback.onPickImage only when the
 * activity forwards it, which no caller here does). It does not crop: setCropImage is only kept.
 */
package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ImagePicker {
	private static final int REQUEST_PICK = 0x2A;

	private CharSequence title;
	private boolean cropImage;

	public void setTitle(CharSequence title) {
		this.title = title;
	}

	public void setCropImage(boolean cropImage) {
		this.cropImage = cropImage;
	}

	public void startChooser(Activity activity, Callback callback) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(pick, title), REQUEST_PICK);
	}

	public static abstract class Callback {

		/** 选中了图片 */
		public abstract void onPickImage(Uri imageUri);
	}
}
