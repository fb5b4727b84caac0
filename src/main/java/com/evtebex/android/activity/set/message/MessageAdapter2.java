/*
 * Binds SystemMessage rows to a ListView. setItems copies the given list into the adapter's own
 * list. getView inflates msg_messageinfo_item only when no recycled view is offered, and caches
 * its avatar, content and time views in a ViewHolder tag. Each row shows the fixed pic_hd avatar
 * plus the message's content and create time. The constructor also sets up the shared ImageLoader
 * and its display options.
 */
package com.evtebex.android.activity.set.message;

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
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter2 extends BaseAdapter {

    private LayoutInflater inflater = null;

    /**
     * Owned by the adapter and refilled by setItems, so later changes to the caller's list don't
     * show until setItems is called again.
     */
    private List<SystemMessage> items = new ArrayList<SystemMessage>();

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    private Activity activity;

    private com.evtebex.android.dialog.DialogHelper dialogHelper;

    public MessageAdapter2(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dialogHelper = new DialogHelper(this.activity);
        initImageLoader();
    }

    private void initImageLoader() {
        this.imageLoader = ImageLoader.getInstance();
        // Initialises the process-wide ImageLoader singleton with default settings built from this
        // activity.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(this.activity));
        // All three placeholder cases use mrtx; RGB_565 stores two bytes per pixel instead of
        // four.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrtx)
                .showImageForEmptyUri(R.drawable.mrtx)
                .showImageOnFail(R.drawable.mrtx)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Positions past the end are clamped to the last element; with three items, position 5 returns
     * index 2. Negative positions are not clamped.
     */
    public SystemMessage getItemAt(int position) {
        if(position >= this.items.size()){
            return this.items.get(this.items.size()-1);
        }else{
            return this.items.get(position);
        }

    }

    public void setItems(List<SystemMessage> items) {
        Log.d("data","put in data:"+items.toString());
        // Clear followed by addAll copies the elements, so passing the adapter's own list here
        // would empty it first.
        this.items.clear();
        this.items.addAll(items);
        Log.d("data","this.data:"+this.items.toString());
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across calls to setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.msg_messageinfo_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_myatt_head);
            holder.content= (TextView) convertView.findViewById(R.id.message);
            holder.time = (TextView) convertView.findViewById(R.id.create_time);
            convertView.setTag(holder);
        } else {
            // For a recycled row, the views cached in its tag are reused instead of being looked
            // up again.
            holder = (ViewHolder) convertView.getTag();
        }

        SystemMessage entity = getItemAt(position);

        // The avatar is always the fixed pic_hd drawable; imageLoader is not used for rows.
        holder.avatar.setImageResource(R.drawable.pic_hd);
        String contentStr=entity.getContent();
        String createTime=entity.getCreateTime();
        holder.content.setText(contentStr);
        holder.time.setText(createTime);

        return convertView;
    }

    class ViewHolder {
        public ImageView avatar;
        public TextView time;
        public TextView content;
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent loginIntent=new Intent(activity, LoginActivity.class);
            activity.startActivity(loginIntent);
        }
    };

}
