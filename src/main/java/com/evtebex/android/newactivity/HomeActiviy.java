/*
 * Main tabbed screen whose five fragments and two tab labels depend on the stored app mode: 0
 * gives the home, nearby and mine set, and any other value gives the hot, classroom and mine set.
 * onCreate reads the login flag and mode from Preferences, builds the tabs, registers a broadcast
 * receiver and asks for runtime permissions. The receiver later logs the user out, rebuilds the
 * tabs for a new mode, or reloads login state, all on the fragments list and TabSwitcher shared
 * with setupTabs. The publish button and the fifth tab show a login dialog while loggedIn is
 * false.
 */
package com.evtebex.android.newactivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evtebex.android.R;
import com.evtebex.android.activity.LoginActivity;
import com.evtebex.android.activity.MinePageFragment;
import com.evtebex.android.activity.PublishActivity;
import com.evtebex.android.adapter.TabSwitcher;
import com.evtebex.android.dialog.DialogHelper;
import com.evtebex.android.dynamic.ClassroomFragment;
import com.evtebex.android.dynamic.NearbyFragment;
import com.evtebex.android.newfragment.HomeFragment;
import com.evtebex.android.newfragment.HomeHotFragment;
import com.evtebex.android.newfragment.PlaceholderFragment;
import com.evtebex.android.util.PermissionUtil;
import com.evtebex.android.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class HomeActiviy extends AppCompatActivity {

    /**
     * The code indexes this group's children 0 to 4, so the layout must supply at least five
     * buttons.
     */
    @BindView(R.id.tab_main_radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.tab_main_iv)
    ImageView imageView;

    /**
     * Tab fragments in radio-button order. Slot 2 is always a PlaceholderFragment and slot 4 is
     * MinePageFragment.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TabSwitcher tabController;

    /**
     * Cached copy of the "islogin" preference. It is refreshed by the exit and login broadcasts.
     */
    private boolean loggedIn = false;
    /**
     * Built in onCreate before any listener can fire, because both the publish button and the tab
     * listener use it.
     */
    private DialogHelper authGuard;

    /**
     * Cached copy of the "appmode" preference. 0 selects the first tab set and any other value
     * selects the second.
     */
    private int appMode = 0;

    private ActionReceiver receiver;

    /**
     * Hides the login dialog before it opens LoginActivity, so the dialog is not still showing
     * when the user comes back.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            authGuard.dismiss();
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(intent);
        }
    };

    public static int permissionRequestCode = 101;

    /**
     * Requested together at startup. onRequestPermissionsResult checks this same array for
     * permanently denied entries.
     */
    private final String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    /**
     * 获取运行时权限
     **/
    private void requestAppPermissions() {
        // When every permission is already granted, nothing is requested and no permission result
        // comes back.
        if (!PermissionUtil.hasPermissions(this, permissions)) {
            PermissionUtil.requestPermissions(this, "APP权限受限", HomeActiviy.permissionRequestCode, permissions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        ButterKnife.bind(this);

        authGuard = new DialogHelper(this, loginClickListener);

        // A missing key reads as false and 0, so a fresh install starts logged out and in mode 0.
        loggedIn = Preferences.getInstance(this).getBoolean("islogin");
        appMode = Preferences.getInstance(this).getInt("appmode");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the cached flag, so a login made elsewhere counts here only after the login
                // broadcast has refreshed loggedIn.
                if (loggedIn == true) {
                    Intent intent = new Intent(HomeActiviy.this, PublishActivity.class);
                    startActivity(intent);
                } else {
                    authGuard.showIfHidden();
                }
            }
        });

        // Tabs are built before the receiver is registered, because the receiver's handlers call
        // tabController, which setupTabs creates.
        setupTabs();
        registerActionReceiver();

        requestAppPermissions();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts arrive for the whole
     * life of the activity.
     */
    private void registerActionReceiver() {
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("exit_app");
        filter.addAction("com.evtebex.setting.qiehuan");
        filter.addAction("com.evtebex.loginactivity.login");
        registerReceiver(receiver, filter);
    }

    private void setupTabs() {
        // The receiver's mode-switch branch rebuilds these same two fragment lists and tab labels,
        // so a change here has to be made there too.
        if (appMode == 0) {
            fragments.add(HomeFragment.newInstance(true, 0, 0, 0));
            fragments.add(HomeFragment.newInstance(true, 1, 1, 1));
            fragments.add(new PlaceholderFragment());
            fragments.add(NearbyFragment.getInstance(true));
            fragments.add(MinePageFragment.newInstance(true, appMode, ""));

            Drawable nearbyIcon = getResources().getDrawable(R.drawable.tab_selector_main_rb2);
            // Child 3 of the group is the fourth tab. Its id is looked up again with findViewById
            // to get it as a RadioButton.
            RadioButton nearbyTab = (RadioButton) findViewById(radioGroup.getChildAt(3).getId());
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its minimum size first, or the icon would not appear.
            nearbyIcon.setBounds(0, 0, nearbyIcon.getMinimumWidth(), nearbyIcon.getMinimumHeight());
            nearbyTab.setCompoundDrawables(null, nearbyIcon, null, null);
            nearbyTab.setText("附近");

            Drawable peopleIcon = getResources().getDrawable(R.drawable.tab_selector_main_rb1);
            RadioButton peopleTab = (RadioButton) findViewById(radioGroup.getChildAt(1).getId());
            peopleIcon.setBounds(0, 0, peopleIcon.getMinimumWidth(), peopleIcon.getMinimumHeight());
            peopleTab.setCompoundDrawables(null, peopleIcon, null, null);
            peopleTab.setText("美业人");
        } else {
            fragments.add(HomeHotFragment.newInstance(true, 0, 1, 0));
            fragments.add(HomeHotFragment.newInstance(true, 1, 0, 1));
            fragments.add(new PlaceholderFragment());
            fragments.add(new ClassroomFragment().getInstance(false));
            fragments.add(MinePageFragment.newInstance(true, 0, ""));

            Drawable classroomIcon = getResources().getDrawable(R.drawable.tab_selector_main_rb4);
            RadioButton classroomTab = (RadioButton) findViewById(radioGroup.getChildAt(3).getId());
            classroomIcon.setBounds(0, 0, classroomIcon.getMinimumWidth(), classroomIcon.getMinimumHeight());
            classroomTab.setCompoundDrawables(null, classroomIcon, null, null);
            classroomTab.setText("课堂");

            Drawable discoverIcon = getResources().getDrawable(R.drawable.tab_selector_main_rb5);
            RadioButton discoverTab = (RadioButton) findViewById(radioGroup.getChildAt(1).getId());
            discoverIcon.setBounds(0, 0, discoverIcon.getMinimumWidth(), discoverIcon.getMinimumHeight());
            discoverTab.setCompoundDrawables(null, discoverIcon, null, null);
            discoverTab.setText("发现");
        }

        // The first tab is checked before the TabSwitcher is created, and the switcher is given
        // starting index 0 to match.
        radioGroup.check(radioGroup.getChildAt(0).getId());
        tabController = new TabSwitcher(this, fragments, R.id.tab_main_container, radioGroup, 0);
        // TabSwitcher gets the login state here. The login broadcast updates it again later.
        tabController.setLoggedIn(loggedIn);
        tabController.setListener(new TabSwitcher.TabListener() {
            @Override
            public void onTabSelected(RadioGroup group, int checkedId, int index) {
                if (!loggedIn) {
                    // Child 4 is the fifth tab, which holds MinePageFragment. Selecting it while
                    // logged out opens the login dialog, and whether the tab still switches
                    // depends on TabSwitcher.
                    if (checkedId == group.getChildAt(4).getId()) {
                        authGuard.showIfHidden();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate, so the receiver stops getting broadcasts
        // once the activity is destroyed.
        unregisterReceiver(receiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. The settings prompt appears only when that one is
        // missing or denied and at least one permission in the field array (this.permissions, not
        // the parameter) has no rationale to show.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            if (PermissionUtil.anyPermanentlyDenied(this, this.permissions))
                PermissionUtil.showSettingsSnackbar(this, "APP权限受限", "去设置", 2);
    }

    /**
     * Inner class, so it updates the activity's fields directly. Each action is matched by an
     * exact string.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("exit_app")) {
                // Writes false and then reads it back, so loggedIn always ends up false here.
                Preferences.getInstance(HomeActiviy.this).putBoolean("islogin", false);
                loggedIn = Preferences.getInstance(HomeActiviy.this).getBoolean("islogin");
                // Hands the unchanged fragments list back to TabSwitcher, leaving the tab set in
                // the current mode.
                tabController.setFragments(fragments);
            } else if ("com.evtebex.setting.qiehuan".equals(action)) {
                // A broadcast without the extra falls back to 0, the first tab set. The value is
                // saved so the next launch opens in the same mode.
                appMode = intent.getIntExtra("appmode", 0);
                Preferences.getInstance(HomeActiviy.this).putInt("appmode", appMode);
                // The list is emptied and refilled in place, so the TabSwitcher gets the same list
                // object, now holding five new fragments.
                fragments.clear();

                if (appMode == 0) {
                    fragments.add(HomeFragment.newInstance(true, 0, 0, 0));
                    fragments.add(HomeFragment.newInstance(true, 1, 1, 1));
                    fragments.add(new PlaceholderFragment());
                    fragments.add(NearbyFragment.getInstance(true));
                    fragments.add(MinePageFragment.newInstance(true, appMode, ""));
                    // The labels and icons are updated after setFragments. The order is the
                    // reverse of setupTabs, where labels come before TabSwitcher is created.
                    tabController.setFragments(fragments);

                    Drawable peopleIcon = getResources().getDrawable(R.drawable.tab_selector_main_rb1);
                    RadioButton peopleTab = (RadioButton) findViewById(radioGroup.getChildAt(1).getId());
                    peopleIcon.setBounds(0, 0, peopleIcon.getMinimumWidth(), peopleIcon.getMinimumHeight());
                    peopleTab.setCompoundDrawables(null, peopleIcon, null, null);
                    peopleTab.setText("美业人");

                    Drawable nearbyIcon = getResources().getDrawable(R.drawable.tab_selector_main_rb2);
                    RadioButton nearbyTab = (RadioButton) findViewById(radioGroup.getChildAt(3).getId());
                    nearbyIcon.setBounds(0, 0, nearbyIcon.getMinimumWidth(), nearbyIcon.getMinimumHeight());
                    nearbyTab.setCompoundDrawables(null, nearbyIcon, null, null);
                    nearbyTab.setText("附近");
                } else {
                    fragments.add(HomeHotFragment.newInstance(true, 0, 1, 0));
                    fragments.add(HomeHotFragment.newInstance(true, 1, 0, 1));
                    fragments.add(new PlaceholderFragment());
                    fragments.add(new ClassroomFragment().getInstance(false));
                    fragments.add(MinePageFragment.newInstance(true, 0, ""));
                    tabController.setFragments(fragments);

                    Drawable classroomIcon = getResources().getDrawable(R.drawable.tab_selector_main_rb4);
                    RadioButton classroomTab = (RadioButton) findViewById(radioGroup.getChildAt(3).getId());
                    classroomIcon.setBounds(0, 0, classroomIcon.getMinimumWidth(), classroomIcon.getMinimumHeight());
                    classroomTab.setCompoundDrawables(null, classroomIcon, null, null);
                    classroomTab.setText("课堂");

                    Drawable discoverIcon = getResources().getDrawable(R.drawable.tab_selector_main_rb5);
                    RadioButton discoverTab = (RadioButton) findViewById(radioGroup.getChildAt(1).getId());
                    discoverIcon.setBounds(0, 0, discoverIcon.getMinimumWidth(), discoverIcon.getMinimumHeight());
                    discoverTab.setCompoundDrawables(null, discoverIcon, null, null);
                    discoverTab.setText("发现");
                }
            } else if ("com.evtebex.loginactivity.login".equals(action)) {
                // Reloads both cached values from Preferences, and only the login flag is passed
                // on to TabSwitcher. The tabs are not rebuilt, even when the stored mode differs.
                appMode = Preferences.getInstance(HomeActiviy.this).getInt("appmode");
                loggedIn = Preferences.getInstance(HomeActiviy.this).getBoolean("islogin");
                tabController.setLoggedIn(loggedIn);
            }
        }
    }
}
