/*
 * Checks that the nickname and signature editors opened from the hub save their text to the
 * server, and that the nickname editor closes after saving. NicknameActivity, opened on its own
 * with member_id and key extras, must show the key and save a new nickname the same way. With a
 * token the server rejects, each of the three editors must report the failure message.
 */
package com.evtebex.android.activity.personalInfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.nickname.NicknameEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class PersonalInfoNameTest extends PersonalInfoTestCase {

    @Test
    public void nicknameAndIntroductionAreSavedAndTheProfileHasThem() throws Exception {
        EditPersonInfoActivity hub = openHub(false, "");
        // Opening the editor from the hub supplies the hub's current nickname, which prefills the
        // field.
        NicknameEditActivity nickname = openFromHub(hub, R.id.rela_personal_nickname, NicknameEditActivity.class);
        EditText input = nickname.findViewById(R.id.et_nickname);
        assertEquals("138****8000", input.getText().toString());
        // The ampersand must survive the form-encoded request; the server has to store the text
        // exactly as typed.
        input.setText("小美&发型");
        nickname.findViewById(R.id.btn_save_sign).performClick();
        // The editor closing marks a successful save, after which the server already holds the new
        // value.
        waitFor(nickname::isFinishing);
        assertEquals("小美&发型", server.member(PHONE).getString("nickname"));

        SignActivity sign = openFromHub(hub, R.id.rela_personal_sign, SignActivity.class);
        ((EditText) sign.findViewById(R.id.et_sign)).setText("十年美发，擅长烫染");
        sign.findViewById(R.id.btn_save_sign).performClick();
        waitFor(() -> "十年美发，擅长烫染".equals(server.member(PHONE).getString("sign")));

        // 无人打开的同名页面，按资料页打开昵称页的方式打开
        Intent twin = new Intent(RuntimeEnvironment.getApplication(), NicknameActivity.class)
                .putExtra("member_id", server.memberId(PHONE)).putExtra("key", "小美&发型");
        // The key extra prefills the field, and member_id names the member whose nickname is
        // saved.
        NicknameActivity other = Robolectric.buildActivity(NicknameActivity.class, twin).setup().get();
        input = other.findViewById(R.id.et_nickname);
        assertEquals("小美&发型", input.getText().toString());
        input.setText("阿美");
        other.findViewById(R.id.btn_save_sign).performClick();
        waitFor(other::isFinishing);
        assertEquals("阿美", server.member(PHONE).getString("nickname"));
    }

    @Test
    public void aRejectedSaveSaysSo() throws Exception {
        loggedInMember(PHONE, "secret1");
        prefs().putString("token", "expired"); // 服务器不认这个登录
        for (Class<? extends Activity> type : Arrays.asList(NicknameEditActivity.class, NicknameActivity.class, SignActivity.class)) {
            // Each editor opens without extras; its save is still sent and rejected, and the test
            // waits for the failure message before moving to the next editor.
            Activity screen = Robolectric.buildActivity(type).setup().get();
            screen.findViewById(R.id.btn_save_sign).performClick();
            waitFor(() -> "修改失败！".equals(latestMessage()));
        }
    }
}
