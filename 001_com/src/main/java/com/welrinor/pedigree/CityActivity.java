package com.welrinor.pedigree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Map;

/**
 * 城市. It needs the extras Province, Code and flag from ProvinceActivity. The regions under Code
 * are loaded and listed as TownActivity does; a city leads on to TownActivity.
 */
public class CityActivity extends TownActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title_tv)).setText("选择城市");
		tv_address.setText("省份：" + province + ",请继续选择城市");

		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Map<String, String> map = list.get(position);
				// The city's Code picks its counties in TownActivity.
				startActivity(new Intent(context, TownActivity.class)
						.putExtra("Province", province)
						.putExtra("City", map.get("Name"))
						.putExtra("flag", flag)
						.putExtra("Code", map.get("Code")));
				finish();
			}
		});
	}
}
