/*
 * Keeps ImageItem entries for a list view and reports their count, items and ids. The constructor
 * initialises the process-wide ImageLoader with a default configuration and builds display options
 * with a shared placeholder. The nested FadeInListener fades an image in only the first time a
 * given URI finishes loading. It tracks seen URIs in a static list shared by all adapter
 * instances.
 */
package com.evtebex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtebex.android.R;
import com.evtebex.android.model.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 只是显示图片的适配器
 */
public class ImageListAdapter extends BaseAdapter {
	private List<ImageItem> items = new ArrayList<ImageItem>();
	//以下为ImageLoader添加的属性
	private ImageLoader imageLoader;
	private Context context;
	private DisplayImageOptions displayOptions;
	private FadeInListener listener = new FadeInListener();

	public ImageListAdapter(Context mContext) {
		context = mContext;
		//以下为ImageLoader的初始化
		initLoader();
	}


	/**
	 * Same setup as the other adapters: the singleton ImageLoader gets the library's default
	 * configuration, and one placeholder drawable serves loading, empty-URI and failure states.
	 */
	private void initLoader() {

		// 获取到ImageLoader的实例
		imageLoader = ImageLoader.getInstance();

		//初始化imageLoader
		if (imageLoader != null) {
			imageLoader
					.init(ImageLoaderConfiguration
							.createDefault(context));
		}

		// 用于展示图片的DisplayImageOptions配置


		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_pic_white)
				.showImageForEmptyUri(R.drawable.bg_pic_white)
				.showImageOnFail(R.drawable.bg_pic_white).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}


	//要获取实体的列表
	public ImageItem getEntry(int position) {

		// An index past the end returns the last item: with two items, position 4 yields index 1.
		// An empty list makes this read index -1.
		return position >= items.size() ? items.get(items.size() - 1)
				: items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return getEntry(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}


	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		return view;
	}

	/**
	 * Plays a 500 ms fade on an ImageView when a bitmap finishes loading for a URI it has not seen
	 * before.
	 */
	private static class FadeInListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener and loader thread shares it. Entries are only
		 * ever added, so each URI fades in at most once for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains scans the linked list, so this check grows with the number of URIs
				// already shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
