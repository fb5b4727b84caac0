/*
 * Pager adapter that serves the given fragment list by position and labels each page from a fixed
 * title array. The title at index i belongs to the fragment at index i, so the list must have the
 * same order and no more than four entries.
 */
package com.evtebex.android.activity.set.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    /**
     * Indexed by position in getPageTitle; a fifth fragment would make getPageTitle throw at
     * position 4.
     */
    private String[] titles = {"收到的赞", "收到的评论", "新增的关注", "通知消息"};

    public MessagePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is stored by reference, so later changes to it change the pages this adapter
        // reports.
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
