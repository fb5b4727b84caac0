/*
 * Shows one image per Category row, inflating mine_one_pic_item and loading each row's picUrl into
 * its ImageView with Glide. setItems copies the given list into the adapter's own list, getCount
 * reports its size, and getView reuses rows through a view holder stored as the view's tag. The
 * holder remembers the last URL loaded into its row so that rebinding the same URL is skipped.
 * While forceReload is false, loading also stops once the activity is null, finishing or
 * destroyed, and the placeholder is shown instead.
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
 * Adapter for single-image rows; each Category's picUrl is the image URL.
 */
public class MineOnePicAdapter extends BaseAdapter {
    private Activity activity;
    private int screenWidth;
    public LayoutInflater inflater = null;
    public MineOnePicViewHolder holder = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * The adapter owns this list. setItems replaces its contents instead of keeping the caller's
     * list, so later changes to that list do not reach the adapter.
     */
    private List<Category> items = new ArrayList<>();
    private MineOnePicAdapter.MineOnePicFadeInListener loadingListener = new MineOnePicAdapter.MineOnePicFadeInListener();
    /**
     * Never set to true in this class, so getView always takes the branch that checks the kept URL
     * and the activity state.
     */
    private boolean forceReload = false;

    public MineOnePicAdapter(Activity activity) {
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
        // Every state (loading, empty URI, failure) shows the mrt drawable. Images are cached in
        // memory and on disk and decoded as RGB_565, two bytes per pixel.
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
        // Positions past the end return the last item, so position 5 with 3 items gives item 2. An
        // empty list throws, because index -1 is read.
        return position >= items.size() ? items.get(items.size() - 1) : items.get(position);
    }

    public void setItems(List<Category> items) {
        // The argument must not be null, since toString is called on it before anything else.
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
        // The id is the position, so it follows the row slot rather than the Category after
        // setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MineOnePicAdapter.MineOnePicViewHolder holder = null;
        //判断是否有缓存
        if (convertView == null) {
            holder = new MineOnePicAdapter.MineOnePicViewHolder();
            // Inflated with no parent, so the root's layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.mine_one_pic_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.mint_pic_item_img);
            convertView.setTag(holder);
        } else {
            holder = (MineOnePicAdapter.MineOnePicViewHolder) convertView.getTag();
        }
        //取出一个Item
        Category bean = getItemBean(position);

        //绑定xML的数据
        Log.d("data", "adapter url:" + bean.getPicUrl());
        String picUrl = bean.getPicUrl();
        if (picUrl != null) {
            if (!this.forceReload) {
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions
                // test only null and finishing. In these states holder.url is left unchanged, so a
                // later bind of the same URL still counts as already loaded.
                if (this.activity == null || this.activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.activity.isDestroyed())) {
                    holder.imageView.setImageResource(R.drawable.mrt);
                } else {
                    // The holder keeps the URL last loaded into this recycled view. Rebinding
                    // the same URL skips the load and avoids flicker. The view tag is left to
                    // Glide, so a new URL's into() cancels the row's earlier load.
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
                // This branch reloads every time, ignoring both the URL kept and the activity state.
                com.bumptech.glide.Glide.with(activity)
                        .load(picUrl)
                        .placeholder(R.drawable.mrt)
                        .error(R.drawable.mrt)
                        .into(holder.imageView);
                //绑定标识符
                holder.url = picUrl;
            }
        }
        // A new listener is set on every bind; it does nothing, but it makes the image view
        // clickable.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    class MineOnePicViewHolder {
        public ImageView imageView;
        public String url;
    }

    private static class MineOnePicFadeInListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

        /**
         * Static, so the record of URLs already faded in is shared by every instance and lasts as
         * long as the class. It grows by one entry per new URL.
         */
        static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only a URL's first completed load fades in over 500 ms. contains scans the
                // linked list, so each check takes longer as more URLs are recorded.
                boolean firstDisplay = !displayedUrls.contains(imageUri);
                if (firstDisplay) {
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUrls.add(imageUri);
                }
            }
        }
    }
}
