/*
 * Supplies ViewPager pages from a list of BannerItems. For each instantiated position it creates a
 * new view, either a Glide-loaded ImageView for type 0 or a CustomVideoView otherwise, and adds it
 * to the container. That same view is returned as the page key, which isViewFromObject compares by
 * identity and destroyItem removes.
 */
package com.evtebex.android.banner;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<BannerItem> items;

    public BannerPagerAdapter(Activity activity, List<BannerItem> items) {
        this.activity = activity;
        // A null or empty list is replaced by a new empty list, so getCount returns 0 instead of
        // failing on null.
        if (items == null || items.size() == 0) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (items.get(position).getType() == 0) {
            ImageView imageView = new ImageView(activity);
            Glide.with(activity)
                    .load(items.get(position).getUrl())
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        } else {
            CustomVideoView videoView = new CustomVideoView(activity);
            // bindActivity drops the view's own touch handling, so swipes reach the pager, and
            // starts playback once the player is prepared.
            videoView.bindActivity(activity);
            String videoUrl = items.get(position).getUrl();
            Log.d("xm", "instantiateItem: videourl :" + videoUrl);
            // A null or empty URL means no path is set, so the view is added with no source and
            // nothing is prepared.
            if (videoUrl!=null&&!"".equals(videoUrl)) {
                videoView.setVideoPath(videoUrl);
            }
            container.addView(videoView);
            return videoView;
        }
    }
}
