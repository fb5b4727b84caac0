/*
 * Configures the given Banner in one chained call, images, titles and a click listener, and starts
 * it inside the constructor, so creating the object is its whole use.
 */
package com.evtebex.android.rotation;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

/**
 * 给Banner设置图片和标题并开始轮播，点击某一页时回调它的序号
 */
public class SetBanner {

    public SetBanner(Banner banner, List<String> imageUrls, List<String> titles, final ClickCallback callback) {
        banner.setImages(imageUrls)
                .setBannerTitles(titles)
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // Forwards the clicked page's position unchanged, so a null callback fails
                        // only when a page is tapped.
                        callback.onIndexClick(position);
                    }
                })
                .start();
    }

    /**
     * banner点击回调
     */
    public interface ClickCallback {
        void onIndexClick(int position);
    }
}
