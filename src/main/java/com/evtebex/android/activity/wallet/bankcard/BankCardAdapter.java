/*
 * List adapter for the bank picker popup. Each row shows "name(code)" with a check icon that is
 * visible only for the selected bank. A tap marks that bank selected, clears the flag on all
 * others and reports the bank name to AddBankCardActivity.
 */
package com.evtebex.android.activity.wallet.bankcard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtebex.android.R;

import java.util.List;

public class BankCardAdapter extends BaseAdapter {
       AddBankCardActivity activity;
       List<BankCard> banks;

    public BankCardAdapter(AddBankCardActivity activity, List<BankCard> banks) {
        this.activity = activity;
        this.banks = banks;
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null, and getItemId always returns 0, so code that needs a bank must index banks
        // directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Rows are recycled through the holder stored in the tag, so only a new view inflates the
        // layout and looks up its children.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_bankcard_select, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = convertView.findViewById(R.id.tv_cardname);
            viewHolder.checkedIcon = convertView.findViewById(R.id.img_selected);
            viewHolder.itemLayout = convertView.findViewById(R.id.rl_item_bankcard_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BankCard bank = banks.get(position);
        // A bank named A with code 1 gets the label "A(1)".
        viewHolder.nameView.setText(bank.getBankName()+"("+bank.getBankCode()+")");
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter does not call notifyDataSetChanged, so check icons only change on
                // the next bind. onBankSelected dismisses the popup straight away.
                banks.get(position).setSelected(true);
                activity.onBankSelected(banks.get(position).getBankName());
                for(int i=0;i<banks.size(); i++){
                    if (i!=position){
                        banks.get(i).setSelected(false);
                    }
                }
            }
        });

        if (banks.get(position).isSelected()) {
            viewHolder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkedIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {

        RelativeLayout itemLayout;
        TextView nameView;
        ImageView checkedIcon;


    }
}
