/*
 * Stand-in for CityPicker 1.x (com.zaaach.citypicker, not served here): a list of cities; picking
 * one finishes with RESULT_OK and the city name in the extra KEY_PICKED_CITY ("picked_city").
 */
package com.zaaach.citypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class CityPickerActivity extends Activity {
	public static final String KEY_PICKED_CITY = "picked_city";

	private static final String[] CITIES = {"北京", "上海", "广州", "深圳", "天津", "重庆", "杭州", "南京",
			"苏州", "武汉", "成都", "西安", "长沙", "郑州", "青岛", "厦门"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择城市");
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, CITIES));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra(KEY_PICKED_CITY, CITIES[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		setContentView(listView);
	}
}
