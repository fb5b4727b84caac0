/*
 * Walks the wallet screens without a server. The wallet's withdraw button is tried below the
 * minimum balance and at it. The card screens are then opened one from the next, each from the
 * intent the previous one started. Last, the bank picker of the add-card screen is opened, read
 * and used. Each screen is built by Robolectric and checked through its views and the intents its
 * shadow records.
 */
package com.evtebex.android.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.ProfileTestCase;
import com.evtebex.android.activity.wallet.bankcard.AddBankCardActivity;
import com.evtebex.android.activity.wallet.bankcard.WithdrawCardActivity;
import com.evtebex.android.activity.wallet.bankcard.WithdrawMoneyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ProfileWalletTest extends ProfileTestCase {

    /**
     * Builds and sets up the activity from the given intent, so an intent captured from the
     * previous screen brings its extras along; with null it makes a plain intent for the class.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawNeedsFiftyThenTheCardScreensLeadToTheBankPicker() {
        WalletActivity wallet = open(WalletActivity.class, null);
        assertEquals("我的钱包", text(wallet.getWindow().getDecorView(), R.id.title_text));
        View withdraw = wallet.findViewById(R.id.btn_withdraw);
        withdraw.performClick();
        // The balance is a private field set by reflection; 49 is one below the lowest amount that
        // lets a withdraw go on.
        ReflectionHelpers.setField(wallet, "balance", 49);
        withdraw.performClick();
        // getNextStartedActivity removes what it returns, so null here means neither the click at
        // the opening balance nor the click at 49 started anything.
        assertNull(shadowOf(wallet).getNextStartedActivity());
        // At 50 the click starts the card screen, so the limit is inclusive.
        ReflectionHelpers.setField(wallet, "balance", 50);
        withdraw.performClick();
        Intent card = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WithdrawCardActivity.class.getName(), card.getComponent().getClassName());

        WithdrawMoneyActivity money = open(WithdrawMoneyActivity.class, null);
        money.findViewById(R.id.btn_widthdraw).performClick();
        assertEquals(WithdrawCardActivity.class.getName(), next(money));

        // Opened with the intent the wallet started, so it gets the extras the wallet put in.
        WithdrawCardActivity cards = open(WithdrawCardActivity.class, card);
        assertEquals("提现", text(cards.getWindow().getDecorView(), R.id.title_text));
        cards.findViewById(R.id.btn_widthdraw).performClick();
        AddBankCardActivity add = open(AddBankCardActivity.class, shadowOf(cards).getNextStartedActivity());

        add.findViewById(R.id.btn_bind_bankcard).performClick();
        // The picker is a popup window, found through the application shadow as the latest one
        // shown.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        AdapterView<?> banks = picker.getContentView().findViewById(R.id.listview_select_card);
        // Eleven banks are listed, and the first is marked as selected when the picker opens.
        assertEquals(11, banks.getAdapter().getCount());
        View first = row(banks, 0);
        assertEquals("农业银行(8281)", text(first, R.id.tv_cardname));
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_selected).getVisibility());
        View second = row(banks, 1);
        assertEquals("工商银行(8282)", text(second, R.id.tv_cardname));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.img_selected).getVisibility());
        // Choosing a row puts its bank name, without the card tail, into the input and closes the
        // popup; rows built afresh then show row 1 marked and row 0 not.
        second.performClick();
        assertEquals("工商银行", text(add.getWindow().getDecorView(), R.id.et_input_cardnum));
        assertFalse(picker.isShowing());
        assertEquals(View.VISIBLE, row(banks, 1).findViewById(R.id.img_selected).getVisibility());
        assertEquals(View.INVISIBLE, row(banks, 0).findViewById(R.id.img_selected).getVisibility());
    }
}
