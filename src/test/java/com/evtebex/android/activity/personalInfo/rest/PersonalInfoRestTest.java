/*
 * Checks how the rest screen turns ticked weekday boxes, and the three non-day choices, into the
 * rest code it saves. Taps are replayed in order on a screen, and the saved code is read back from
 * the server once the screen finishes.
 */
package com.evtebex.android.activity.personalInfo.rest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;

import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;
import com.evtebex.android.activity.personalInfo.PersonalInfoTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonalInfoRestTest extends PersonalInfoTestCase {
    private static final int MON = R.id.btn_Mon, TUE = R.id.btn_Tue, WED = R.id.btn_wed, THU = R.id.btn_tur, FRI = R.id.btn_fri,
            OUT = R.id.btn_outgoing, HOLIDAY = R.id.btn_holiday, STUDY = R.id.btn_study;

    /**
     * Clicks happen in the order given, which matters because later ticks can replace earlier
     * ones.
     */
    private RestActivity tap(RestActivity screen, Integer... buttons) {
        for (int button : buttons) {
            screen.findViewById(button).performClick();
        }
        return screen;
    }

    /** The day boxes ticked, and the code the screen then saves. */
    private String saved(RestActivity screen) throws Exception {
        List<String> ticked = new ArrayList<>();
        for (int day : new int[]{MON, TUE, WED, THU, FRI}) {
            CheckBox box = screen.findViewById(day);
            if (box.isChecked()) {
                ticked.add(box.getText().toString());
            }
        }
        // Labels are read before saving. The result joins them with the saved code, for example
        // "[周一, 周二] 0,1".
        screen.findViewById(R.id.btn_perfect_next).performClick();
        waitFor(screen::isFinishing);
        return ticked + " " + server.member(PHONE).getString("rest");
    }

    @Test
    public void restDaysAreSavedFromTheHub() throws Exception {
        EditPersonInfoActivity hub = openHub(true, "");
        assertEquals("[周一, 周二] 0,1", saved(tap(openFromHub(hub, R.id.rela_personal_rest, RestActivity.class), MON, TUE)));
    }

    @Test
    public void theCodeIsTheDaysTickedOrTheOtherChoice() throws Exception {
        loggedInMember(PHONE, "secret1");
        // 周一至周五为 0-4，最多两天（后选的替掉更早的）；离职 5、休假 6、进修 7 替掉所选的天（与资料页的对照表一致）
        Integer[][] taps = {{WED, THU, FRI}, {MON, TUE, TUE}, {TUE, WED, TUE}, {THU, OUT}, {HOLIDAY}, {STUDY, TUE}, {STUDY}};
        // Worked cases: Wed, Thu, Fri keeps only the last two, giving 3,4. Mon, Tue, Tue unticks
        // Tue again, leaving 0. A day tapped after 进修 replaces it, giving 1. 离职 tapped after Thu
        // replaces the day, giving 5.
        String[] expected = {"[周四, 周五] 3,4", "[周一] 0", "[周三] 2", "[] 5", "[] 6", "[周二] 1", "[] 7"};
        for (int i = 0; i < taps.length; i++) {
            // Each case uses a fresh screen, and the tap list is the failure message.
            assertEquals(Arrays.toString(taps[i]), expected[i], saved(tap(Robolectric.buildActivity(RestActivity.class).setup().get(), taps[i])));
        }
    }
}
