/*
 * Opens TeacherDetailActivity for a teacher member id and checks the profile fields and the course
 * grid. Each grid cell must open ClassdetailActivity with its own course id, passed as a String
 * "id". The second part calls the adapter's create and bind methods in the order a recycling grid
 * would, proving that a reused holder opens the course it was last bound to.
 */
package com.evtebex.android.activity.classroom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtebex.android.AppTestCase;
import com.evtebex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TeacherDetailActivityTest extends AppTestCase {
    /**
     * Kept in a field so opens() can read the intents the page started; the test assigns it before
     * the first call to opens().
     */
    private TeacherDetailActivity page;

    /** The course id the cell of the holder opens. */
    private String opens(RecyclerView.ViewHolder holder) {
        ((ViewGroup) holder.itemView).getChildAt(0).performClick();
        // The click on the cell's first child is expected to start the detail screen, which shows
        // where the cell's click handling sits.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ClassdetailActivity.class.getName(), next.getComponent().getClassName());
        // The id is read as a String, so courses compare as "39", "40" and "41".
        return next.getStringExtra("id");
    }

    @Test
    public void theTeacherPageShowsTheTeacherAndCoursesAndEachCellOpensItsOwnCourse() throws Exception {
        page = Robolectric.buildActivity(TeacherDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class).putExtra("id", 9001)).setup().get();
        RecyclerView grid = page.findViewById(R.id.recycleview);
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals("林老师", ((TextView) page.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("剪发讲师", ((TextView) page.findViewById(R.id.teacher_cat)).getText().toString());
        assertEquals("从业十二年，专注男士与女士短发修剪。", ((TextView) page.findViewById(R.id.content)).getText().toString());
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals("基础剪发：握剪与站位", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("39", opens(grid.getChildViewHolder(grid.getChildAt(0))));

        // as the grid recycles: two cells made and bound, then the first bound again to a later course
        RecyclerView.Adapter adapter = grid.getAdapter();
        // createViewHolder and bindViewHolder are the public adapter entry points that run the
        // adapter's own create and bind code; both holders use view type 0.
        RecyclerView.ViewHolder first = adapter.createViewHolder(grid, 0), second = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(first, 0);
        adapter.bindViewHolder(second, 1);
        // Positions 0, 1 and 2 hold courses 39, 40 and 41. If first's click handler kept the
        // position from its first bind it would open 39, so the check below expects 41.
        adapter.bindViewHolder(first, 2);
        assertEquals("40", opens(second));
        assertEquals("41", opens(first));
    }
}
