/*
 * Backs the result list with two fixed header rows followed by the search items, each row showing
 * only its title through a recycled view holder.
 */
package com.evtebex.android.activity.search.s.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.search.s.SearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表，前两行是相关用户、相关动态，其后每行显示一条动态的标题
 */
public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SearchItem> items = new ArrayList<SearchItem>();

    public SearchResultAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds the two headers first so results start at position 2; three results give a count of
     * 5, and an empty list still shows both headers.
     */
    public void setData(List<SearchItem> data) {
        items.clear();
        for (String title : new String[]{"相关用户", "相关动态"}) {
            SearchItem row = new SearchItem();
            row.setTitle(title);
            items.add(row);
        }
        // No notifyDataSetChanged is called here, so the caller has to trigger the redraw.
        items.addAll(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered; the holder stored as the tag saves a
        // findViewById on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_result_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.search_result_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        return convertView;
    }

    class ViewHolder {
        public TextView titleView;
    }
}
