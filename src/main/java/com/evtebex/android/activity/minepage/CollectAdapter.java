/*
 * Binds a list of collected posts to ListView rows. setData copies the caller's list into the
 * adapter's own list. getView inflates a row only when no recycled view is given, caches its child
 * views in a CollectHolder stored as the view's tag, and then fills them from the CollectItem at
 * that position. Remote images go through the process-wide Universal Image Loader singleton, using
 * one set of display options built in the constructor.
 */
package com.evtebex.android.activity.minepage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtebex.android.Common.CircleImageView;
import com.evtebex.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CollectAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * The adapter owns this list; setData copies into it, so later edits to the caller's list are
     * not seen until setData runs again.
     */
    private List<CollectItem> items = new ArrayList<CollectItem>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private Activity activity;

    public CollectAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must run after activity is assigned, because the default loader configuration is built
        // from it.
        initImageLoader();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        // The drawable mrtx is shown while loading, for an empty URI and on failure. Results are
        // cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrtx)
                .showImageForEmptyUri(R.drawable.mrtx)
                .showImageOnFail(R.drawable.mrtx).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    private CollectHolder currentHolder = null;

    /**
     * A position at or past the end returns the last item instead of throwing: with 3 items,
     * position 5 yields index 2. On an empty list, size() - 1 is -1 and get throws.
     */
    public CollectItem getItemAt(int position) {
        if (position >= items.size()) {
            return items.get(items.size() - 1);
        } else {
            return items.get(position);
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that for the list to redraw.
     */
    public void setData(List<CollectItem> items) {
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
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift whenever setData replaces the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        // Inflation and the findViewById lookups happen only for new rows; recycled rows reuse the
        // holder stored as the tag below.
        if (convertView == null) {
            currentHolder = new CollectHolder();

            // Inflated with a null parent, so the root layout's layout params are not applied from
            // a parent.
            convertView = inflater.inflate(R.layout.my_collect_item, null);
            currentHolder.title = (TextView) convertView
                    .findViewById(R.id.tv_mycoll_title);
            currentHolder.content = (TextView) convertView
                    .findViewById(R.id.tv_mycoll_content);

            currentHolder.deleteImage = (ImageView) convertView
                    .findViewById(R.id.img_mycoll_red);
            currentHolder.contentImage = (ImageView) convertView
                    .findViewById(R.id.img_mycoll_content);
            currentHolder.seenNum = (TextView) convertView
                    .findViewById(R.id.tv_mycoll_seenum);

            currentHolder.head = (CircleImageView) convertView
                    .findViewById(R.id.img_mycoll_head);
            currentHolder.username = (TextView) convertView
                    .findViewById(R.id.tv_mycoll_username);

            currentHolder.likeIcon = (ImageView) convertView
                    .findViewById(R.id.img_mycoll_islike);
            currentHolder.likeNum = (TextView) convertView
                    .findViewById(R.id.tv_mycoll_likenum);

            convertView.setTag(currentHolder);
        }

        // Read back from the tag for both new and recycled rows, so the code below runs the same
        // way in both cases.
        currentHolder = (CollectHolder) convertView.getTag();
        CollectItem currentItem = getItemAt(position);

        Log.d("data", "adapter url:" + currentItem.getImageUrls());
        // These ids are copied into the holder on every bind; nothing in this adapter reads them.
        currentHolder.memberId = currentItem.getMemberId();
        currentHolder.dynamicId = currentItem.getDynamicId();
        String imageUrls = currentItem.getImageUrls();
        // A value such as "a.jpg,b.jpg" is split on commas and only "a.jpg" is loaded; a single
        // URL is loaded as is.
        if (!(imageUrls == null || "".equals(imageUrls))) {
            // 多张图片时只显示第一张
            if (imageUrls.contains(",")) {
                String[] urls = imageUrls.split(",");
                imageLoader.displayImage(urls[0], currentHolder.contentImage, displayOptions);
            } else {
                imageLoader.displayImage(imageUrls, currentHolder.contentImage,
                        displayOptions);
            }
        } else {
            // A placeholder is picked at random on each bind, so the same item may show a
            // different placeholder after scrolling.
            int index = new Random().nextInt(2);
            int[] resources = {R.drawable.nopic1, R.drawable.nopic2,
                    R.drawable.nopic3};
            currentHolder.contentImage.setImageResource(resources[index]);
        }

        imageLoader.displayImage(String.valueOf(R.drawable.delete_photo),
                currentHolder.deleteImage, displayOptions);
        // The delete icon is hidden on every bind in this adapter.
        currentHolder.deleteImage.setVisibility(View.GONE);

        // A null or empty head URL shows the default drawable directly, without going through the
        // loader.
        if (!(currentItem.getHeadUrl() == null || "".equals(currentItem.getHeadUrl()))) {
            imageLoader.displayImage(currentItem.getHeadUrl(),
                    currentHolder.head, displayOptions);
        } else {
            currentHolder.head.setImageResource(R.drawable.mrtx);
        }
        if (currentItem.getNickname() != null) {
            currentHolder.username.setText(currentItem.getNickname());
        }
        currentHolder.title.setText(currentItem.getTitle());
        // Hides the content view when there is no text. The else branch sets VISIBLE again,
        // because a recycled row may have been hidden earlier.
        if (currentItem.getContent() == null
                || "".equals(currentItem.getContent())) {
            currentHolder.content.setVisibility(View.GONE);
        } else {
            currentHolder.content.setVisibility(View.VISIBLE);
            currentHolder.content.setText(currentItem.getContent());
        }

        // Counts are Strings in CollectItem, so setText takes the CharSequence overload; an int
        // here would be read as a resource id.
        currentHolder.seenNum.setText(currentItem.getSeenCount());

        Log.d("data", "getView: islike=" + currentItem.getIsLike());
        // Only 0 shows the unliked icon; every other value shows dt_zan02.
        if (currentItem.getIsLike() == 0) {
            currentHolder.likeIcon.setImageResource(R.drawable.dt_zan);
        } else {
            currentHolder.likeIcon.setImageResource(R.drawable.dt_zan02);
        }
        currentHolder.likeNum.setText(currentItem.getLikeCount());

        currentHolder.deleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    /**
     * 适配器内部类
     */
    class CollectHolder {
        /**
         * The two ids are refreshed on each bind, while the view fields are set once, when the row
         * is inflated.
         */
        private int memberId;
        private int dynamicId;
        public ImageView deleteImage;
        public ImageView contentImage;
        public TextView seenNum;
        public TextView title;
        public TextView content;
        public CircleImageView head;
        public TextView username;
        public ImageView likeIcon;
        public TextView likeNum;
    }
}
