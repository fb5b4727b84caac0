/*
 * Shows featured courses as a list, one row per entry with its image and title. Rows are recycled
 * through a holder in the view tag that also keeps the course id of the entry currently bound.
 * Tapping the image opens ClassdetailActivity with that id and the member id from preferences.
 * Images load through the shared ImageLoader with one placeholder drawable for loading, empty and
 * failed URLs.
 */
package com.evtebex.android.activity.classroom;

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
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class HotClassAdapter extends BaseAdapter {
    public LayoutInflater inflater = null;
    private List<HotClass> items = new ArrayList<HotClass>();
    private Activity context;
    // 定义一个ImageLoader对象
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * The activity is kept to inflate rows and to start the detail screen from click listeners.
     */
    public HotClassAdapter(Activity activity) {
        context = activity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initImageLoader();
    }


    private void initImageLoader() {
        // 实例化ImageLoader对象
        imageLoader = ImageLoader.getInstance();
        // Only the first caller in the process initialises the singleton; later adapters reuse its
        // configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }

        // 定义ImageLoader对象所需的属性
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrt)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.mrt)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.mrt)// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();// 创建配置过得DisplayImageOption对象
    }

    /**
     * Clamps positions past the end to the last entry. For example, with 4 entries, position 9
     * gives index 3. With no entries, items.get(-1) throws.
     */
    public HotClass getItemAt(int position) {
        if (position >= items.size()) {
            return items.get(items.size() - 1);
        }
        return items.get(position);
    }

    /**
     * Copies data_class, which must not be null, into the adapter's own list. It does not notify,
     * so the caller has to call notifyDataSetChanged.
     */
    public void setItems(List<HotClass> data_hotclass) {
        Log.d("data", "put in data:" + data_hotclass.toString());
        Log.d("xm","class put in data:" + data_hotclass.toString());
            items.clear();
            items.addAll(data_hotclass);

        Log.d("data", "this.data:" + items.toString());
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
        // Position is used as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotClassViewHolder holder;
        // Inflates hot_class_item for a new row and caches its image and title views in the tag;
        // recycled rows read them back.
        if (convertView == null) {
            holder = new HotClassViewHolder();
            convertView = inflater.inflate(R.layout.hot_class_item, null);

            holder.image = (ImageView) convertView.findViewById(R.id.mint_pic_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.tv_classitem_title);
            convertView.setTag(holder);
        } else {
            holder = (HotClassViewHolder) convertView.getTag();
        }
        HotClass item = getItemAt(position);
        // The numeric course id is turned into text, for example 42 becomes "42", and stored in
        // the holder for the click listener to read later.
        holder.classId= item.getCourseId() + "";
        Log.d("data", "adapter url:" + item.getImageUrl());
        // A null URL shows the placeholder drawable directly; any non-null URL, including an empty
        // one, goes to the loader, which uses the same placeholder for empty or failed URLs.
        if (item.getImageUrl() != null) {
            imageLoader.displayImage(item.getImageUrl(), holder.image,
                    displayOptions);
        } else {
            holder.image.setImageResource(R.drawable.mrt);
        }
        // The listener reads classId from the holder when the click happens rather than capturing
        // it now. After the row is recycled it therefore opens the entry bound last.
        final HotClassViewHolder boundHolder = holder;
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("xm","class id :"+boundHolder.classId);
                Intent intent = new Intent(context, ClassdetailActivity.class);
                intent.putExtra("id", boundHolder.classId);
                // The id is sent as a string extra and member_id as an int read from preferences,
                // so the receiver has to read each with the matching type.
                intent.putExtra("member_id", Preferences.getInstance(context).getInt("member_id"));
                context.startActivity(intent);
            }
        });

        holder.title.setText(item.getTitle());

        return convertView;
    }

    class HotClassViewHolder {
        public String classId;
        public ImageView image;
        public TextView title;
    }
}
