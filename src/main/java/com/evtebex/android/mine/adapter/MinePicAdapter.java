/*
 * Shows image rows from mine_pic_item, loading each Category's picUrl into the row's ImageView
 * through Glide. Items are copied in by setItems and counted by getCount, and getView recycles
 * rows with a holder kept in the view's tag. A bind is skipped when the holder already has that
 * URL, and, while forceReload is false, when the activity is null, finishing or destroyed, in
 * which case the placeholder is set. The constructor also initializes the Universal Image Loader
 * singleton and builds its display options.
 */
package com.evtebex.android.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtebex.android.R;
import com.evtebex.android.session.profile.Category;
import com.evtebex.android.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for image rows built from the mine_pic_item layout; each Category's picUrl is the image
 * URL.
 */
public class MinePicAdapter extends BaseAdapter {
    private Activity activity;
    private int screenWidth;
    public LayoutInflater inflater = null;
    public MinePicViewHolder holder = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * setItems clears and refills this list, so the adapter never shares the caller's list object.
     */
    private List<Category> items = new ArrayList<>();
    private MinePicAdapter.MinePicFadeInListener loadingListener = new MinePicAdapter.MinePicFadeInListener();
    /**
     * No code here changes it, so the forced branch in getView is never taken.
     */
    private boolean forceReload = false;

    public MinePicAdapter(Activity activity) {
        this.activity = activity;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenWidth = ScreenUtil.getScreenWidth(activity);

        initImageLoader();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        // The mrt drawable covers loading, empty URIs and failures, with memory and disk caching
        // and RGB_565 decoding at two bytes per pixel.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrt)
                .showImageForEmptyUri(R.drawable.mrt)
                .showImageOnFail(R.drawable.mrt)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public Category getItemBean(int position) {
        // Clamps overshooting positions to the last item, so position 7 with 4 items returns item
        // 3. With no items, index -1 is read and the call throws.
        return position >= items.size() ? items.get(items.size() - 1) : items.get(position);
    }

    public void setItems(List<Category> items) {
        // A null argument throws here, since its toString runs first.
        Log.d("data", "put in data:" + items.toString());
        this.items.clear();
        this.items.addAll(items);
        Log.d("data", "this.data:" + this.items.toString());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemBean(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they describe the slot, not the item in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MinePicAdapter.MinePicViewHolder holder = null;
        //判断是否有缓存
        if (convertView == null) {
            holder = new MinePicAdapter.MinePicViewHolder();
            // Inflating without a parent means the layout's root params are ignored.
            convertView = inflater.inflate(R.layout.mine_pic_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.mint_pic_item_img);
            convertView.setTag(holder);
        } else {
            holder = (MinePicAdapter.MinePicViewHolder) convertView.getTag();
        }
        //取出一个Item
        Category bean = getItemBean(position);

        //绑定xML的数据
        Log.d("data", "adapter url:" + bean.getPicUrl());
        String picUrl = bean.getPicUrl();
        if (picUrl != null) {
            if (!this.forceReload) {
                // isDestroyed is checked only on API 17 (JELLY_BEAN_MR1) and above, where it
                // exists. The placeholder path leaves holder.url as it was.
                if (this.activity == null || this.activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.activity.isDestroyed())) {
                    holder.imageView.setImageResource(R.drawable.mrt);
                } else {
                    // The holder keeps the URL already shown in this recycled view, so binding it
                    // again does no new load. The view tag stays Glide's, so into() cancels the
                    // row's earlier load.
                    if (!picUrl.equals(holder.url)) {
                        com.bumptech.glide.Glide.with(activity)
                                .load(picUrl)
                                .placeholder(R.drawable.mrt)
                                .error(R.drawable.mrt)
                                .into(holder.imageView);
                        //绑定标识符
                        holder.url = picUrl;
                    }
                }
            } else {
                // Forced path: loads regardless of the URL kept or the activity's state.
                com.bumptech.glide.Glide.with(activity)
                        .load(picUrl)
                        .placeholder(R.drawable.mrt)
                        .error(R.drawable.mrt)
                        .into(holder.imageView);
                //绑定标识符
                holder.url = picUrl;
            }
        }
        // Replaced on each bind with an empty listener, which still makes the image clickable.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    /**
     * Being an inner class, each holder references its enclosing adapter.
     */
    class MinePicViewHolder {
        public ImageView imageView;
        public String url;
    }

    private static class MinePicFadeInListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

        /**
         * Shared by all instances because it is static. It holds every URL that has already faded
         * in, one entry each.
         */
        static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The fade of 500 ms runs only on a URL's first completed load, and the lookup is
                // a linear scan of the list.
                boolean firstDisplay = !displayedUrls.contains(imageUri);
                if (firstDisplay) {
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUrls.add(imageUri);
                }
            }
        }
    }
}
