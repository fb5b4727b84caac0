/*
 * Opens ClassJianfaActivity for the category given as int extra "jianfadata", waits for its list
 * to load, and checks the row count and the first row's fields. Tapping that row must start
 * ClassdetailActivity with the course id and the logged-in member's id. That same intent is then
 * used to build the detail screen, which loads the course by id and shows the matching title and
 * teacher.
 */
package com.evtebex.android.activity.classroom.Jianfa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;
import com.evtebex.android.activity.classroom.ClassdetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ClassJianfaActivityTest extends AppTestCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryListsItsCoursesAndACourseOpensItsDetail() throws Exception {
        // The logged-in member's id is kept so the intent's member_id extra can be compared with
        // it.
        int me = loggedInMember("13800000001", "secret1");
        ClassJianfaActivity list = Robolectric.buildActivity(ClassJianfaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassJianfaActivity.class).putExtra("jianfadata", 3)).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        // The list fills after an asynchronous load, so rows exist only once child views appear.
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(5, rows.getAdapter().getCount());
        View row = rows.getChildAt(0);
        assertEquals("色彩基础", text(row, R.id.tv_myclass_title));
        assertEquals("色轮与色度", text(row, R.id.tv_myclass_time));
        assertEquals("周老师·烫染讲师", text(row, R.id.tv_myclass_username));

        row.findViewById(R.id.linearlayout).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ClassdetailActivity.class.getName(), next.getComponent().getClassName());
        // This screen passes the course id as an int "id" plus member_id, not the detail JSON that
        // ClassTabAdapter hands over.
        assertEquals(49, next.getIntExtra("id", 0));
        assertEquals(me, next.getIntExtra("member_id", 0));
        // Building the detail from the captured intent makes it fetch by id; the title appearing
        // shows that fetch finished.
        ClassdetailActivity detail = Robolectric.buildActivity(ClassdetailActivity.class, next).setup().get();
        waitFor(() -> "色彩基础".equals(text(detail.getWindow().getDecorView(), R.id.tv_detail_title)));
        assertEquals("周老师", text(detail.getWindow().getDecorView(), R.id.tv_detail_username));
    }
}
