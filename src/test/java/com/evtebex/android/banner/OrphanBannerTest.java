/*
 * Starts the banner page on its own and checks that its pager holds image and video items and
 * moves on once an item's time is up, and that it stops moving once the page is destroyed.
 */
package com.evtebex.android.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.evtebex.android.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The media banner page, started on its own. */
public class OrphanBannerTest extends AppTestCase {

    @Test
    public void bannerShowsItsItemsAndMovesOnAfterTheItemsDuration() throws Exception {
        ActivityController<BannerActivity> controller = Robolectric.buildActivity(BannerActivity.class).setup();
        final ViewPager pager = controller.get().mViewPager;
        // Idles the main looper so the adapter's items are added as pager children before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0) instanceof ImageView);
        assertTrue(pager.getChildAt(1) instanceof CustomVideoView);

        pager.setCurrentItem(2); // an image item: 2000 ms
        long shown = System.currentTimeMillis();
        // The wait ends when the pager leaves item 2, and the time it stayed is measured from just
        // before it.
        waitFor(() -> pager.getCurrentItem() != 2);
        long stayed = System.currentTimeMillis() - shown;
        assertEquals(3, pager.getCurrentItem());
        // The bounds allow 100 ms early and up to 1000 ms late around the 2000 ms of an image, and
        // the next item must be 3.
        assertTrue("stayed " + stayed, stayed >= 1900 && stayed < 3000);

        pager.setCurrentItem(0); // an image item again, then the page is closed: it moves on no more
        controller.pause().stop().destroy();
        // Fifty rounds of 50 ms make 2500 ms, more than an image's 2000 ms, and the looper is
        // idled each round so a posted advance would have run; item 0 still showing means none was
        // left.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, pager.getCurrentItem());
    }
}
