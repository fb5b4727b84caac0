/*
 * Exercises the page base class b at xxhdpi through an anonymous subclass whose members do
 * nothing. The test asserts a(float) before and after an activity is given with a(Activity), and
 * expects e() to reach the host's showScr.
 */
package com.amap.api.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OrphanAmapPageTest {

    /**
     * Host records that showScr ran, so the test can see that e() reached the activity.
     */
    public static class Host extends OfflineMapActivity {
        boolean shown;

        @Override
        public void showScr() {
            shown = true;
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dipIsScaledOnceAnActivityIsSetAndEShowsTheScreen() {
        b page = new b() {
            public RelativeLayout b() {
                return null;
            }

            public void a() {
            }

            public void a(View contentView) {
            }

            public void c() {
            }
        };
        // With no activity set, the test expects 10.4 to come back as 10. At xxhdpi (density 3) it
        // then expects 10 to give 30, and 10.2, that is 30.6, to give 31.
        assertEquals(10, page.a(10.4f));

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        page.a(host);
        assertEquals(30, page.a(10f));
        assertEquals(31, page.a(10.2f));
        page.e();
        assertTrue(host.shown);
    }
}
