/*
 * Binds JianfaItem entries to the rows of a ListView and opens a detail screen when a row is
 * tapped. The owning activity replaces the whole data set through setData and then calls
 * notifyDataSetChanged. getView inflates a row once, caches its child views in a ViewHolder tag
 * and refills them for each position. Cover images are fetched through the shared Universal Image
 * Loader instance, with a placeholder for loading, empty and failed URLs, and are cached in memory
 * and on disk.
 */
package com.evtebex.android.activity.classroom.Jianfa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.classroom.ClassdetailActivity;
import com.evtebex.android.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class JianfaAdapter extends BaseAdapter {

    /**
     * Used to get the inflater, to build the detail Intent and to read stored preferences when a
     * row is tapped.
     */
    private Activity activity;
    private ImageLoader imageLoader;

    // 初始化配置对象
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater = null;

    /**
     * The adapter's own copy of the rows; getCount and getView read only from this list.
     */
    private List<JianfaItem> items = new ArrayList<>();

    //Constructor
    public JianfaAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 初始化图片加载工具
        initImageLoader();
    }

    // 初始化图片加载工具
    private void initImageLoader() {
        // getInstance returns the library's process-wide loader, so the configuration applied here
        // is shared with every other user of it.
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null) {
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(activity));
        }
        // RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but drops
        // alpha.
        displayOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.mrtx)
                .showImageForEmptyUri(R.drawable.mrtx)
                .showImageOnFail(R.drawable.mrtx).cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Clamps an out-of-range position to the last row: with 3 rows, position 5 returns index 2.
     */
    public JianfaItem getItemAt(int position) {
        if (position >= items.size()) {
            return items.get(items.size() - 1);
        } else {
            return items.get(position);
        }
    }

    /**
     * Replaces the contents instead of appending to them; callers must still call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setData(List<JianfaItem> addItems) {
        Log.d("data","put in data:" + addItems.toString());
        items.clear();
        items.addAll(addItems);
        Log.d("data","this.data:" + items.toString());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the entry's server id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled row already carries its ViewHolder in the tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.class_jianfa_item, null);
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.linearlayout);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_myclass_title);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_myclass_time);
            holder.coverView = (ImageView) convertView
                    .findViewById(R.id.img_myclass_content);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_myclass_username);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final JianfaItem item = getItemAt(position);
        final int id;

        Log.d("data", "adapter url:" + item.getPicUrl());
        Log.d("data", "adapter member_id:" + item.getMemberId());
         id = item.getId();

        // A null or empty picture URL sets the mrt drawable directly without the loader; every
        // other URL shows the mrtx placeholder while loading or on failure.
        if (item.getPicUrl() != null && !"".equals(item.getPicUrl())) {
            imageLoader.displayImage(item.getPicUrl(),
                    holder.coverView, displayOptions);
        } else {
            holder.coverView.setImageResource(R.drawable.mrt);
        }

        // The name line is set only when both nickname and teacher category are present; if either
        // is null, the text view is left as it was.
        if (item.getNickname() != null && item.getTeacherCat() != null) {
            holder.nameView.setText(item.getNickname() + "·" + item.getTeacherCat());
        }
        holder.titleView.setText(item.getTitle());
        holder.timeView.setText(item.getDesc());


        // A new listener is set on every bind and captures this row's id, so a recycled row opens
        // the entry it now shows. The detail screen also receives the member_id stored in
        // preferences.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("data","class jianfa onClick: id :" + id);
                Intent intent=new Intent(activity,ClassdetailActivity.class);
                intent.putExtra("member_id",Preferences.getInstance(activity).getInt("member_id"));
                intent.putExtra("id",id);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one inflated row and is attached to the row as its tag.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public ImageView coverView;
        public TextView nameView;
        private LinearLayout container;
    }
}
