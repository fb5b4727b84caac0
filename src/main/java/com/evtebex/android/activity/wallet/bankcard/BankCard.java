/*
 * One bank picker entry: a display name, a code shown beside it, and a selection flag the adapter
 * uses to show or hide the check mark.
 */
package com.evtebex.android.activity.wallet.bankcard;

public class BankCard {

    String bankName;

    String bankCode;

    boolean selected;

    public void setBankCode(String code){
        this.bankCode = code;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    public boolean isSelected(){
        return selected;
    }

    public String getBankCode(){
     return this.bankCode;
    }

    public void setBankName(String name){
        this.bankName = name;
    }

    public String getBankName(){
        return this.bankName;
    }

}
