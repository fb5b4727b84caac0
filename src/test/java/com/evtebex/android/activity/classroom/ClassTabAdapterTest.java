/*
 * Checks that ClassTabAdapter turns each ClassTab section into one row of five fixed course slots,
 * filled in order from the section's courses, with slots past the last course left blank. Rows are
 * requested both fresh and by reusing an earlier row. The test reads the five title views, then
 * taps cover images and decodes the CLASSDETAILDATA extra of the intent each tap starts. Reusing
 * the five-course row for a three-course section shows that the unused slots are cleared rather
 * than keeping the old course.
 */
package com.evtebex.android.activity.classroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassTabAdapterTest extends AppTestCase {
    /**
     * Title view ids in slot order, so every expected list that titles() returns reads slot 1 to
     * slot 5.
     */
    private static final int[] TITLES = {R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5};

    /** A section as ClassroomFragment builds it: the course id and its author's member id. */
    private static ClassTab section(int... courseIds) {
        // Each course gets title "c"+id and subtitle "d"+id so an assertion can tell which course
        // landed in which slot. Every course shares member id 9001, and the section title is "s"
        // plus the course count: section(42, 43) gives "s2".
        List<ClassCourse> courses = new ArrayList<>();
        for (int id : courseIds) {
            ClassCourse c = new ClassCourse();
            c.setTitle("c" + id);
            c.setSubtitle("d" + id);
            c.setId(id);
            c.setMemberId(9001);
            courses.add(c);
        }
        ClassTab tab = new ClassTab();
        tab.setTitle("s" + courseIds.length);
        tab.setCourses(courses);
        return tab;
    }

    private static List<String> titles(View row) {
        List<String> out = new ArrayList<>();
        // The cast assumes every id in TITLES is a TextView in the row layout; an id the layout
        // lacks would make findViewById return null and fail here.
        for (int id : TITLES) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }

    @Test
    public void aSectionFillsOneSlotPerCourseUpToFiveAndItsImagesOpenTheirCourses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClassTabAdapter adapter = new ClassTabAdapter(activity);
        // The sections have one, two, five and three courses; the five-course row at index 2 is
        // later reused for the three-course row at index 3.
        adapter.setItems(Arrays.asList(section(41), section(42, 43), section(39, 40, 41, 42, 43), section(44, 45, 46)));
        ListView parent = new ListView(activity);
        // A null convertView makes the adapter build a new row for each of the first three
        // positions.
        View one = adapter.getView(0, null, parent), two = adapter.getView(1, null, parent), five = adapter.getView(2, null, parent);
        assertEquals(Arrays.asList("c41", "", "", "", ""), titles(one));
        assertEquals("d41", ((TextView) one.findViewById(R.id.content1)).getText().toString());
        assertEquals(Arrays.asList("c42", "c43", "", "", ""), titles(two));
        assertEquals(Arrays.asList("c39", "c40", "c41", "c42", "c43"), titles(five));
        assertEquals("d43", ((TextView) five.findViewById(R.id.content5)).getText().toString());

        one.findViewById(R.id.img_recommend_1).performClick();
        // The detail screen is not started synchronously by the click, so the test polls with
        // peek, which leaves the intent queued for the get that follows.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassdetailActivity.class.getName(), next.getComponent().getClassName());
        // The extra is a JSON string whose data.id is the course id; 41 is the only course of the
        // first section, so slot 1 must open it.
        assertEquals(41, JSON.parseObject(next.getStringExtra("CLASSDETAILDATA")).getJSONObject("data").getIntValue("id"));
        five.findViewById(R.id.img_recommend_5).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(43, JSON.parseObject(shadowOf(activity).getNextStartedActivity().getStringExtra("CLASSDETAILDATA"))
                .getJSONObject("data").getIntValue("id"));

        // the row of five reused for a section of three: its last two slots empty, and a tap there does nothing
        View three = adapter.getView(3, five, parent);
        assertEquals(Arrays.asList("c44", "c45", "c46", "", ""), titles(three));
        // A null drawable shows the fifth image was cleared instead of still showing course 43's
        // picture from the reused row.
        assertEquals(null, ((ImageView) three.findViewById(R.id.img_recommend_5)).getDrawable());
        // No assertion follows: the test passes as long as tapping an emptied slot throws nothing.
        three.findViewById(R.id.img_recommend_4).performClick();
    }
}
