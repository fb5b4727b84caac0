/*
 * Grabs one frame from a video file with MediaMetadataRetriever and returns it as a Bitmap, or
 * null. On API 14 and up, only paths ending in lowercase ".mp4" are read. An
 * IllegalArgumentException from a bad source is printed and yields null, and the retriever is
 * released in the finally block.
 */
package com.evtebex.android.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public class VideoThumbnail {
	public static Bitmap getVideoFrame(String path) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (path.endsWith(".mp4")){
					retriever.setDataSource(path, new HashMap<String, String>());
					bitmap = retriever.getFrameAtTime();
				}
			} else {
				retriever.setDataSource(path);
				bitmap = retriever.getFrameAtTime();
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} finally {
			if (retriever != null) {
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
