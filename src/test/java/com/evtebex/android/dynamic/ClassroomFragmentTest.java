/*
 * Checks the classroom tab of the home screen against the server's course data. The category
 * names, the hot course grid, the recommended section grid and the banner are read. Tapping each
 * of them opens a course screen that names the course in its extras. A second test detaches and
 * reattaches the tab fragment and checks how many tabs it then has. The home activity is kept in a
 * field so the helper that waits for a started screen can read its shadow.
 */
package com.evtebex.android.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.classroom.ClassdetailActivity;
import com.evtebex.android.activity.classroom.Jianfa.ClassJianfaActivity;
import com.evtebex.android.newactivity.HomeActiviy;
import com.evtebex.android.newfragment.ClassFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassroomFragmentTest extends AppTestCase {
    private HomeActiviy home;

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the activity it opens (some open it from a request thread). */
    private Intent opened(View view) throws Exception {
        // Some taps start their screen only after a request returns, so the wait peeks without
        // removing the intent and only then takes it, leaving the queue empty for the next call.
        view.performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The course id in the CLASSDETAILDATA extra, the detail reply it carries. */
    private static int course(Intent intent) {
        assertEquals(ClassdetailActivity.class.getName(), intent.getComponent().getClassName());
        // The extra holds a whole JSON detail reply; the course id is in its data object.
        return JSON.parseObject(intent.getStringExtra("CLASSDETAILDATA")).getJSONObject("data").getIntValue("id");
    }

    @Test
    public void theClassroomTabShowsBannerHotClassesCategoriesAndSectionsThatOpenTheirCourses() throws Exception {
        // The appmode preference is stored before the activity is built, so it is in place when
        // the home screen is created.
        prefs().putInt("appmode", 1);
        home = Robolectric.buildActivity(HomeActiviy.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the permission request
        ((RadioGroup) home.findViewById(R.id.tab_main_radio_group)).getChildAt(3).performClick();
        // The wait needs the section grid to exist and to hold six sections, which come from a
        // request.
        waitFor(() -> home.findViewById(R.id.class_gridview) != null
                && ((GridView) home.findViewById(R.id.class_gridview)).getChildCount() == 6);

        assertEquals("剪发", text(home.getWindow().getDecorView(), R.id.text_class_one));
        assertEquals("其它", text(home.getWindow().getDecorView(), R.id.text_class_five));
        GridView hot = home.findViewById(R.id.gv_hot_class);
        assertEquals("冷烫入门", text(hot.getChildAt(0), R.id.tv_classitem_title));
        View recommend = ((GridView) home.findViewById(R.id.class_gridview)).getChildAt(0);
        assertEquals("推荐课程", text(recommend, R.id.class_item_tab));
        assertEquals("基础剪发：握剪与站位", text(recommend, R.id.title1));
        assertEquals("美业入门第一课", text(recommend, R.id.title5));

        // The hot course passes its id as the string extra id, while the recommended and banner
        // items pass the whole detail reply in CLASSDETAILDATA.
        Intent intent = opened(hot.getChildAt(0).findViewById(R.id.mint_pic_item_img));
        assertEquals(ClassdetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("44", intent.getStringExtra("id"));
        assertEquals(40, course(opened(recommend.findViewById(R.id.img_recommend_2))));
        // The banner's first child is the view group of its pages; the first page opens course 99.
        ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner_class)).getChildAt(0);
        assertEquals(99, course(opened(pages.getChildAt(0))));
        // The second category opens the category screen with jianfadata set to 2.
        intent = opened(home.findViewById(R.id.rela_two));
        assertEquals(ClassJianfaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("jianfadata", 0));
    }

    @Test
    public void theTabPagerKeepsTwoTabsWhenItsViewIsMadeAgain() throws Exception {
        // ClassFragment (关注 / 热门), its view destroyed and made again as on a return from the back stack
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassFragment tabs = new ClassFragment();
        // Each transaction is committed at once, so add, detach and attach run in that order
        // before the count is read; the detach destroys the fragment's view and the attach creates
        // it again.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        host.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();
        // The tab layout must still hold exactly two tabs after the view is created the second
        // time.
        assertEquals(2, ((TabLayout) tabs.getView().findViewById(R.id.activity_home_list_tab_layout)).getTabCount());
    }
}
