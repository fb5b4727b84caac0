/*
 * List adapter for comment messages. It keeps its own copy of MessageItem rows and inflates
 * msg_comment_item views, caching the lookups in a ViewHolder. It loads avatars through Universal
 * Image Loader, with a default drawable as placeholder. Tapping an avatar checks the stored
 * "islogin" flag at that moment, then either opens MainpageActivity with the member id or shows a
 * confirm dialog whose listener opens LoginActivity.
 */
package com.evtebex.android.activity.set.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.MainpageActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.util.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * setMessages copies items into this list instead of keeping the caller's list.
     */
    private List<MessageItem> messages = new ArrayList<>();

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private boolean isLoggedIn;
    private DialogHelper dialogHelper;

    public MessageAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogHelper = new DialogHelper(this.activity);
        initImageLoader();
    }

    private void initImageLoader() {
        // ImageLoader is a process-wide singleton; it is initialised with the default
        // configuration each time an adapter is built.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // 使用DisplayImageOption.Builder()创建DisplayImageOptions
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mrtx)
                .showImageForEmptyUri(R.drawable.mrtx)
                .showImageOnFail(R.drawable.mrtx)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();// 设置图片以如何的编码方式显示
    }

    /**
     * A position past the end returns the last item: with 3 items, position 5 gives index 2. With
     * no items, both branches throw.
     */
    public MessageItem getMessageAt(int pos) {
        return pos >= messages.size() ? messages.get(messages.size() - 1) : messages.get(pos);
    }

    /**
     * Clears and refills the list but does not notify; the caller must call notifyDataSetChanged
     * for the list to redraw.
     */
    public void setMessages(List<MessageItem> data) {
        Log.d("data", "put in data:" + data.toString());
        messages.clear();
        this.messages.addAll(data);
        Log.d("data", "this.data:" + messages.toString());
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids are not stable across data changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A holder is created only when no recycled view is given; recycled views already carry
        // theirs in the tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();

            vi = inflater.inflate(R.layout.msg_comment_item, null);

            holder.avatarImage = (ImageView) vi.findViewById(R.id.img_myatt_head);
            holder.nameText = (TextView) vi.findViewById(R.id.tv_myatt_username);
            holder.contentText = (TextView) vi.findViewById(R.id.message);
            holder.relationImage = (ImageView) vi.findViewById(R.id.btn_myatt_relation);

            vi.setTag(holder);

        }

        ViewHolder holder = (ViewHolder) vi.getTag();
        MessageItem msg = getMessageAt(position);
        // Copied into a final local so the click listener below uses this row's id even after the
        // view is recycled.
        final int memberId = msg.getMemberId();
        Log.d("data", "adapter url:" + msg.getAvatarUrl());

        // An empty or null URL sets the default drawable directly and skips the loader.
        if (!TextUtils.isEmpty(msg.getAvatarUrl())) {
            imageLoader.displayImage(msg.getAvatarUrl(), holder.avatarImage, displayOptions);
        } else {
            holder.avatarImage.setImageResource(R.drawable.mrtx);
        }

        // A new listener is set on every bind, so it always holds the id of the row currently
        // shown.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLoggedIn = Preferences.getInstance(activity).getBoolean("islogin");
                if (isLoggedIn) {
                    Intent intent = new Intent(activity, MainpageActivity.class);
                    Log.d("data", "onClick: holder.follow_member_id" + memberId);
                    intent.putExtra("member_id", memberId);
                    activity.startActivity(intent);
                } else {
                    // The dialog's options are "否" and "是"; loginClickListener opens
                    // LoginActivity.
                    dialogHelper.showConfirm("提示", "查看此需要先登录，是否登录？", "否", "是", loginClickListener);
                }
            }
        });

        if (!TextUtils.isEmpty(msg.getNickname())) {
            holder.nameText.setText(msg.getNickname());
        } else {
            holder.nameText.setText("未设置昵称");
        }

        String commentStr = msg.getContent();
        // The comment text follows a fixed label; null content appears as "null" because of string
        // concatenation.
        holder.contentText.setText("评论了我：" + commentStr);

        // Tapping the relation icon only writes a log entry.
        holder.relationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("xm", "onClick: ");
            }
        });

        return vi;
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            activity.startActivity(loginIntent);
        }
    };

    class ViewHolder {
        public TextView nameText;
        public ImageView avatarImage;
        public TextView contentText;
        public ImageView relationImage;
    }
}
