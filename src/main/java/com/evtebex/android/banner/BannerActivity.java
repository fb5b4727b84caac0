/*
 * Hosts a ViewPager banner. After the layout is inflated and the views are bound, it builds four
 * sample items that alternate between images (type 0, 2000 ms) and videos (type 1, 27000 ms). It
 * then hands them to SetBannerUtil, which installs the adapter and the auto-advance timer.
 */
package com.evtebex.android.banner;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerActivity extends BaseActivity {
    /**
     * Starts at 5000 ms and is overwritten in initBanner by the first item's duration.
     */
    private long interval = 5000;
    @BindView(R.id.ic_view_pager)
    public ViewPager mViewPager;
    private List<BannerItem> bannerItems;
    private TimerTask timerTask;
    private Timer timer;

    public void initBanner() {
        bannerItems = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            BannerItem advertise = new BannerItem();
            // Indices 1 and 3 become videos and 0 and 2 become images, so the list reads image,
            // video, image, video.
            if (i == 1 || i == 3) {
                advertise.setTitle("动画片");
                advertise.setUrl("http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4");
                advertise.setDuration(27000);
                advertise.setType(1);
                bannerItems.add(advertise);
            } else {
                advertise.setTitle("广告");
                advertise.setUrl("http://pic11.nipic.com/20101201/4452735_182232064453_2.jpg");
                advertise.setDuration(2000);
                advertise.setType(0);
                bannerItems.add(advertise);
            }
        }

        // Item 0 is an image, so interval becomes 2000 ms, the timer's repeat period until the
        // first page change.
        interval = bannerItems.get(0).getDuration();

        new SetBannerUtil(this, mViewPager, interval, bannerItems).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_banner);
        // Binding must come first, since initBanner uses mViewPager.
        ButterKnife.bind(this);
        initBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks let onDestroy run whether or not these fields were ever set, and
        // clearing them drops the references.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
