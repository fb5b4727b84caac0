/*
 * Runs the app's main screen, which has a bottom bar of page entries and a top TabLayout. Each
 * entry builds a fragment and swaps it into R.id.main_page_fragment through switchFragment.
 * onCreate reads the mode and login flag from Preferences and wires the views. It then opens
 * either another member's page, when the member_id extra is non-zero, or the main
 * AttentionFragment. Each show step writes a page code to fragmentNum and to Preferences, and
 * onResume replays that code to rebuild the page. LoginStateReceiver handles logout, mode switch
 * and login broadcasts by setting needRefresh and returning to the main page, while appMode 0 or 1
 * picks labels, icons and fragment arguments throughout.
 */
package com.evtebex.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.search.s.SearchInfoActivity;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.dynamic.AttentionFragment;
import com.evtebex.android.dynamic.ClassroomFragment;
import com.evtebex.android.dynamic.DynamicFragment;
import com.evtebex.android.dynamic.DynamicListFragment;
import com.evtebex.android.dynamic.DynamicListFragment2;
import com.evtebex.android.dynamic.NearbyFragment;
import com.evtebex.android.util.PermissionUtil;
import com.evtebex.android.util.Preferences;
import com.evtebex.android.util.ToastUtil;

public class MainpageActivity extends AppCompatActivity {
    /**
     * Request code handed to PermissionUtil.requestPermissions; onRequestPermissionsResult below
     * does not branch on the code it gets back.
     */
    public static int permissionRequestCode = 1;
    private String tag = getClass().getSimpleName();
    private LoginStateReceiver loginStateReceiver;
    /**
     * Each fragment field below holds the last instance built for its page. Show steps usually
     * build a fresh instance rather than reuse the old one, and switchFragment then removes the
     * older instance of the same class from the manager.
     */
    private com.evtebex.android.dynamic.DynamicListFragment foundFollowFragment;
    private DynamicFragment foundFragment;
    private com.evtebex.android.dynamic.AttentionFragment meiyoFragment;
    private DynamicListFragment2 followFragment;
    private MinePageFragment minePageFragment;
    private NearbyFragment nearbyFragment;
    private TextView tvMainPage, tvFound, tvMyPage, tvAround;
    private ViewPager viewPager;
    private EditText searchEditText;
    private TabLayout tabLayout;
    private LinearLayout bottomBar, mainMeiyouTitle;
    private ImageView ivMainPage, ivFound, ivAround, ivMyPage;
    private RelativeLayout navPositionLayout, myPageLayout, aroundPageLayout, addPageLayout,
            foundPageLayout, mainPageLayout;
    private Activity activity;
    private View setActParentView;
    private Intent intent;
    /**
     * Passed as the refresh flag whenever a fragment that was already built is rebuilt. The first
     * build of a fragment that HomeActiviy also builds gets true, so this screen never takes over
     * the static instance another screen holds; the others get false.
     */
    private boolean needRefresh;
    private com.evtebex.android.dynamic.ClassroomFragment classroomFragment;


    private FragmentManager fragmentManager;
    /**
     * Page code written by each show step and saved under "fragmentnum": 1 main, 2 found, 3
     * nearby, 4 another member's page, 5 classroom, 6 the 热门 AttentionFragment, 7 and 8 the 关注
     * list for appMode 0 and for other modes, 9 the own page. onResume dispatches on it.
     */
    private int fragmentNum = 0;
    /**
     * Which bottom page, TAB_MEIYO or TAB_FOUND, the top tabs act under. Only showMainPage,
     * showFoundPage and initData set it, so after the around or own page the tab listener still
     * uses the last of these two.
     */
    private int currentTab;
    private int TAB_MEIYO = 0;
    private int TAB_FOUND = 1;
    /**
     * Starts null, so the first switchFragment call takes the branch that has nothing to hide.
     */
    private Fragment currentFragment = null;
    //标识打开新页面
    private boolean memberPageOpened;

    /**
     * Created in initData before any show step runs; every show step writes "fragmentnum" through
     * it. Login checks in the listeners instead read "islogin" through
     * Preferences.getInstance(activity).
     */
    private Preferences prefs;
    /**
     * Loaded from "appmode" in initData and replaced by the mode-switch broadcast. Only the values
     * 0 and 1 have their own branches in the show steps, resetBottomBar and onWindowFocusChanged;
     * other values skip those branches.
     */
    private int appMode = 0;
    /**
     * Once set, onWindowFocusChanged does nothing more for the life of this activity instance, so
     * its label changes run on the first focus change only.
     */
    private boolean windowFocusHandled;
    private DialogHelper confirmDialog;
    private FragmentTransaction fragmentTransaction;
    /**
     * Cached copy of the "islogin" preference, which gates publishing and the 关注 and own pages.
     * Several paths re-read it just before checking so a login made in another screen is seen.
     */
    private boolean isLoggedIn = false;
    private String dynamicListUrl, nearbyUserUrl, listUrl;
    /**
     * Taken from the member_id extra in onCreate. Non-zero means this screen shows that member's
     * page (code 4) with the bottom bar and add button hidden, and no login check.
     */
    int memberId = 0;

    /**
     * Runtime permissions asked for at start: location, external storage, phone state and camera.
     * onRequestPermissionsResult also checks this array, not the one the system passes back, for
     * permanent denials.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA
    };


    /**
     * Passed to every showConfirm login prompt in this class. It closes the dialog first, so the
     * prompt is gone when LoginActivity opens.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmDialog.dismiss();
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Records code 1. The first build passes true for refresh; later calls always build a new
     * instance with needRefresh.
     */
    private void showMeiyoFragment(int requestMode, int userType, int dynamicType) {
        Log.d("data", "changeFragment:meiyou:" + requestMode + "usertype: " + userType + "dynamic_type:" + dynamicType);
        // The first build always asks for a refresh. Later builds follow needRefresh, which is
        // false until onCreate opens a member page or a broadcast arrives, and then stays true.
        if (meiyoFragment == null) {
            Log.d("xm", "changeFragment:meiyoFragment==null:");
            meiyoFragment = AttentionFragment.newInstance(true, requestMode, userType, dynamicType);
        } else {
            Log.d("xm", "changeFragment:meiyoFragment!=null: isrefresh:" + true);
            meiyoFragment = AttentionFragment.newInstance(needRefresh, requestMode, userType, dynamicType);
        }
        // The previous fragment is hidden, and the older AttentionFragment, if any, is removed by
        // switchFragment in the same transaction.
        switchFragment(currentFragment, meiyoFragment);
        fragmentNum = 1;
        prefs.putInt("fragmentnum", fragmentNum);
    }


    /**
     * Every show step routes through here, so currentFragment always names the last fragment
     * requested. A fragment not yet added is placed in R.id.main_page_fragment; one already added
     * goes through the branch that also takes `from`. A freshly built fragment replaces the earlier
     * instance of its class, which is removed.
     */
    private void switchFragment(Fragment from, Fragment to) {
        // A new transaction per call, committed in every branch below, so no transaction is left
        // open between calls.
        fragmentTransaction = fragmentManager.beginTransaction();
        // Keeps at most one fragment of each class in the manager. Suppose a new AttentionFragment
        // A2 replaces A1 while A1 is `from`. Then A1 is removed and hidden in the same commit, and
        // A2 is added. DynamicListFragment and DynamicListFragment2 are different classes here, so
        // they do not remove each other.
        for (Fragment added : fragmentManager.getFragments()) {
            if (added != to && added.getClass() == to.getClass()) {
                fragmentTransaction.remove(added);
            }
        }
        // `from` is null only before the first switch, while currentFragment is still null.
        if (from != null) {
            if (!to.isAdded()) {
                Log.d("xm", "switchFragment:isAdded not ");
                fragmentTransaction.hide(from).add(R.id.main_page_fragment, to).commit();
            } else {
                Log.d("xm", "switchFragment:isAdded  ");
                fragmentTransaction.hide(from).show(to).commit();
            }
        } else {
            if (to.isAdded()) {
                Log.d("xm", "switchFragment null :isAdded  ");
                fragmentTransaction.show(to).commit();
            } else {
                Log.d("xm", "switchFragment null :isAdded not ");
                fragmentTransaction.add(R.id.main_page_fragment, to).commit();
            }
        }
        currentFragment = to;
    }


    private int pendingTab = 0;

    /**
     * Asks only when PermissionUtil.hasPermissions reports false for the set. The "APP权限受限" text
     * is the rationale handed to PermissionUtil.
     */
    private void requestPermissions() {
        if (!com.evtebex.android.util.PermissionUtil.hasPermissions(this, permissions)) {
            PermissionUtil.requestPermissions(this, "APP权限受限", permissionRequestCode, permissions);
        }
    }


    /**
     * Called at the end of onCreate, after the first page is shown, so broadcasts can only call
     * showMainPage once the views, prefs and fragmentManager exist. onDestroy unregisters it.
     */
    private void registerLoginStateReceiver() {
        loginStateReceiver = new LoginStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("exit_app");
        intentFilter.addAction("com.evtebex.setting.qiehuan");
        intentFilter.addAction("com.evtebex.loginactivity.login");
        // From API 33 an export flag is required for runtime receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only broadcasts from this app are delivered
            activity.registerReceiver(loginStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(loginStateReceiver, intentFilter);
        }
    }

    /**
     * Each of the three actions sets needRefresh to true and then calls showMainPage. The main
     * AttentionFragment is therefore rebuilt with refresh on, and every later rebuild in this
     * activity passes true as well.
     */
    public class LoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("exit_app")) {
                Log.d("xm", "退出登陆");
                // Writes the logged-out state to prefs first, then reloads the cached flag from
                // it, so the field and the stored value agree.
                prefs.putBoolean("islogin", false);
                isLoggedIn = prefs.getBoolean("islogin");
                needRefresh = true;
                showMainPage();

            } else if ("com.evtebex.setting.qiehuan".equals(action)) {
                // The new mode comes from the "appmode" extra, defaulting to 0, and is kept only
                // in this field. A later initData in a new instance reads whatever prefs hold.
                int newMode = intent.getIntExtra("appmode", 0);
                Log.d("xm", "切换身份 appmode =" + newMode);
                appMode = newMode;
                needRefresh = true;
                showMainPage();
            } else if ("com.evtebex.loginactivity.login".equals(action)) {

                // After a login both the mode and the login flag are reloaded from prefs rather
                // than from the intent.
                appMode = prefs.getInt("appmode");
                isLoggedIn = prefs.getBoolean("islogin");
                Log.d("xm", "login in :appmode:" + appMode + ",islogin:" + isLoggedIn);
                needRefresh = true;

                showMainPage();
            }
        }
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The double-press exit applies only while needRefresh is false. Once a member page or a
        // broadcast has set it true, back goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !needRefresh) {
            // For example, the first press at time 10000 ms is more than 2000 ms after 0, so the
            // "再按一次退出" toast shows and 10000 is stored. A second press at 11500 ms is 1500 ms
            // later, so the process exits; one at 12500 ms would only show the toast again.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                ToastUtil.showCentered("再按一次退出");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is inspected, and an empty array, as when the request is
        // cancelled, counts as a denial.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (PermissionUtil.anyPermanentlyDenied(this, this.permissions)) {
                // The settings snackbar appears only when PermissionUtil finds a permission that
                // can no longer be asked for with a dialog.
                PermissionUtil.showSettingsSnackbar(this, "APP权限受限", "去设置", 2);
            }
        }
    }

    /**
     * Clears every bottom entry and then marks the main entry. onCreate and onResume call it
     * before choosing a page.
     */
    private void selectMeiyoTab() {
        resetBottomBar();
        ivMainPage.setImageResource(R.drawable.tab_meiyo);
        tvMainPage.setTextColor(getResources().getColor(R.color.colorFont));
    }

    /**
     * 主页导航条点击
     */
    private class NavClickListener implements View.OnClickListener {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            // Views with no matching case, such as rela_position_nav, get a click that does
            // nothing.
            switch (v.getId()) {
                case R.id.main_search_et_input:
                    intent = new Intent(activity, com.evtebex.android.activity.search.s.SearchInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.main_page:
                    showMainPage();
                    break;
                case R.id.found_page:
                    showFoundPage();
                    break;
                case R.id.around_page:
                    showAroundPage();
                    break;
                case R.id.my_page:
                    showMyPage();
                    break;
                case R.id.add_page:
                    // Publishing uses the cached flag without re-reading prefs, unlike the tab and
                    // own-page checks.
                    if (isLoggedIn) {
                        intent = new Intent(activity, PublishActivity.class);
                        startActivity(intent);
                    } else {
                        confirmDialog.showConfirm("提示", "需要先登录才能发布，是否登录？", "否", "是", loginClickListener);
                    }
                    break;
            }
        }
    }

    /**
     * Must run after initData, since the listeners it installs use prefs, confirmDialog and
     * fragmentManager.
     */
    private void initViews() {
        mainMeiyouTitle = findViewById(R.id.main_meiyou_title);
        mainMeiyouTitle.setVisibility(View.VISIBLE);
        navPositionLayout = findViewById(R.id.rela_position_nav);
        tabLayout = findViewById(R.id.tab_layout);
        // Selecting tab 1 here happens before the listener is set below, so it switches no
        // fragment. Later select() calls on an already selected tab reach onTabReselected instead
        // of onTabSelected.
        tabLayout.getTabAt(1).select();
        searchEditText = findViewById(R.id.main_search_et_input);
        viewPager = findViewById(R.id.viewpager);

        bottomBar = findViewById(R.id.linear_bottombar);
        bottomBar.setVisibility(View.VISIBLE);
        mainPageLayout = findViewById(R.id.main_page);
        foundPageLayout = findViewById(R.id.found_page);
        addPageLayout = findViewById(R.id.add_page);
        aroundPageLayout = findViewById(R.id.around_page);
        myPageLayout = findViewById(R.id.my_page);
        addPageLayout.setVisibility(View.VISIBLE);

        ivMainPage = findViewById(R.id.imageView1);
        ivFound = findViewById(R.id.imageView2);
        ivAround = findViewById(R.id.imageView3);
        ivMyPage = findViewById(R.id.imageView4);
        tvMainPage = findViewById(R.id.tv_main_page);
        tvFound = findViewById(R.id.tv_found);
        tvAround = findViewById(R.id.tv_around);
        tvMyPage = findViewById(R.id.tv_mypage);
        setActParentView = findViewById(R.id.set_act_parent);
        navPositionLayout.setOnClickListener(new NavClickListener());
        mainPageLayout.setOnClickListener(new NavClickListener());
        foundPageLayout.setOnClickListener(new NavClickListener());
        addPageLayout.setOnClickListener(new NavClickListener());
        aroundPageLayout.setOnClickListener(new NavClickListener());
        myPageLayout.setOnClickListener(new NavClickListener());
        searchEditText.setOnClickListener(new NavClickListener());
        //顶部tablayout切换
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                               @Override
                                               public void onTabSelected(TabLayout.Tab tab) {
                                                   // Tabs are matched by their text, not by position,
                                                   // so the labels in the layout must match these
                                                   // strings.
                                                   if (tab.getText().equals("关注")) {
                                                       resetBottomBar();
                                                       // The 关注 tab under the main page shows
                                                       // DynamicListFragment2. The nested ifs amount to
                                                       // refresh = (followFragment == null || needRefresh).
                                                       // Mode 0 passes appMode (0) as the third argument
                                                       // and writes code 7; other modes pass 1 and write
                                                       // code 8.
                                                       if (currentTab == TAB_MEIYO) {
                                                           ivMainPage.setImageResource(R.drawable.tab_meiyo);
                                                           tvMainPage.setTextColor(getResources().getColor(R.color.colorFont));
                                                           Preferences preferences = Preferences.getInstance(activity);
                                                           isLoggedIn = preferences.getBoolean("islogin");
                                                           if (!isLoggedIn) {
                                                               confirmDialog.showConfirm("提示", "查看此需要先登录，是否登录？", "否", "是", loginClickListener);
                                                           } else {
                                                               if (appMode == 0) {
                                                                   if (followFragment == null) {
                                                                       followFragment = DynamicListFragment2.newInstance(true, 0, appMode, 4);
                                                                   } else {
                                                                       if (needRefresh) {
                                                                           followFragment = DynamicListFragment2.newInstance(true, 0, appMode, 4);
                                                                       } else {
                                                                           followFragment = DynamicListFragment2.newInstance(false, 0, appMode, 4);
                                                                       }
                                                                   }
                                                                   switchFragment(currentFragment, followFragment);
                                                                   fragmentNum = 7;
                                                                   prefs.putInt("fragmentnum", fragmentNum);
                                                               } else {
                                                                   if (followFragment == null) {
                                                                       followFragment = DynamicListFragment2.newInstance(true, 0, 1, 4);
                                                                   } else {
                                                                       if (needRefresh) {
                                                                           followFragment = DynamicListFragment2.newInstance(true, 0, 1, 4);
                                                                       } else {
                                                                           followFragment = DynamicListFragment2.newInstance(false, 0, 1, 4);
                                                                       }
                                                                   }
                                                                   switchFragment(currentFragment, followFragment);
                                                                   fragmentNum = 8;
                                                                   prefs.putInt("fragmentnum", fragmentNum);
                                                               }
                                                           }
                                                       } else if (currentTab == TAB_FOUND) {
                                                           ivFound.setImageResource(R.drawable.tab_fx02);
                                                           tvFound.setTextColor(getResources().getColor(R.color.colorFont));
                                                           Preferences preferences = Preferences.getInstance(activity);
                                                           isLoggedIn = preferences.getBoolean("islogin");
                                                           if (!isLoggedIn) {
                                                               confirmDialog.showConfirm("提示", "查看此需要先登录，是否登录？", "否", "是", loginClickListener);
                                                           } else {
                                                               if (appMode == 0) {
                                                                   if (foundFollowFragment == null) {
                                                                       foundFollowFragment = DynamicListFragment.newInstance(false, 1, 1, 4);
                                                                   } else {
                                                                       if (needRefresh) {
                                                                           foundFollowFragment = DynamicListFragment.newInstance(true, 1, 1, 4);
                                                                       } else {
                                                                           foundFollowFragment = DynamicListFragment.newInstance(false, 1, 1, 4);
                                                                       }
                                                                   }
                                                                   switchFragment(currentFragment, foundFollowFragment);
                                                                   fragmentNum = 7;
                                                                   prefs.putInt("fragmentnum", fragmentNum);
                                                               } else {
                                                                   if (foundFollowFragment == null) {
                                                                       foundFollowFragment = DynamicListFragment.newInstance(false, 1, 0, 4);
                                                                   } else {
                                                                       if (needRefresh) {
                                                                           foundFollowFragment = DynamicListFragment.newInstance(true, 1, 0, 4);
                                                                       } else {
                                                                           foundFollowFragment = DynamicListFragment.newInstance(false, 1, 0, 4);
                                                                       }
                                                                   }
                                                                   switchFragment(currentFragment, foundFollowFragment);
                                                                   fragmentNum = 8;
                                                                   prefs.putInt("fragmentnum", fragmentNum);
                                                               }
                                                           }

                                                       }
                                                   } else if (tab.getText().equals("热门")) {
                                                       resetBottomBar();
                                                       if (currentTab == TAB_MEIYO) {
                                                           ivMainPage.setImageResource(R.drawable.tab_meiyo);
                                                           tvMainPage.setTextColor(getResources().getColor(R.color.colorFont));
                                                           // Under the main tab, appMode 0 shows the
                                                           // AttentionFragment (code 6) and other modes show
                                                           // the DynamicFragment (code 2). Under the found tab
                                                           // below, modes 0 and 1 swap these.
                                                           if (appMode == 0) {
                                                               if (meiyoFragment == null) {
                                                                   meiyoFragment = AttentionFragment.newInstance(true, 1, 0, 1);
                                                               } else {
                                                                   if (needRefresh) {
                                                                       meiyoFragment = AttentionFragment.newInstance(true, 1, 0, 1);
                                                                   } else {
                                                                       meiyoFragment = AttentionFragment.newInstance(false, 1, 0, 1);
                                                                   }
                                                               }
                                                               switchFragment(currentFragment, meiyoFragment);
                                                               fragmentNum = 6;
                                                               prefs.putInt("fragmentnum", fragmentNum);
                                                           } else {
                                                               if (foundFragment == null) {
                                                                   foundFragment = DynamicFragment.newInstance(false, 1, 1, 1);
                                                               } else {
                                                                   if (needRefresh) {
                                                                       foundFragment = DynamicFragment.newInstance(true, 1, 1, 1);
                                                                   } else {
                                                                       foundFragment = DynamicFragment.newInstance(false, 1, 1, 1);
                                                                   }
                                                               }
                                                               switchFragment(currentFragment, foundFragment);
                                                               fragmentNum = 2;
                                                               prefs.putInt("fragmentnum", fragmentNum);
                                                           }
                                                       } else if (currentTab == TAB_FOUND) {
                                                           ivFound.setImageResource(R.drawable.tab_fx02);
                                                           tvFound.setTextColor(getResources().getColor(R.color.colorFont));
                                                           if (appMode == 0) {
                                                               tvFound.setText("美业人");
                                                               if (foundFragment == null) {
                                                                   foundFragment = DynamicFragment.newInstance(false, 1, 1, 1);
                                                               } else {
                                                                   if (needRefresh) {
                                                                       foundFragment = DynamicFragment.newInstance(true, 1, 1, 1);
                                                                   } else {
                                                                       foundFragment = DynamicFragment.newInstance(false, 1, 1, 1);
                                                                   }
                                                               }
                                                               switchFragment(currentFragment, foundFragment);
                                                               fragmentNum = 2;
                                                               prefs.putInt("fragmentnum", fragmentNum);
                                                           } else if (appMode == 1) {
                                                               tvFound.setText("发现");
                                                               if (meiyoFragment == null) {
                                                                   meiyoFragment = AttentionFragment.newInstance(true, 1, 0, 1);
                                                               } else {
                                                                   if (needRefresh) {
                                                                       meiyoFragment = AttentionFragment.newInstance(true, 1, 0, 1);
                                                                   } else {
                                                                       meiyoFragment = AttentionFragment.newInstance(false, 1, 0, 1);
                                                                   }
                                                               }
                                                               switchFragment(currentFragment, meiyoFragment);
                                                               fragmentNum = 6;
                                                               prefs.putInt("fragmentnum", fragmentNum);
                                                           }
                                                       }
                                                   }
                                               }

                                               @Override
                                               public void onTabUnselected(TabLayout.Tab tab) {
                                                   if (tab.getText().equals("关注")) {

                                                   }
                                               }

                                               @Override
                                               public void onTabReselected(TabLayout.Tab tab) {
                                                   // Reached when showMainPage or showFoundPage selects
                                                   // tab 1 while it is already selected; nothing is
                                                   // switched here.
                                                   if (tab.getText().equals("关注")) {
                                                   } else if (tab.getText().equals("热门")) {
                                                   }
                                               }
                                           }

        );
    }

    /**
     * Must run before initViews and before any show step. It creates prefs, confirmDialog and
     * fragmentManager, which those steps use without null checks.
     */
    private void initData() {
        prefs = new Preferences(activity);
        appMode = prefs.getInt("appmode");
        // A negative stored mode is treated as mode 0.
        if (appMode < 0) {
            appMode = 0;
        }
        isLoggedIn = prefs.getBoolean("islogin");
        Log.d("data", "initData: islogin:" + isLoggedIn);
        nearbyUserUrl = "https://api.example:8766/v1/user/nearbyUser";
        dynamicListUrl = "https://api.example:8766/v1/dynamic/list";
        listUrl = "https://api.example:8766/v1/dynamic/list";
        // The screen starts under the main page, so the top tabs first act as main-page tabs.
        currentTab = TAB_MEIYO;
        confirmDialog = new DialogHelper(activity);
        fragmentManager = getSupportFragmentManager();
    }


    private void showMainPage() {
        fragmentNum = 1;
        mainMeiyouTitle.setVisibility(View.VISIBLE);
        // currentTab is set before the select() below so that, if tab 1 was not selected, the tab
        // listener handles it as a main-page tab. It may switch a fragment and write its code, but
        // showMeiyoFragment then replaces that fragment and writes code 1 last.
        currentTab = TAB_MEIYO;
        resetBottomBar();
        tabLayout.getTabAt(1).select();
        ivMainPage.setImageResource(R.drawable.tab_meiyo);
        tvMainPage.setTextColor(getResources().getColor(R.color.colorFont));
        // The current appMode is passed as the userType argument, so a mode switch broadcast
        // changes what the main list requests.
        showMeiyoFragment(0, appMode, 0);
    }

    /**
     * The found page's content depends on the mode. Mode 0 labels it "美业人" and passes (1, 1, 1);
     * mode 1 labels it "发现" and passes (1, 0, 1). The first build of the DynamicFragment passes
     * false for refresh.
     */
    private void showFoundPage() {
        Log.d("xm", "showfoundpage: ");
        mainMeiyouTitle.setVisibility(View.VISIBLE);
        currentTab = TAB_FOUND;
        resetBottomBar();
        // Like showMainPage, a select() that changes tabs runs the listener first under TAB_FOUND;
        // the switch below then comes last.
        tabLayout.getTabAt(1).select();
        ivFound.setImageResource(R.drawable.tab_fx02);
        tvFound.setTextColor(getResources().getColor(R.color.colorFont));
        if (appMode == 0) {
            tvFound.setText("美业人");
            if (foundFragment == null) {
                Log.d("xm", "foundFragment==null: ");
                foundFragment = DynamicFragment.newInstance(false, 1, 1, 1);
            } else {
                Log.d("xm", "foundFragment==isrefresh: " + needRefresh);
                foundFragment = DynamicFragment.newInstance(needRefresh, 1, 1, 1);
            }
            switchFragment(currentFragment, foundFragment);
            fragmentNum = 2;
            prefs.putInt("fragmentnum", fragmentNum);
        } else if (appMode == 1) {
            tvFound.setText("发现");
            if (foundFragment == null) {
                foundFragment = DynamicFragment.newInstance(false, 1, 0, 1);
            } else {
                foundFragment = DynamicFragment.newInstance(needRefresh, 1, 0, 1);
            }
            switchFragment(currentFragment, foundFragment);
            fragmentNum = 2;
            prefs.putInt("fragmentnum", fragmentNum);
        }
    }

    /**
     * currentTab is left unchanged, so top tabs chosen later still act for the last main or found
     * page. Mode 0 shows the nearby page (code 3) and mode 1 the classroom page (code 5).
     */
    private void showAroundPage() {
        mainMeiyouTitle.setVisibility(View.GONE);
        resetBottomBar();
        if (appMode == 0) {
            ivAround.setImageResource(R.drawable.tab_fj02);
            tvAround.setTextColor(getResources().getColor(R.color.colorFont));
            tvAround.setText("附近");
            if (nearbyFragment == null) {
                // The first build passes true and later builds pass needRefresh, the same pattern
                // as the main AttentionFragment.
                nearbyFragment = NearbyFragment.getInstance(true);
            } else {
                nearbyFragment = NearbyFragment.getInstance(needRefresh);
            }
            switchFragment(currentFragment, nearbyFragment);
            fragmentNum = 3;
            prefs.putInt("fragmentnum", fragmentNum);
        } else if (appMode == 1) {
            ivAround.setImageResource(R.drawable.tab_m_ketang02);
            tvAround.setTextColor(getResources().getColor(R.color.colorFont));
            tvAround.setText("课堂");
            if (classroomFragment == null) {
                classroomFragment=new ClassroomFragment();
                classroomFragment = ClassroomFragment.getInstance(true);
            } else {
                classroomFragment=new ClassroomFragment();
                classroomFragment = ClassroomFragment.getInstance(needRefresh);
            }
            switchFragment(currentFragment, classroomFragment);
            fragmentNum = 5;
            prefs.putInt("fragmentnum", fragmentNum);
        }
    }

    /**
     * With a non-zero memberId this screen shows that member's page and hides the bottom bar and
     * add button. Otherwise it shows the own page, which requires a login.
     */
    private void showMyPage() {
        if (memberId != 0) {

            mainMeiyouTitle.setVisibility(View.GONE);
            addPageLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            if (minePageFragment == null) {
                // The member id is passed to the fragment on every build, with refresh true on the
                // first build and needRefresh afterwards.
                minePageFragment = MinePageFragment.newInstance(true, memberId, "");
            } else {
                Log.d("xm", "showmypage: minepagefragment!=null:isrefresh:" + needRefresh);
                if (needRefresh) {
                    minePageFragment = MinePageFragment.newInstance(true, memberId, "");
                } else {
                    minePageFragment = MinePageFragment.newInstance(false, memberId, "");
                }
            }
            switchFragment(currentFragment, minePageFragment);
            fragmentNum = 4;
            prefs.putInt("fragmentnum", fragmentNum);
        } else {
            // Login is re-read from prefs here, so a login completed in another screen is honoured
            // even before the broadcast updates the cached field.
            Preferences preferences = Preferences.getInstance(activity);
            isLoggedIn = preferences.getBoolean("islogin");
            if (isLoggedIn) {
                mainMeiyouTitle.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                resetBottomBar();
                ivMyPage.setImageResource(R.drawable.tab_wd02);
                tvMyPage.setTextColor(getResources().getColor(R.color.colorFont));
                // Both mode branches build the same fragment. memberId is 0 on this path, so the
                // first build and the rebuilds both pass member 0 and differ only in the refresh
                // flag.
                if (appMode == 0) {
                    if (minePageFragment == null) {
                        minePageFragment = MinePageFragment.newInstance(true, 0, "");
                    } else {
                        minePageFragment = MinePageFragment.newInstance(needRefresh, memberId, "");
                    }
                } else if (appMode == 1) {
                    if (minePageFragment == null) {
                        minePageFragment = MinePageFragment.newInstance(true, 0, "");
                    } else {
                        minePageFragment = MinePageFragment.newInstance(needRefresh, memberId, "");
                    }
                }
                switchFragment(currentFragment, minePageFragment);
                fragmentNum = 9;
                prefs.putInt("fragmentnum", fragmentNum);
            } else {
                confirmDialog.showConfirm("提示", "查看此需要先登录，是否登录？", "否", "是", loginClickListener);
            }
        }
    }

    /**
     * Puts every bottom entry into its unselected icon and colour before a caller marks one. The
     * around and found labels are rewritten to match the mode, because the mode can change while
     * the screen is open.
     */
    private void resetBottomBar() {
        Log.d("xm", "showDefaultBottombar:aoomode: " + appMode);
        // For modes other than 0 and 1 the around and found labels keep whatever text they last
        // had.
        if (appMode == 0) {
            ivAround.setImageResource(R.drawable.tab_fj);
            tvAround.setText("附近");
            tvAround.setTextColor(getResources().getColor(R.color.colorFontDown));
            tvFound.setText("美业人");
            tvFound.setTextColor(getResources().getColor(R.color.colorFontDown));
        } else if (appMode == 1) {
            ivAround.setImageResource(R.drawable.tab_m_ketang);
            tvAround.setText("课堂");
            tvAround.setTextColor(getResources().getColor(R.color.colorFontDown));
            tvFound.setText("发现");
            tvFound.setTextColor(getResources().getColor(R.color.colorFontDown));
        }
        ivMainPage.setImageResource(R.drawable.tab_meiyo02);
        ivFound.setImageResource(R.drawable.tab_fx);
        ivMyPage.setImageResource(R.drawable.tab_wd);
        tvMainPage.setTextColor(getResources().getColor(R.color.colorFontDown));
        tvFound.setTextColor(getResources().getColor(R.color.colorFontDown));
        tvMyPage.setTextColor(getResources().getColor(R.color.colorFontDown));

    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The order matters. memberId and needRefresh are set before initData, and initData runs
     * before initViews and before any show step. The receiver and permission request come last,
     * once a page is showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainpage);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        activity = this;
        // A missing extra gives 0, which selects the normal main page below.
        memberId = getIntent().getIntExtra("member_id", 0);
        Log.d("data", "mainpage memberid: " + memberId);
        needRefresh = false;
        initData();
        initViews();
        selectMeiyoTab();
        if (memberId != 0) {
            // needRefresh is raised before showMyPage so the member page is built with refresh on.
            // It also stays true afterwards, which turns off the double-press exit in onKeyDown.
            needRefresh = true;
            showMyPage();
            memberPageOpened = true;
        } else {
            showMeiyoFragment(0, appMode, 0);
        }
        registerLoginStateReceiver();
        requestPermissions();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerLoginStateReceiver in onCreate; that registration went through `activity`,
        // which is this same instance.
        unregisterReceiver(loginStateReceiver);
    }

    @Override
    protected void onResume() {
        // This also runs right after onCreate, where fragmentNum already holds 1 or 4. For
        // example, a launch without member_id writes 1 in showMeiyoFragment, and case 1 here then
        // calls showMainPage. That builds a second AttentionFragment with needRefresh false, and
        // switchFragment removes the first one.
        super.onResume();
        // The title and main highlight are restored first. showAroundPage and showMyPage then hide
        // the title again for codes 3, 4, 5 and 9.
        mainMeiyouTitle.setVisibility(View.VISIBLE);
        selectMeiyoTab();
        // Restores the page from fragmentNum. Codes 3 and 5 both go to the around page, and 4 and
        // 9 to the member or own page. Codes 6, 7 and 8, set by the 热门 and 关注 tabs, reach default
        // and nothing is switched, so the selectMeiyoTab highlight above stays.
        switch (fragmentNum) {
            case 1:
                showMainPage();
                break;
            case 2:
                showFoundPage();
                break;
            case 3:
            case 5:
                showAroundPage();
                break;
            case 4:
            case 9:
                showMyPage();
                break;
            default:
                break;
        }
    }


    /**
     * On the first focus change only, the around entry is put back to its unselected icon, colour
     * and mode label. This undoes any around highlight made before the window first gained focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Uses the cached login flag as it stands at first focus. A logged-out user in mode 0 gets
        // set_act_parent made visible, and mode 1 hides it whether or not the user is logged in.
        if (isLoggedIn) {
            if (!windowFocusHandled) {
                if (appMode == 0) {
                    ivAround.setImageResource(R.drawable.tab_fj);
                    tvAround.setTextColor(getResources().getColor(R.color.colorFontDown));
                    tvAround.setText("附近");
                    if (memberId != 0 || prefs.getInt("w_member_id") != 0) {
                    }
                } else if (appMode == 1) {
                    setActParentView.setVisibility(View.GONE);
                    ivAround.setImageResource(R.drawable.tab_m_ketang);
                    tvAround.setTextColor(getResources().getColor(R.color.colorFontDown));
                    tvAround.setText("课堂");
                }
                windowFocusHandled = true;
            }
        } else {
            if (!windowFocusHandled) {
                if (appMode == 0) {
                    ivAround.setImageResource(R.drawable.tab_fj);
                    tvAround.setTextColor(getResources().getColor(R.color.colorFontDown));
                    tvAround.setText("附近");
                    setActParentView.setVisibility(View.VISIBLE);
                } else if (appMode == 1) {
                    setActParentView.setVisibility(View.GONE);
                    ivAround.setImageResource(R.drawable.tab_m_ketang);
                    tvAround.setTextColor(getResources().getColor(R.color.colorFontDown));
                    tvAround.setText("课堂");
                }
                windowFocusHandled = true;
            }
        }
    }
}
