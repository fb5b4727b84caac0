/*
 * Stand-in for linchaolong's ImagePicker (com.linchaolong.android.imagepicker, not served here):
 * startChooser opens the system's image chooser (ACTION_GET_CONTENT for images, under the given
 * title) and hands the chosen image's Uri to Callback.onPickImage. The result comes back to a
 * headless fragment that startChooser adds to the activity, so the activity need not forward
 * onActivityResult. It does not crop: setCropImage is only kept.
 */
package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ImagePicker {
	private static final String FRAGMENT_TAG = "ImagePicker";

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
		PickerFragment fragment = new PickerFragment();
		fragment.chooser = Intent.createChooser(pick, title);
		fragment.callback = callback;
		activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
	}

	public static abstract class Callback {

		/** 选中了图片 */
		public abstract void onPickImage(Uri imageUri);
	}

	/** 发起选择并接收结果，之后移除自己 */
	public static class PickerFragment extends Fragment {
		private static final int REQUEST_PICK = 0x2A;

		Intent chooser;
		Callback callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (chooser != null && savedInstanceState == null) {
				startActivityForResult(chooser, REQUEST_PICK);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == REQUEST_PICK) {
				if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && callback != null) {
					callback.onPickImage(data.getData());
				}
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}
}
