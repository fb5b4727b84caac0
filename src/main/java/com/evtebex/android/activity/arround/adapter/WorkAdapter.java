/*
 * Shows a list of work entries, each row with a title, content text and either an inline video
 * player or an image. setData copies entries into the adapter's own list, and getView binds the
 * entry at a position into a row whose child views are cached in a ViewHolder kept as the row's
 * tag. For rows with a video URL, an ImageLoadTask pulls a frame from the video on a background
 * thread and sets it as the player's thumbnail. Tapping a row opens DetailActivity with the
 * entry's member and dynamic ids when the "islogin" preference is true. Otherwise it shows a
 * confirm dialog whose listener opens LoginActivity.
 */
package com.evtebex.android.activity.arround.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.DetailActivity;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.video.VideoThumbnail;
import com.bumptech.glide.Glide;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class WorkAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<WorkItem> items = new ArrayList<WorkItem>();
    private Activity activity;
    private ViewHolder holder = null;
    private DialogHelper alertHelper;
    /**
     * Handed to the confirm dialog shown for taps while logged out; it only starts LoginActivity.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    };


    public WorkAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        alertHelper = new DialogHelper(activity);
    }

    /**
     * Called from ImageLoadTask.doInBackground, so the frame extraction by VideoThumbnail stays
     * off the UI thread.
     */
    private Bitmap loadBitmap(String url) {
        return VideoThumbnail.getVideoFrame(url);
    }

    // Positions past the end fall back to the last item.
    public WorkItem getWorkItem(int position) {
        return position >= items.size() ? items.get(items.size() - 1) : items.get(position);
    }

    /**
     * Clears and refills the adapter's own list rather than keeping the caller's, so later changes
     * to the passed list don't reach the adapter.
     */
    public void setData(List<WorkItem> items) {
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
        return getWorkItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever setData replaces or reorders entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and looks up the child views only for a new row; a recycled convertView already
        // carries its ViewHolder as tag.
        if (convertView == null) {
            ViewHolder newHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.zuopin_item, null);
            newHolder.titleView = (TextView) convertView.findViewById(R.id.zuopin_title);
            newHolder.contentView = (TextView) convertView.findViewById(R.id.zuopin_content);
            newHolder.imageView = (ImageView) convertView.findViewById(R.id.zuopin_img);
            newHolder.videoView = (JCVideoPlayerStandard) convertView.findViewById(R.id.zuopin_video);
            newHolder.container = (LinearLayout) convertView.findViewById(R.id.linearlayout);
            convertView.setTag(newHolder);
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final WorkItem item = getWorkItem(position);
        Log.d("data", "adapter url:" + item.getPicUrl());
        Log.d("data", "adapter member_id:" + item.getMemberId());
        // The ids are kept on the holder because the click listener reads them at tap time, not at
        // bind time.
        viewHolder.member_id = item.getMemberId();
        viewHolder.dynamic_id = item.getDynamicId();
        Log.d("data", "adapter holder.member_id:" + viewHolder.member_id);
        if (item.getNickname() != null && item.getNickname()!= null) {
            viewHolder.nameView.setText(item.getNickname() + "·" + item.getNickname());
        }
        String videoUrl = item.getVideoUrl();
        String pic_url = item.getPicUrl();
        // A null or empty video URL counts as no video; with a video, setUp loads it into the
        // player and the task fills in the thumbnail later.
        if (videoUrl!=null && !videoUrl.equals("")) {
            Log.d("data","minedynalistadapter videourl:" + videoUrl);
            viewHolder.videoView.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.videoView.setUp(videoUrl, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
            new ImageLoadTask(viewHolder).execute(videoUrl);
        } else {
            viewHolder.videoView.setVisibility(View.GONE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }

        // Picture loading runs whether or not a video is shown, so in the video case Glide fills
        // the hidden imageView; a null or empty pic_url hides the image.
        if (pic_url != null && !pic_url.equals("")) {
            Log.d("data", "arround pic_url:" + pic_url);
            // pic_url may list several URLs joined by commas, and only the first is shown; for
            // "a.jpg,b.jpg" Glide loads "a.jpg".
            if(pic_url.contains(",")){
                String[] pic_url_splits = pic_url.split(",");
                Glide.with(activity).load(pic_url_splits[0]).into(viewHolder.imageView);
            }else{
                Glide.with(activity).load(pic_url).into(viewHolder.imageView);
            }

        }else{
            viewHolder.imageView.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(item.getTitle());
        // Null or empty content shows the fixed placeholder text instead.
        if (item.getContent() != null && !item.getContent().equals("")) {
            viewHolder.contentView.setText(item.getContent());
        } else {
            viewHolder.contentView.setText("暂无");
        }
        // A new listener is set on every bind, replacing whatever a recycled row had.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is read at tap time, so logging in after the list was drawn takes
                // effect without rebinding.
                if(Preferences.getInstance(activity).getBoolean("islogin")){
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("member_id",viewHolder.member_id);
                    intent.putExtra("dynamic_id",viewHolder.dynamic_id);
                    Log.d("data","onClick: member_id:" + viewHolder.member_id + ",dynamic_id:" + viewHolder.dynamic_id);
                    activity.startActivity(intent);
                }else{
                    alertHelper.showConfirm("提示","查看此需要先登录，是否登录？","否","是",loginClickListener);
                }

            }
        });
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, plus the member and dynamic ids of the
     * entry last bound to it.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView nameView;
        public TextView contentView;
        public ImageView imageView;
        public JCVideoPlayerStandard videoView;
        public LinearLayout container;
        public int member_id;
        public int dynamic_id;
    }

    // Loads a frame of the video and shows it as the player's thumbnail.
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * The bitmap is set on this holder's player when the task finishes.
         */
        ViewHolder holder;

        public ImageLoadTask(ViewHolder holder) {
            this.holder = holder;
        }

        protected Bitmap loadImage(String... params) {
            return loadBitmap(params[0]);
        }

        protected void showImage(Bitmap image) {
            super.onPostExecute(image);
            if (image != null) {
                holder.videoView.thumbImageView.setImageBitmap(image);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadImage(params);
        }

        /**
         * Runs on the UI thread after doInBackground; a null frame leaves the player's thumbnail
         * untouched.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showImage(bitmap);
        }
    }
}
