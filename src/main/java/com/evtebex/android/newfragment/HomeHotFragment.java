/*
 * Follows the same flow as HomeFragment, but builds on BaseFragment and gives the 关注 page's
 * DynamicListFragment2 1 and 0 as its second and third arguments instead of 0 and 1. newInstance
 * puts meiyo, userType and dynamicType in the arguments, and onCreate copies them to fields.
 * onCreateView binds the views, creates the login dialog and calls setupViews to fill the pager.
 * Selecting the 关注 tab while the stored login flag is false shows the dialog, and its button
 * closes it and opens LoginActivity.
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
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.search.s.SearchInfoActivity;
import com.evtebex.android.adapter.TabPagerAdapter;
import com.evtebex.android.base.BaseFragment;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.dynamic.AttentionFragment;
import com.evtebex.android.dynamic.DynamicListFragment2;
import com.evtebex.android.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class HomeHotFragment extends BaseFragment {
    @BindView(R.id.activity_home_list_tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.activity_home_view_pager)
    ViewPager viewPager;
    @BindView(R.id.main_search_et_input)
    EditText main_search_et_input;
    private View rootView = null;
    private List<Fragment> fragments;
    private List<String> titles;
    private TabPagerAdapter pagerAdapter;
    private int userType;
    private int dynamicType;
    private int meiyo;
    private DialogHelper loginPresenter;

    public HomeHotFragment() {
        fragments = new ArrayList<>();
        titles = new ArrayList<>();

    }

    /**
     * Keys written here must match the getInt calls in onCreate, because a key that is not present
     * reads back as 0.
     */
    public static HomeHotFragment newInstance(boolean isFirstLoad, int meiyo, int userType, int dynamicType) {

        HomeHotFragment fragment = new HomeHotFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        bundle.putInt("meiyo", meiyo);
        bundle.putInt("dynamicType", dynamicType);
        bundle.putInt("userType", userType);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void setupViews() {
        // The lists live as long as the fragment, while its view may be built again.
        titles.clear();
        fragments.clear();
        titles.add("关注");
        titles.add("热门");

        //关注
        fragments.add(DynamicListFragment2.newInstance(true, 1, 0, 4));
        //热门
        fragments.add(AttentionFragment.newInstance(true, meiyo, userType, dynamicType));
        // Pages and titles pair by index, so both lists must stay the same length.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Opens the second (热门) page. This runs before the tab listener is added, so it cannot
        // trigger the login dialog.
        tabLayout.getTabAt(1).select();

        main_search_et_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchInfoActivity.class));
            }
        });
        // The flag is read once per view build, so logging in later changes nothing here until
        // onCreateView runs again.
        final boolean loggedIn = Preferences.getInstance(getActivity()).getBoolean("islogin");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Example: with loggedIn false, picking the tab titled 关注 calls showIfHidden,
                // while picking 热门 does nothing.
                if (tab.getText().equals("关注") && !loggedIn) {
                    loginPresenter.showIfHidden();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // setupViews uses the bound fields, so binding has to happen first.
        ButterKnife.bind(this, rootView);
        // The dialog must exist before setupViews wires up the tab listener that uses it.
        loginPresenter = new DialogHelper(getActivity(), loginClickListener);
        setupViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateView, so setupViews sees these values.
        meiyo = getArguments().getInt("meiyo");
        userType = getArguments().getInt("userType");
        dynamicType = getArguments().getInt("dynamicType");
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginPresenter.dismiss();
            // 跳转到登录界面
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    };
}
