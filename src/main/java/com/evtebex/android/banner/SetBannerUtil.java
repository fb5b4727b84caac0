/*
 * Drives a banner ViewPager. start installs a BannerPagerAdapter and a Timer whose task posts the
 * next page index to a Handler, and the Handler moves the pager. currentPosition is shared between
 * the page listener, which sets it on each selection, and the timer task, which reads and wraps
 * it. Each page selection reschedules the timer with that page's duration, and detaching the pager
 * from its window stops the timer.
 */
package com.evtebex.android.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.evtebex.android.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetBannerUtil {
    private Activity activity;
    @BindView(R.id.ic_view_pager)
    public ViewPager mViewPager;
    private int currentPosition = 0;
    /**
     * Repeat period in ms, replaced by the constructor argument and later by each selected page's
     * duration.
     */
    private long interval = 5000;
    private BannerPagerAdapter pagerAdapter;
    private List<BannerItem> bannerItems;
    private TimerTask autoPlayTask;
    private Timer autoPlayTimer;

    public SetBannerUtil(Activity activity, ViewPager mViewPager, long interval, List<BannerItem> bannerItems) {
        this.activity = activity;
        this.mViewPager = mViewPager;
        this.interval = interval;
        this.bannerItems = bannerItems;
    }

    public void start() {
        pagerAdapter = new BannerPagerAdapter(activity, bannerItems);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // With the activity's items, landing on page 1 sets interval to 27000, so the next
                // advance comes 27 s later and then every 27 s.
                interval = bannerItems.get(position).getDuration();
                // A cancelled Timer takes no new tasks, so a fresh one is made. The old task is
                // cancelled and rebuilt because a TimerTask can be scheduled only once.
                if (autoPlayTimer != null) {
                    autoPlayTimer.cancel();
                    autoPlayTimer = null;
                    autoPlayTimer = new Timer();
                    if (autoPlayTask != null) {
                        autoPlayTask.cancel();
                        autoPlayTask = null;
                        createAutoPlayTask();
                    }
                    // Delay and period both equal the new page's duration, so the first advance
                    // waits that full time.
                    autoPlayTimer.schedule(autoPlayTask, interval, interval);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The pager leaves its window when its activity is destroyed; the timer then stops.
        mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stop();
            }
        });

        createAutoPlayTask();
        autoPlayTimer = new Timer();
        // The first advance waits a fixed 5000 ms whatever interval is, then repeats every
        // interval ms until a page selection reschedules it.
        autoPlayTimer.schedule(autoPlayTask, 5000, interval);
    }

    /**
     * Cancels the timer, so no page advances from now on and the activity is let go.
     */
    public void stop() {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            autoPlayTimer = null;
        }
    }

    /**
     * Bound to the Looper of the thread that builds this object, so setCurrentItem runs there
     * rather than on the Timer's thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Index 0 arrives only when the task has wrapped past the last page, so that
                    // jump is made at once instead of scrolling back across every page.
                    if (msg.arg1 != 0) {
                        mViewPager.setCurrentItem(msg.arg1);
                    } else {
                        mViewPager.setCurrentItem(msg.arg1, false);  // false:不显示跳转过程的动画
                    }
                    break;
            }
        }
    };

    public void createAutoPlayTask() {
        autoPlayTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                // Wraps at the end: with 4 items, position 3 becomes -1 and arg1 is 0; otherwise
                // arg1 is position + 1, such as 1 after 0. currentPosition is set properly again
                // when onPageSelected fires.
                if (currentPosition == bannerItems.size() - 1) {
                    currentPosition = -1;
                }
                msg.arg1 = currentPosition + 1;
                handler.sendMessage(msg);
            }
        };
    }
}
