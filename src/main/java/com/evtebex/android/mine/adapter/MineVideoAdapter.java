/*
 * Shows one JCVideoPlayerStandard per Region row from mine_video_item. setItems copies the given
 * list, and getView reuses rows through a holder stored as the view's tag. It then either sets up
 * the player with the row's videoUrl and a first-frame thumbnail, or hides the player when the URL
 * is null or empty. The constructor also initializes the Universal Image Loader singleton and
 * builds display options that use the bg_pic_white drawable for loading, empty and failed states.
 */
package com.evtebex.android.mine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtebex.android.R;
import com.evtebex.android.session.profile.Region;
import com.evtebex.android.video.VideoThumbnail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for video rows; each Region's videoUrl is the video URL.
 */
public class MineVideoAdapter extends BaseAdapter {
    private Context context;    // 上下文
    public LayoutInflater inflater = null;
    // 初始化视图容器
    public MineVideoViewHolder holder = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * setItems refills this list in place, so the caller's list is never held.
     */
    private List<Region> items = new ArrayList<>();
    private MineVideoAdapter.MineVideoFadeInListener loadingListener = new MineVideoAdapter.MineVideoFadeInListener();
    public MineVideoAdapter(Context context) {
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initImageLoader();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_pic_white)
                .showImageForEmptyUri(R.drawable.bg_pic_white)
                .showImageOnFail(R.drawable.bg_pic_white)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public Region getItemBean(int position) {
        // Positions at or past the end give the last item, so position 4 with 2 items gives item
        // 1. An empty list throws, because index -1 is read.
        return position >= items.size() ? items.get(items.size() - 1) : items.get(position);
    }

    public void setItems(List<Region> items) {
        // A null argument fails here, before the list is touched.
        Log.d("data","put in data:"+items.toString());
        this.items.clear();
        this.items.addAll(items);
        Log.d("data","this.data:"+this.items.toString());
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
        // The position serves as the id, so it tracks the slot rather than the Region.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MineVideoAdapter.MineVideoViewHolder holder = null;
        //判断是否有缓存
        if (convertView == null) {
            holder = new MineVideoAdapter.MineVideoViewHolder();
            // No parent is passed to inflate, so the root's XML layout params are dropped.
            convertView = inflater.inflate(R.layout.mine_video_item, null);
            holder.videoPlayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.my_dyna_videoview);
            convertView.setTag(holder);
        } else {
            holder = (MineVideoAdapter.MineVideoViewHolder) convertView.getTag();
        }
        //取出一个Item
        Region bean = getItemBean(position);

        //绑定xML的数据
        Log.d("data","adapter url:"+bean.getVideoUrl());
        String videoUrl = bean.getVideoUrl();
        // An empty string counts as no video. Visibility is set back to VISIBLE because a recycled
        // row may have been hidden by an earlier bind.
        if (videoUrl!= null&&!videoUrl.equals("")){
            Log.d("data","minedynalistadapter videourl:"+videoUrl);
            holder.videoPlayer.setVisibility(View.VISIBLE);
            holder.videoPlayer.setUp(videoUrl, 0, "");
            // 视频封面
            Bitmap firstFrameBitmap = VideoThumbnail.getVideoFrame(videoUrl);
            // With no frame returned the thumbnail is left as it was, so a reused row keeps
            // whatever image it showed before.
            if(firstFrameBitmap != null){
                holder.videoPlayer.thumbImageView.setImageBitmap(firstFrameBitmap);
            }
        }else {
            holder.videoPlayer.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds only the player, found once per inflated row.
     */
    class MineVideoViewHolder {
        public JCVideoPlayerStandard videoPlayer;
    }

    private static class MineVideoFadeInListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

        /**
         * Static, so the URLs that have already faded in are shared across all instances, one
         * entry per URL.
         */
        static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URL fades in over 500 ms only on its first completed load, and the check is a
                // linear scan of the list.
                boolean firstDisplay = !displayedUrls.contains(imageUri);
                if (firstDisplay) {
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUrls.add(imageUri);
                }
            }
        }
    }
}
