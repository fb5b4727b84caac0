/*
 * Backs the image picker grid shown when posting: one cell per chosen path plus a trailing add
 * cell. getCount adds one to paths.size(). getView draws the add drawable at index paths.size()
 * and loads every other path with Glide. Each image cell's delete button removes its path from the
 * caller's list and refreshes the grid. The constructor also initialises the shared ImageLoader
 * and builds display options.
 */
package com.evtebex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evtebex.android.R;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖时图片选择列表适配器
 *
 */
public class ImagePickAdapter extends BaseAdapter {
	/**
	 * Only logged by the delete handler; nothing here changes it from -1.
	 */
	private int selectedIndex = -1;
	private List<String> paths;
	private Context context;
	private GridView gridView;
	private LayoutInflater inflater = null;
	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	private ImagePickViewHolder holder;
	//以下为ImageLoader添加的属性
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public ImagePickAdapter(List<String> paths, Context context, GridView gridView) {
		this.paths = paths;
		this.context = context;
		this.gridView = gridView;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//以下为ImageLoader的初始化
		initLoader();
	}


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


	public String getPath(int i) {

		return paths.get(i);
	}

	@Override
	public int getCount() {
		// The extra slot is the add cell, so two paths give three cells, and index 2 is the add
		// cell.
		return paths.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		return getPath(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			holder = new ImagePickViewHolder();
			view = inflater.inflate(R.layout.item, viewGroup, false);
			holder.image = (ImageView) view.findViewById(R.id.imageView);
			holder.deleteButton = (ImageView) view.findViewById(R.id.dele_image);

			view.setTag(holder);

		}

		// Read back from the tag on every call, for both newly inflated and recycled rows.
		holder = (ImagePickViewHolder) view.getTag();

		if (position == this.paths.size()) {
			holder.image.setImageResource(R.drawable.fb_jh);
			// On the add cell only the button is hidden, so any delete listener a recycled row
			// carried stays attached but cannot be tapped.
			holder.deleteButton.setVisibility(View.GONE);
			
		}
		else {
			final String imgurl = getPath(position);

			Log.d("xm", "getview adapter imgurl：" + imgurl);
			holder.deleteButton.setVisibility(View.VISIBLE);
			Glide.with(context).load(imgurl).into(holder.image);
			/**
			 * 图片的删除
			 */
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d("xm", "MyAdapter onClick: " + selectedIndex);
					List<String> list = new ArrayList<String>();
					// Removes by the position captured at bind time. The remaining paths are then
					// copied out and back into the same list object, so the caller's list ends up
					// holding exactly the remaining entries.
					paths.remove(position);
					list.addAll(paths);
					//把paths中的所有值都去除掉
					paths.clear();
					paths.addAll(list);

					notifyDataSetChanged();

				}
			});
		}
		return view;
	}

	//id为imageView的Viewholder
	public class ImagePickViewHolder {
		public ImageView image;
		public ImageView deleteButton;
	}
}
