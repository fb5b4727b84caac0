/*
 * Builds a two-tab screen. onCreateView inflates the layout and binds the tab bar, pager and
 * search box. setupViews then fills the title and fragment lists, wires them to the pager through
 * TabPagerAdapter and opens the second tab. Tapping the search box starts SearchInfoActivity.
 */
package com.evtebex.android.newfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtebex.android.R;
import com.evtebex.android.activity.search.s.SearchInfoActivity;
import com.evtebex.android.adapter.TabPagerAdapter;
import com.evtebex.android.dynamic.AttentionFragment;
import com.evtebex.android.dynamic.DynamicListFragment2;
import com.evtebex.android.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ClassFragment extends Fragment {
    @BindView(R.id.activity_home_list_tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.activity_home_view_pager)
    ViewPager viewPager;
    @BindView(R.id.main_search_et_input)
    EditText main_search_et_input;

    private View rootView = null;
    /**
     * Index i here pairs with index i in titles, and the adapter receives both lists.
     */
    private List<Fragment> fragments;
    private List<String> titles;
    private TabPagerAdapter pagerAdapter;

    public ClassFragment() {
        fragments = new ArrayList<>();
        titles = new ArrayList<>();

    }

    /**
     * The lists are created once in the constructor and filled afresh here, so a recreated view
     * still has one title and fragment pair per tab.
     */
    private void setupViews() {
        titles.clear();
        fragments.clear();
        titles.add("关注");
        titles.add("热门");

        //关注
        fragments.add(DynamicListFragment2.newInstance(true, 0, Preferences.getInstance(getActivity()).getInt("appmode"), 4));
        //热门
        fragments.add(AttentionFragment.newInstance(true, 0, Preferences.getInstance(getActivity()).getInt("appmode"), 0));
        // Uses the child fragment manager, so the page fragments are nested under this fragment
        // rather than held by the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps tab and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Index 1 needs both tabs to exist. It opens the AttentionFragment page, titled 热门,
        // instead of the first one.
        tabLayout.getTabAt(1).select();

        main_search_et_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchInfoActivity.class));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must come before setupViews, which uses all three bound fields.
        ButterKnife.bind(this, rootView);
        setupViews();
        return rootView;
    }
}
