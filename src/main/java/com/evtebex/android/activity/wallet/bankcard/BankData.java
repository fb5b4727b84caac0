/*
 * Builds the fixed list of eleven banks offered by the picker.
 */
package com.evtebex.android.activity.wallet.bankcard;

import java.util.ArrayList;
import java.util.List;

public class BankData {
    /**
     * Public and static, and reassigned on each call, so it always refers to the list from the
     * most recent build.
     */
    public static List<BankCard> banks;

    /**
     * Every call creates new BankCard objects with selection false, in the same order, so a
     * selection made in one popup does not carry over to the next. BankSelectPopup then marks the
     * first entry selected.
     */
    public static List<BankCard> buildBankList(){
        banks = new ArrayList<BankCard>();

        BankCard a=new BankCard();
        BankCard b=new BankCard();
        BankCard c=new BankCard();
        BankCard d=new BankCard();
        BankCard e=new BankCard();
        BankCard f=new BankCard();
        BankCard g=new BankCard();
        BankCard h=new BankCard();
        BankCard i=new BankCard();
        BankCard j=new BankCard();
        BankCard k=new BankCard();

        a.setBankName("农业银行");
        a.setBankCode("8281");

        b.setBankName("工商银行");
        b.setBankCode("8282");

        c.setBankName("中国银行");
        c.setBankCode("8283");

        d.setBankName("建设银行");
        d.setBankCode("8284");

        e.setBankName("华夏银行");
        e.setBankCode("8285");

        f.setBankName("上海银行");
        f.setBankCode("8286");

        g.setBankName("招商银行");
        g.setBankCode("8287");

        h.setBankName("江苏银行");
        h.setBankCode("8288");

        i.setBankName("交通银行");
        i.setBankCode("8289");

        j.setBankName("浦发银行");
        j.setBankCode("8290");

        k.setBankName("人民银行");
        k.setBankCode("8291");




        // Insertion order is display order, and index 0 becomes the default selection.
        banks.add(a);
        banks.add(b);
        banks.add(c);
        banks.add(d);
        banks.add(e);
        banks.add(f);
        banks.add(g);
        banks.add(h);
        banks.add(i);
        banks.add(j);
        banks.add(k);


        return banks;
    }

}
