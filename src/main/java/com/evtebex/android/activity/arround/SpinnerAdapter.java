/*
 * Spinner adapter over a fixed string array. It draws both the closed spinner and its drop-down
 * rows as 13sp black text and reuses any row view it is handed.
 */
package com.evtebex.android.activity.arround;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtebex.android.R;

public class SpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    /**
     * Kept as the same array passed in, and both views index it directly by position.
     */
    private String[] items;

    public SpinnerAdapter(Context context, String[] arr){
        super(context , R.layout.simple_spinner_item , arr);
        this.context = context;
        this.items = arr;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Drop-down rows use the platform layout. getView also inflates the platform
            // simple_spinner_item rather than the app layout passed to the superclass, so both
            // views depend on the text1 id.
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);
        tv.setTextSize(13);
        tv.setTextColor(Color.BLACK);
        return convertView;
    }
    @Override
    public View getView(int position , View convertView , ViewGroup parent){
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(items[position]);
        tv.setTextSize(13);
        tv.setTextColor(Color.BLACK);
        return convertView;
    }
}
