/*
 * Saves a price typed on the price screen opened from the hub, then checks the server's
 * store_price and the success dialog. Both are awaited because the save completes asynchronously.
 */
package com.evtebex.android.activity.personalInfo.price;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;
import com.evtebex.android.activity.personalInfo.PersonalInfoTestCase;

import org.junit.Test;

public class PersonalInfoPriceTest extends PersonalInfoTestCase {

    @Test
    public void priceIsSavedFromTheHub() throws Exception {
        EditPersonInfoActivity hub = openHub(true, "");
        PriceActivity price = openFromHub(hub, R.id.rela_personal_price, PriceActivity.class);
        ((EditText) price.findViewById(R.id.et_sign)).setText("128");
        price.findViewById(R.id.btn_save_sign).performClick();
        // The price is compared as the text 128.
        waitFor(() -> "128".equals(server.member(PHONE).getString("store_price")));
        waitFor(() -> "修改成功！".equals(latestMessage()));
    }
}
