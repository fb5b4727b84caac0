/*
 * Message center screen: a ViewPager holds four message fragments, and a TabLayout is linked to
 * it. The tab titles come from MessagePagerAdapter by position, so the order of the fragment list
 * decides which title each page gets. onCreate sets the layout, then the title bar, then the view
 * lookups, and finally the fragments, which need those views.
 */
package com.evtebex.android.activity.set.message;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.evtebex.android.Common.TitleBar;
import com.evtebex.android.R;
import com.evtebex.android.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private ViewPager viewPager;
    private MessagePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * The order must match the titles array in MessagePagerAdapter: likes, comments, new follows,
     * notifications.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

    }

    /**
     * This needs viewPager and tabLayout, so initViews must run first.
     */
    private void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ButterKnife.bind(this);
        LikeFollowFragment likeFragment = new LikeFollowFragment();
        DynamicReplyFragment replyFragment = new DynamicReplyFragment();
        LikeOrFollowFragment followFragment = new LikeOrFollowFragment();
        SystemMessageFragment systemFragment = new SystemMessageFragment();
        fragments.add(likeFragment);
        fragments.add(replyFragment);
        fragments.add(followFragment);
        fragments.add(systemFragment);
        pagerAdapter = new MessagePagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds one tab per page, labelled by the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setLeftIcon(R.drawable.back_nav);
        titleBar.setTitle("消息");
        titleBar.setLeftIconClickListener(backClickListener);
        // The right icon uses the same listener, so it also closes the screen.
        titleBar.setRightIconClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                default:
                    finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initTitleBar();
        initViews();
        initFragments();
    }
}
