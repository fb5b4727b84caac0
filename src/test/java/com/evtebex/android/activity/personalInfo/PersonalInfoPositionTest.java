/*
 * Checks that the job screen stores both a job name and its numeric index on the member record.
 * The first pass reaches the screen through the hub row. The loop then builds fresh screens
 * directly and saves once per button, reading the server's member record after each save.
 */
package com.evtebex.android.activity.personalInfo;

import static org.junit.Assert.assertEquals;

import com.evtebex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalInfoPositionTest extends PersonalInfoTestCase {

    /**
     * A button of 0 means save with nothing chosen. Waiting for the screen to finish ensures the
     * member record is read only after the save has completed.
     */
    private void save(PositionActivity screen, int button) throws Exception {
        if (button != 0) {
            screen.findViewById(button).performClick();
        }
        screen.findViewById(R.id.btn_save_sign).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void eachJobButtonSavesItsIndexAndNameFromTheHub() throws Exception {
        EditPersonInfoActivity hub = openHub(true, "");
        save(openFromHub(hub, R.id.rela_personal_profession, PositionActivity.class), R.id.btn_beautician);
        assertEquals("美容师", server.member(PHONE).getString("position"));
        assertEquals(3, server.member(PHONE).getIntValue("type"));
        assertEquals("修改成功！", latestMessage());

        // 下标与工种名的对照（资料页按同一张表显示）；不选时为 0 “其它”
        int[] buttons = {0, R.id.btn_hairdress, R.id.btn_aisle, R.id.btn_beautician, R.id.btn_hairdressing, R.id.btn_manicurist, R.id.btn_other};
        String[] names = {"其它", "美发师", "美妆师", "美容师", "美甲师", "美发技师", "其它"};
        for (int index = 0; index < buttons.length; index++) {
            // Each pass builds a new screen, so the previous choice cannot carry over. Index 0
            // taps no button and must store type 0 with 其它. Index 6, the 其它 button, stores type 6
            // under the same name.
            save(Robolectric.buildActivity(PositionActivity.class).setup().get(), buttons[index]);
            assertEquals(index, server.member(PHONE).getIntValue("type"));
            assertEquals(names[index], server.member(PHONE).getString("position"));
        }
    }
}
